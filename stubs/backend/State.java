// Stand-in of the app's backend server: its in-memory data (users, tokens, SMS codes, teams, members, sub-groups, messages).
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class State {

    public static class User {
        public String id, mobile = "", nickname = "", img = "", sex = "", birthday = "", content = "";
        public String token = "", isReg = "0";
        public transient String wxCode, lastLongitude = "", lastLatitude = "";
    }

    public static class Member {
        public final String userId;
        public String showName = "", groupId = "";
        /** 0 = notifications on. */
        public int isPush;

        Member(String userId) {
            this.userId = userId;
        }
    }

    public static class Group {
        public String id, teamId, title, manager = "";
    }

    public static class Team {
        public String id, title, content = "", pic = "", password, managerId;
        public int availableDays;
        public long endTime;
        public final Map<String, Member> members = new LinkedHashMap<>();
        public final Map<String, Group> groups = new LinkedHashMap<>();
        int groupSeq;
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    /** token -> user id */
    public final Map<String, String> tokens = new HashMap<>();
    /** mobile -> the last SMS code sent to it */
    public final Map<String, String> smsCodes = new HashMap<>();
    public final Map<String, Team> teams = new LinkedHashMap<>();
    /** user id -> team id whose map the user is sharing on */
    public final Map<String, String> sharing = new HashMap<>();
    /** Every message posted, as stored (DfMessage JSON without receiverUid). */
    public final List<JsonObject> messages = new ArrayList<>();
    private int seq;

    public synchronized String lastSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    public synchronized User userByMobile(String mobile) {
        for (User u : users.values()) if (mobile.equals(u.mobile)) return u;
        return null;
    }

    String nextId() {
        return String.valueOf(++seq);
    }

    User newUser() {
        User u = new User();
        u.id = nextId();
        users.put(u.id, u);
        return u;
    }

    /** A new token for the user; the previous one stops working. */
    void login(User u) {
        tokens.remove(u.token);
        u.token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(u.token, u.id);
    }

    User byToken(String token) {
        String id = tokens.get(token);
        return id == null ? null : users.get(id);
    }

    User user(String id) {
        User u = users.get(id);
        if (u == null) throw new Server.Fail("用户不存在");
        return u;
    }

    Team team(String id) {
        Team t = teams.get(id);
        if (t == null) throw new Server.Fail("团队不存在或已解散");
        return t;
    }

    Member member(Team t, String uid) {
        Member m = t.members.get(uid);
        if (m == null) throw new Server.Fail("您不是该团队成员");
        return m;
    }

    Group group(String id) {
        for (Team t : teams.values()) if (t.groups.containsKey(id)) return t.groups.get(id);
        throw new Server.Fail("小组不存在");
    }

    /** Drops teams whose valid days have run out. */
    void purge() {
        long now = System.currentTimeMillis();
        teams.values().removeIf(t -> t.endTime < now);
    }

    /** The member's show name in the team, else the nickname. */
    String name(Team t, String uid) {
        Member m = t.members.get(uid);
        User u = users.get(uid);
        if (m != null && !m.showName.isEmpty()) return m.showName;
        return u == null ? "" : u.nickname;
    }

    Group addGroup(Team t) {
        Group g = new Group();
        g.id = nextId();
        g.teamId = t.id;
        g.title = "第" + (++t.groupSeq) + "组";
        t.groups.put(g.id, g);
        return g;
    }

    /** Moves the member into the group ("" = none); leading the group left behind ends. */
    void setGroup(Team t, Member m, String groupId) {
        Group old = t.groups.get(m.groupId);
        if (old != null && !old.id.equals(groupId) && m.userId.equals(old.manager)) old.manager = "";
        m.groupId = groupId;
    }

    void leave(Team t, String uid) {
        setGroup(t, member(t, uid), "");
        t.members.remove(uid);
        if (t.id.equals(sharing.get(uid))) sharing.remove(uid);
    }

    /** TeamUser JSON: id and userId both carry the user id. */
    Map<String, Object> teamUser(Team t, String uid) {
        User u = users.get(uid);
        return Server.m("id", uid, "userId", uid, "img", u.img, "showName", name(t, uid),
                "nickname", u.nickname, "lastLongitude", u.lastLongitude, "lastLatitude", u.lastLatitude);
    }

    /** Members of the team, or of the sub-group when groupId is not empty. */
    List<Object> teamUsers(Team t, String groupId) {
        List<Object> list = new ArrayList<>();
        for (Member m : t.members.values())
            if (groupId.isEmpty() || groupId.equals(m.groupId)) list.add(teamUser(t, m.userId));
        return list;
    }
}
