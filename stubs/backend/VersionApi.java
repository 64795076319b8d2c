// Stand-in of the app's backend server: app version check against the configured release (its APK served from /files/).
package backend;

import java.nio.file.Files;
import java.nio.file.Path;

import static java.nio.charset.StandardCharsets.UTF_8;

class VersionApi {

    static void register(Server s) {
        s.on("/client/version/upgrade_version.shtml", r -> {
            int v = s.releaseVcode;
            if (v <= r.i("vcode", 0)) return Server.m("isnewest", 0, "vcode", String.valueOf(v));
            String name = "release-" + v + ".apk";
            Path f = s.files.resolve(name);
            if (!Files.exists(f)) Files.write(f, ("release " + v).getBytes(UTF_8));
            return Server.m("isnewest", 1, "vcode", String.valueOf(v), "url", s.base + "/files/" + name,
                    "remark", "修复已知问题，提升稳定性", "isForce", s.releaseForce);
        });
    }
}
