// Stand-in of the app's backend server: position sharing (map start/quit, position updates pushed as type-11 messages).
package backend;

import com.google.gson.JsonObject;

class MapApi {

    static void register(Server s) {
        State st = s.state;
        // The caller starts sharing in team tid; answers the members (of sub-group gid if sent) with last positions.
        s.on("/client/map/initMap.shtml", r -> {
            State.User me = r.me();
            State.Team t = st.team(r.p("tid"));
            st.member(t, me.id);
            String gid = r.p("gid");
            if (!gid.isEmpty() && !t.groups.containsKey(gid)) throw new Server.Fail("小组不存在");
            if (r.i("shareStatus", 1) != 0) st.sharing.put(me.id, t.id);
            else st.sharing.remove(me.id);
            return Server.m("list", st.teamUsers(t, gid));
        });
        // Keeps the caller's position and pushes it to every member of each of the caller's teams.
        s.on("/client/map/locationMove.shtml", r -> {
            State.User me = r.me();
            try {
                Double.parseDouble(r.p("longitude"));
                Double.parseDouble(r.p("latitude"));
            } catch (NumberFormatException e) {
                throw new Server.Fail("位置无效");
            }
            me.lastLongitude = r.p("longitude");
            me.lastLatitude = r.p("latitude");
            JsonObject m = MessageApi.message(r, me);
            JsonObject ll = new JsonObject();
            ll.addProperty("longitude", me.lastLongitude);
            ll.addProperty("latitude", me.lastLatitude);
            m.addProperty("type", 11);
            m.addProperty("content", ll.toString());
            for (State.Team t : st.teams.values()) {
                if (!t.members.containsKey(me.id)) continue;
                MessageApi.deliver(s, m.deepCopy(), t, "");
            }
            return null;
        });
        s.on("/client/map/quitMap.shtml", r -> {
            st.sharing.remove(r.me().id);
            return null;
        });
    }
}
