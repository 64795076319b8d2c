// Stand-in of the app's backend server: accounts (SMS-code login, WeChat sign-in, profile, avatar, logout).
package backend;

import com.google.gson.JsonObject;

import java.security.SecureRandom;

class AccountApi {

    private static final SecureRandom RND = new SecureRandom();

    static void register(Server s) {
        State st = s.state;
        // The SMS gateway stand-in: the code goes to the server log and stays readable by tests.
        s.on("/client/reg/valiUserMobile.shtml", r -> {
            String mobile = r.p("mobile");
            if (!mobile.matches("1\\d{10}")) throw new Server.Fail("请输入正确的手机号");
            String code = String.format("%06d", RND.nextInt(1000000));
            st.smsCodes.put(mobile, code);
            System.out.println("SMS code for " + mobile + ": " + code);
            return null;
        });
        s.on("/client/reg/valiAuthCode.shtml", r -> {
            String mobile = r.p("mobile"), code = st.smsCodes.get(mobile);
            if (code == null || !code.equals(r.p("authcode"))) throw new Server.Fail("验证码错误");
            State.User u = st.userByMobile(mobile);
            if (u == null) {
                u = st.newUser();
                u.mobile = mobile;
            }
            st.login(u);
            return u;
        });
        // loginType 2: the code names the WeChat account; a new account gets a new user.
        s.on("/client/login/userLogin.shtml", r -> {
            String code = r.p("code");
            if (r.i("loginType", 0) != 2 || code.isEmpty()) throw new Server.Fail("登录失败");
            State.User u = null;
            for (State.User x : st.users.values()) if (code.equals(x.wxCode)) u = x;
            if (u == null) {
                u = st.newUser();
                u.wxCode = code;
            }
            st.login(u);
            return u;
        });
        s.on("/client/user/editInfo.shtml", r -> {
            State.User u = r.me();
            if (r.has("nickname")) {
                if (r.p("nickname").trim().isEmpty()) throw new Server.Fail("请输入昵称");
                u.nickname = r.p("nickname");
                u.isReg = "1";
            }
            if (r.has("birthday")) u.birthday = r.p("birthday");
            if (r.has("sex")) u.sex = r.p("sex");
            if (r.has("content")) u.content = r.p("content");
            return u;
        });
        s.on("/client/user/getUserDetail.shtml", r -> {
            State.User me = r.me();
            String id = r.p("id");
            if (id.isEmpty() || id.equals(me.id)) return me;
            JsonObject o = s.gson.toJsonTree(st.user(id)).getAsJsonObject();
            o.remove("token");
            o.remove("mobile");
            return o;
        });
        // uploadType 1 = own avatar, 2 = logo of the team teamId (its manager only).
        s.on("/client/user/uploadPhoto.shtml", r -> {
            State.User u = r.me();
            if (r.files.isEmpty()) throw new Server.Fail("请选择图片");
            String url = r.files.values().iterator().next();
            if (r.i("uploadType", 1) == 2) {
                State.Team t = st.team(r.p("teamId"));
                if (!u.id.equals(t.managerId)) throw new Server.Fail("只有群主可以修改群头像");
                t.pic = url;
            } else {
                u.img = url;
            }
            return Server.m("imgurl", url);
        });
        s.on("/client/user/logout.shtml", r -> {
            State.User u = r.me();
            st.tokens.remove(u.token);
            u.token = "";
            st.sharing.remove(u.id);
            return null;
        });
    }
}
