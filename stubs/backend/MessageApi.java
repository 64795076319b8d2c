// Stand-in of the app's backend server: chat messages (text, image/voice file, video) stored and pushed to the chat's members.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

class MessageApi {

    static void register(Server s) {
        for (String p : new String[]{"send_text_msg", "send_file_msg", "send_videofile_msg"})
            s.on("/client/msg/" + p + ".shtml", r -> send(s, r));
    }

    /**
     * msgattr: {"cmd":"order_sendmessage","sendUid":..,"message":{DfMessage},"msgid":..} or the bare message.
     * The chat is groupId (a sub-group) or else teamId (the team); uploaded files become fileUrl
     * (a part named "thumb" becomes thumb). Answers the stored message.
     */
    private static Object send(Server s, Server.Req r) {
        State st = s.state;
        State.User me = r.me();
        JsonObject m = message(r, me);
        String gid = str(m, "groupId");
        State.Team t = st.team(gid.isEmpty() ? str(m, "teamId") : st.group(gid).teamId);
        st.member(t, me.id);
        for (Map.Entry<String, String> f : r.files.entrySet())
            m.addProperty("thumb".equals(f.getKey()) ? "thumb" : "fileUrl", f.getValue());
        if (str(m, "content").isEmpty() && m.has("fileUrl")) m.addProperty("content", str(m, "fileUrl"));
        deliver(s, m, t, gid);
        return m;
    }

    /** The message from msgattr with the sender, id and time set by the server. */
    static JsonObject message(Server.Req r, State.User me) {
        JsonObject m;
        try {
            JsonObject a = JsonParser.parseString(r.p("msgattr")).getAsJsonObject();
            m = a.has("message") && a.get("message").isJsonObject() ? a.getAsJsonObject("message") : a;
        } catch (RuntimeException e) {
            throw new Server.Fail("消息格式错误");
        }
        m.addProperty("sendUid", me.id);
        m.addProperty("userid", me.id);
        if (str(m, "msgid").isEmpty()) m.addProperty("msgid", UUID.randomUUID().toString().replace("-", ""));
        m.addProperty("ctime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        m.addProperty("userlogo", me.img);
        return m;
    }

    /**
     * Addresses the message to team t (sub-group gid when not empty), stores it and pushes it to every
     * other member of that chat.
     */
    static void deliver(Server s, JsonObject m, State.Team t, String gid) {
        m.addProperty("teamId", t.id);
        m.addProperty("groupId", gid);
        m.addProperty("chatId", gid.isEmpty() ? t.id : gid);
        m.addProperty("nickname", s.state.name(t, str(m, "sendUid")));
        s.state.messages.add(m.deepCopy());
        for (State.Member mb : t.members.values()) {
            if (mb.userId.equals(str(m, "sendUid")) || !(gid.isEmpty() || gid.equals(mb.groupId))) continue;
            JsonObject c = m.deepCopy();
            c.addProperty("receiverUid", mb.userId);
            JsonObject o = new JsonObject();
            o.addProperty("cmd", "order_sendmessage");
            o.add("message", c);
            s.push(mb.userId, o);
        }
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
