// Stand-in of the app's backend server: teams, members, show names, sub-groups and their leaders, invitations.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

class TeamApi {

    static void register(Server s) {
        State st = s.state;
        // All own teams (the main list has no paging), or (searchType 2) teams whose title holds searchText, in pages of 10.
        s.on("/client/team/list.shtml", r -> {
            State.User me = r.me();
            boolean search = r.i("searchType", 1) == 2;
            String q = r.p("searchText").trim().toLowerCase();
            List<State.Team> found = new ArrayList<>();
            for (State.Team t : st.teams.values())
                if (search ? t.title.toLowerCase().contains(q) : t.members.containsKey(me.id)) found.add(t);
            int page = search ? r.i("pageNo", 0) : 0;
            int from = page > 0 ? Math.min((page - 1) * 10, found.size()) : 0;
            int to = page > 0 ? Math.min(from + 10, found.size()) : found.size();
            List<Object> list = new ArrayList<>();
            for (State.Team t : found.subList(from, to)) list.add(teamBean(t, me.id));
            return Server.m("list", list, "lastPage", to >= found.size(), "total", found.size());
        });
        // Creates a team with the caller as manager, or edits title/content of team id.
        s.on("/client/team/editTeam.shtml", r -> {
            State.User me = r.me();
            if (r.p("title").trim().isEmpty()) throw new Server.Fail("请设置群名称");
            State.Team t;
            if (r.has("id")) {
                t = manage(st, r.p("id"), me);
            } else {
                if (!r.p("password").matches("\\d{4}")) throw new Server.Fail("群密码必须为4位数字");
                t = new State.Team();
                t.id = st.nextId();
                t.password = r.p("password");
                t.managerId = me.id;
                t.availableDays = Server.num(r.p("availableDays").replaceAll("\\D", ""), 7);
                t.endTime = System.currentTimeMillis() + t.availableDays * 86400000L;
                t.members.put(me.id, new State.Member(me.id));
                st.teams.put(t.id, t);
            }
            t.title = r.p("title");
            if (r.has("content")) t.content = r.p("content");
            return teamBean(t, me.id);
        });
        s.on("/client/team/getTeamDetail.shtml", r -> {
            State.User me = r.me();
            State.Team t = st.team(r.p("id"));
            State.Member m = st.member(t, me.id);
            return Server.m("id", t.id, "title", t.title, "content", t.content, "pic", t.pic,
                    "managerId", t.managerId, "managerName", st.name(t, t.managerId),
                    "groupCount", t.groups.size(), "groupId", m.groupId, "showName", m.showName,
                    "isPush", m.isPush, "userCount", t.members.size(), "userList", st.teamUsers(t, ""));
        });
        s.on("/client/team/editShowName.shtml", r -> {
            State.User me = r.me();
            if (r.p("showName").trim().isEmpty()) throw new Server.Fail("请输入昵称");
            st.member(st.team(r.p("id")), me.id).showName = r.p("showName");
            return null;
        });
        s.on("/client/team/getTeamUserList.shtml", r -> {
            State.User me = r.me();
            State.Team t = st.team(r.p("id"));
            st.member(t, me.id);
            return Server.m("list", st.teamUsers(t, ""));
        });
        s.on("/client/team/groupUserList.shtml", r -> {
            State.User me = r.me();
            State.Group g = st.group(r.p("groupId"));
            State.Team t = st.team(g.teamId);
            st.member(t, me.id);
            return Server.m("userList", st.teamUsers(t, g.id));
        });
        s.on("/client/team/joinTeam.shtml", r -> {
            State.User me = r.me();
            State.Team t = st.team(r.p("id"));
            if (t.members.containsKey(me.id)) throw new Server.Fail("您已加入该团队");
            if (!t.password.equals(r.p("password"))) throw new Server.Fail("密码错误");
            t.members.put(me.id, new State.Member(me.id));
            JsonObject o = new JsonObject();
            o.addProperty("cmd", "jointeam");
            o.addProperty("msg", st.name(t, me.id) + "加入了团队\"" + t.title + "\"");
            o.addProperty("teamId", t.id);
            for (String uid : t.members.keySet()) if (!uid.equals(me.id)) s.push(uid, o);
            return teamBean(t, me.id);
        });
        // The manager names a successor (managerId) while others remain; alone, leaving dissolves the team.
        s.on("/client/team/leaveTeam.shtml", r -> {
            State.User me = r.me();
            State.Team t = st.team(r.p("id"));
            st.member(t, me.id);
            if (me.id.equals(t.managerId)) {
                if (t.members.size() == 1) {
                    st.teams.remove(t.id);
                    st.sharing.values().removeIf(t.id::equals);
                    return null;
                }
                String next = r.p("managerId");
                if (next.equals(me.id) || !t.members.containsKey(next)) throw new Server.Fail("请先指定新的群主");
                t.managerId = next;
            }
            st.leave(t, me.id);
            return null;
        });
        // Members the manager must choose a successor from; empty for others or a manager alone.
        s.on("/client/team/checkLeaveTeam.shtml", r -> {
            State.User me = r.me();
            State.Team t = st.team(r.p("id"));
            st.member(t, me.id);
            List<Object> list = new ArrayList<>();
            if (me.id.equals(t.managerId))
                for (String uid : t.members.keySet()) if (!uid.equals(me.id)) list.add(st.teamUser(t, uid));
            return Server.m("userList", list);
        });
        s.on("/client/team/leaveGroup.shtml", r -> {
            State.User me = r.me();
            State.Group g = st.group(r.p("groupId"));
            State.Team t = st.team(g.teamId);
            State.Member m = st.member(t, me.id);
            if (!g.id.equals(m.groupId)) throw new Server.Fail("您不在该小组");
            st.setGroup(t, m, "");
            return null;
        });
        s.on("/client/team/joinGroup.shtml", r -> {
            State.User me = r.me();
            State.Group g = st.group(r.p("groupId"));
            State.Team t = st.team(g.teamId);
            st.setGroup(t, st.member(t, me.id), g.id);
            return groupBean(st, t, g);
        });
        s.on("/client/team/createGroup.shtml", r -> {
            State.Team t = manage(st, r.p("id"), r.me());
            int n = r.i("groupCount", 0);
            if (n < 1) throw new Server.Fail("请选择分组数量");
            if (!t.groups.isEmpty()) throw new Server.Fail("该团队已创建分组");
            for (int i = 0; i < n; i++) st.addGroup(t);
            return Server.m("groupCount", t.groups.size());
        });
        s.on("/client/team/groupList.shtml", r -> {
            State.User me = r.me();
            State.Team t = st.team(r.p("id"));
            st.member(t, me.id);
            List<Object> list = new ArrayList<>();
            for (State.Group g : t.groups.values()) list.add(groupBean(st, t, g));
            return Server.m("groupList", list);
        });
        // Without groupId adds a sub-group; with it deletes that sub-group (its members then belong to none).
        s.on("/client/team/edtiGroup.shtml", r -> {
            State.Team t = manage(st, r.p("teamId"), r.me());
            if (r.p("groupId").isEmpty()) {
                st.addGroup(t);
            } else {
                State.Group g = t.groups.remove(r.p("groupId"));
                if (g == null) throw new Server.Fail("小组不存在");
                for (State.Member m : t.members.values()) if (g.id.equals(m.groupId)) m.groupId = "";
            }
            return Server.m("groupCount", t.groups.size());
        });
        // Sets userId (moved into the sub-group) as its leader, or removes the leader when userId is absent.
        s.on("/client/team/editGroupManager.shtml", r -> {
            State.Team t = manage(st, r.p("teamId"), r.me());
            State.Group g = t.groups.get(r.p("groupId"));
            if (g == null) throw new Server.Fail("小组不存在");
            if (r.p("userId").isEmpty()) {
                g.manager = "";
            } else {
                st.setGroup(t, st.member(t, r.p("userId")), g.id);
                g.manager = r.p("userId");
            }
            return groupBean(st, t, g);
        });
        s.on("/client/team/changeMessagePush.shtml", r -> {
            State.User me = r.me();
            st.member(st.team(r.p("teamId")), me.id).isPush = r.i("isPush", 0);
            return null;
        });
        s.on("/client/team/inviteJoinURL.shtml", r -> {
            State.User me = r.me();
            State.Team t = st.team(r.p("teamId"));
            st.member(t, me.id);
            return Server.m("url", s.base + "/invite/" + t.id);
        });
        s.pages.put("/invite/", ex -> {
            String html;
            synchronized (st) {
                State.Team t = st.teams.get(ex.getRequestURI().getPath().substring("/invite/".length()));
                html = t == null ? "<p>团队不存在或已解散</p>"
                        : "<h1>" + esc(t.title) + "</h1><p>" + esc(t.content) + "</p><p>" + esc(st.name(t, t.managerId))
                        + "邀请您加入团队，团队号：" + t.id + "</p>";
            }
            Server.send(ex, 200, "text/html;charset=utf-8",
                    ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>邀请加入团队</title></head><body>"
                            + html + "</body></html>").getBytes(UTF_8));
        });
    }

    /** The team, provided the caller is its manager. */
    private static State.Team manage(State st, String id, State.User me) {
        State.Team t = st.team(id);
        if (!me.id.equals(t.managerId)) throw new Server.Fail("只有群主可以操作");
        return t;
    }

    private static Map<String, Object> teamBean(State.Team t, String uid) {
        return Server.m("id", t.id, "title", t.title, "content", t.content, "pic", t.pic,
                "isJoin", t.members.containsKey(uid) ? 1 : 0);
    }

    private static Map<String, Object> groupBean(State st, State.Team t, State.Group g) {
        return Server.m("id", g.id, "teamId", t.id, "title", g.title, "manager", g.manager,
                "managerName", g.manager.isEmpty() ? "" : st.name(t, g.manager));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
