package com.selrozo.quanliren.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.selrozo.quanliren.ServerTest;
import com.selrozo.quanliren.TestSupport;
import com.selrozo.quanliren.activity.user.ChatActivity_;
import com.selrozo.quanliren.activity.user.UserDetailActivity_;
import com.selrozo.quanliren.bean.DfMessage;
import com.selrozo.quanliren.service.PushService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import static com.selrozo.quanliren.TestSupport.post;
import static com.selrozo.quanliren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Position sharing: team chat → map, markers from INITMAP and pushed positions, detail on tap, QUITMAP. */
public class MapActivityTest extends ServerTest {

    private String logo() throws Exception {
        return server.save("a.png", Files.readAllBytes(Paths.get("src/main/res/drawable/touxiang_icon.png")));
    }

    /** Joins the team (if not in it) with a last position (and an avatar, if asked); returns the user id. */
    private String join(JSONObject user, String tid, String lng, boolean avatar) throws Exception {
        String token = user.getString("token");
        post("team/joinTeam", "token", token, "id", tid, "password", "1234");
        server.state.users.get(user.getString("id")).img = avatar ? logo() : "";
        post("map/locationMove", "token", token, "longitude", lng, "latitude", "39.9", "msgattr", "{}");
        return user.getString("id");
    }

    @Test
    public void sharesPositionsOnTheMap() throws Exception {
        JSONObject me = TestSupport.loginAs("13800000081", "小王");
        String tid = post("team/editTeam", "token", me.getString("token"), "title", "徒步",
                "password", "1234").getJSONObject("responses").getString("id");
        String myId = join(me, tid, "116.41", true);
        JSONObject liUser = TestSupport.registerUser("13800000082", "小李");
        String li = join(liUser, tid, "116.40", true);
        Context app = RuntimeEnvironment.getApplication();
        ChatActivity_ chat = Robolectric.buildActivity(ChatActivity_.class,
                ChatActivity_.intent(app).teamId(tid).get()).setup().get();
        chat.findViewById(R.id.intoMap).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ActivityController<MapActivity_> c = Robolectric.buildActivity(MapActivity_.class,
                shadowOf(chat).getNextStartedActivity()).setup();
        MapActivity_ map = c.get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.41);
        fix.setAccuracy(5);
        waitFor(() -> {
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return map.lng != null;
        });
        waitFor(() -> map.moveMarkerMap.containsKey(li) && map.userMark != null);
        assertEquals(tid, server.state.sharing.get(myId));
        assertEquals(116.40, map.moveMarkerMap.get(li).getPosition().longitude, 1e-6);

        Robolectric.buildService(PushService.class).create().startCommand(0, 1);
        waitFor(() -> server.online(myId));
        post("map/locationMove", "token", liUser.getString("token"), "longitude", "116.42", "latitude", "39.9", "msgattr", "{}");
        String zhang = join(TestSupport.registerUser("13800000083", "小张"), tid, "116.43", false);
        waitFor(() -> map.moveMarkerMap.containsKey(zhang)
                && Math.abs(map.moveMarkerMap.get(li).getPosition().longitude - 116.42) < 1e-6);

        map.onMarkerClick(map.moveMarkerMap.get(li).getMarker());
        Intent detail = shadowOf(map).getNextStartedActivity();
        assertEquals(UserDetailActivity_.class.getName(), detail.getComponent().getClassName());
        assertEquals(li, detail.getStringExtra("otherId"));
        c.pause().stop().destroy();
        waitFor(() -> !server.state.sharing.containsKey(myId));
    }

    @Test
    public void movesOnlyForMessagesToThisUser() throws Exception {
        String me = TestSupport.loginAs("13800000084", "小王").getString("id");
        MapActivity_ map = Robolectric.buildActivity(MapActivity_.class).setup().get();
        for (String to : new String[]{"99", me}) {
            DfMessage m = new DfMessage();
            m.setSendUid("s" + to);
            m.setReceiverUid(to);
            m.setUserlogo(logo());
            m.setContent("{\"longitude\":\"116.4\",\"latitude\":\"39.9\"}");
            map.sendBroadcast(new Intent(MapActivity.USER_LOCATION_UPDATE).putExtra("bean", m));
        }
        waitFor(() -> map.moveMarkerMap.size() > 0);
        long t = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() - t > 500);
        assertEquals("[s" + me + "]", map.moveMarkerMap.keySet().toString());
    }
}
