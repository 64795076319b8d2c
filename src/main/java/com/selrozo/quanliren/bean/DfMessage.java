/*
 * Chat message stored by ORMLite in the df_message table, with indexes on msgid, ownerId and
 * chatId for lookups, and passed between screens as a Serializable. getFriend turns the sender
 * columns into a User, and the static getMessage starts the JSON form of a new outgoing message
 * from the current user. The other members are plain accessors over the columns.
 */
package com.selrozo.quanliren.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

@DatabaseTable(tableName = "df_message")
public class DfMessage implements Serializable {

    /**
     * Local auto-increment row key assigned by the database; it is separate from msgid, which
     * identifies the message itself.
     */
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * Message identity. ChatPlayVideoFragment matches updated copies by it and names cached video
     * files after it.
     */
    @DatabaseField(index = true)
    private String msgid;
    @DatabaseField
    private String sendUid;
    @DatabaseField
    private String receiverUid;
    /** The author's user id. */
    @DatabaseField
    private String userid;
    /** The logged-in user whose local row this is. */
    @DatabaseField(index = true)
    private String ownerId;
    @DatabaseField
    private String teamId;
    @DatabaseField
    private String groupId;
    /**
     * Indexed, so loading one conversation by chatId does not scan the whole table.
     */
    @DatabaseField(index = true)
    private String chatId;
    @DatabaseField
    private int type;
    @DatabaseField
    private String content;
    @DatabaseField
    private String nickname;
    @DatabaseField
    private String userlogo;
    @DatabaseField
    private String ctime;
    @DatabaseField
    private int isRead;
    @DatabaseField
    private int sendState;
    @DatabaseField
    private String voiceLength;
    @DatabaseField
    private String thumb;
    /**
     * Holds either an http URL or, for own media not yet uploaded, a local path;
     * ChatPlayVideoFragment branches on the "http" prefix.
     */
    @DatabaseField
    private String fileUrl;

    /**
     * The sender as a User: id, avatar and nickname carried by the message.
     */
    public User getFriend() {
        // The User constructor takes (id, img, nickname), so sendUid becomes the id and userlogo
        // the avatar. A new object is built on each call.
        return new User(sendUid, userlogo, nickname);
    }

    /**
     * A new outgoing message of the given type from user, with a fresh msgid and the current time.
     */
    public static JSONObject getMessage(User user, int type) {
        // Only msgid, the sender fields, type and ctime are set here; content and the receiver,
        // chat and group ids are not.
        JSONObject jo = new JSONObject();
        try {
            // A 36-character UUID minus its four hyphens gives a 32-character hex id.
            jo.put("msgid", UUID.randomUUID().toString().replace("-", ""));
            // The sender is recorded both as sendUid and as the author userid, and both take the
            // given user's id.
            jo.put("sendUid", user.getId());
            jo.put("userid", user.getId());
            jo.put("nickname", user.getNickname());
            jo.put("userlogo", user.getImg());
            jo.put("type", type);
            // Uses the device's default time zone, to the second, and is stored as text in this
            // pattern.
            jo.put("ctime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMsgid() {
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public String getSendUid() {
        return sendUid;
    }

    public void setSendUid(String sendUid) {
        this.sendUid = sendUid;
    }

    public String getReceiverUid() {
        return receiverUid;
    }

    public void setReceiverUid(String receiverUid) {
        this.receiverUid = receiverUid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUserlogo() {
        return userlogo;
    }

    public void setUserlogo(String userlogo) {
        this.userlogo = userlogo;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public String getVoiceLength() {
        return voiceLength;
    }

    public void setVoiceLength(String voiceLength) {
        this.voiceLength = voiceLength;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }
}
