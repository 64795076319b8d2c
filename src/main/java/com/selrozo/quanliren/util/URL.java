/*
 * Collects the server endpoint addresses and the bare field names used with their requests and
 * responses. The HTTPS base is assembled once, at class load, from what Util.getPropertiesValue
 * returns for ip and port. Every endpoint is that base plus a fixed path, so changing the host
 * only needs the properties entry. IP and PORT, read from ip and socket, are kept apart from the
 * base.
 */
package com.selrozo.quanliren.util;

public class URL {

    /**
     * Static fields initialise in textual order, so this must stay above every endpoint that
     * concatenates it. The scheme is always https.
     */
    public static final String URL = "https://" + Util.getPropertiesValue("ip") + ":"
            + Util.getPropertiesValue("port");

    public static final String IP = Util.getPropertiesValue("ip");
    /**
     * Integer.valueOf throws NumberFormatException for a value that is not a decimal integer. Here
     * that fails the whole class's initialisation and makes every constant in it unreachable.
     */
    public static final Integer PORT = Integer.valueOf(Util.getPropertiesValue("socket"));

    /**
     * RESPONSE and PAGEINDEX are bare names, not addresses, and PAGEINDEX's value is the single
     * letter p.
     */
    public static final String RESPONSE = "responses";

    public static final String PAGEINDEX = "p";

    public static final String USERLOGIN = URL + "/client/login/userLogin.shtml";

    public static final String REG_FIRST = URL + "/client/reg/valiUserMobile.shtml";

    public static final String VALIAUTHCODE = URL + "/client/reg/valiAuthCode.shtml";

    public static final String UPLOADPHOTO = URL + "/client/user/uploadPhoto.shtml";

    /**
     * These name fields such as list, info, total, user list and last page, and they carry no base
     * prefix, unlike the endpoints around them.
     */
    public static final String LIST = "list";
    public static final String INFO = "info";
    public static final String TOTAL = "total";
    public static final String USERLIST = "userList";
    public static final String LASTPAGE = "lastPage";

    public static final String REG_THIRD = URL + "/client/user/editInfo.shtml";

    public static final String USER_DETAIL = URL + "/client/user/getUserDetail.shtml";
    /**
     * URL_RESPONSE    STATUS  错误码
     * URL_RESPONSE    INFO    成功信息
     */
    public static final String STATUS = "status";

    public static final String COUNT = "count";
    public static final String LOGOUT = URL + "/client/user/logout.shtml";

    public static final String TEAMLIST = URL + "/client/team/list.shtml";

    //新增编辑群
    public static final String EDITTEAM = URL + "/client/team/editTeam.shtml";

    public static final String TEAMDETAIL = URL + "/client/team/getTeamDetail.shtml";

    public static final String TEAMEDITMNAME = URL + "/client/team/editShowName.shtml";

    public static final String TEAMUSERLIST = URL + "/client/team/getTeamUserList.shtml";

    public static final String GROUPUSERLIST = URL + "/client/team/groupUserList.shtml";

    //加入群
    public static final String JOINTEAM = URL + "/client/team/joinTeam.shtml";

    //离开群
    public static final String LEAVETEAM = URL + "/client/team/leaveTeam.shtml";

    //离开群
    public static final String LEAVEGROUP = URL + "/client/team/leaveGroup.shtml";

    //加入群
    public static final String JOINGROUP = URL + "/client/team/joinGroup.shtml";

    public static final String CREATEGROUP = URL + "/client/team/createGroup.shtml";

    public static final String GROUPLIST = URL + "/client/team/groupList.shtml";


    /**
     * Message endpoints share the /client/msg/ prefix, with separate paths for text, file and
     * video sends.
     */
    public static final String SEND_GROUP_MESSAGE = URL + "/client/msg/send_text_msg.shtml";

    public static final String SENDGROUPFILE = URL + "/client/msg/send_file_msg.shtml";

    public static final String SENDGROUPVIDEO = URL + "/client/msg/send_videofile_msg.shtml";

    public static final String FINDTEAMNOUSER = URL + "/client/msg/findTeamNoUser.shtml";

    public static final String EDTIGROUP = URL + "/client/team/edtiGroup.shtml";

    public static final String EDITGROUPMANAGER = URL + "/client/team/editGroupManager.shtml";

    public static final String CHANGEMESSAGEPUSH = URL + "/client/team/changeMessagePush.shtml";

    public static final String CHECKLEAVETEAM = URL + "/client/team/checkLeaveTeam.shtml";

    /**
     * The three map endpoints share the /client/map/ prefix and are named for init, location move
     * and quit.
     */
    public static final String INITMAP = URL + "/client/map/initMap.shtml";

    public static final String LOCATIONMOVE = URL + "/client/map/locationMove.shtml";

    public static final String QUITMAP = URL + "/client/map/quitMap.shtml";

    //刷新群头像
    public static final String REFRESHSHOWNAMEIMG = URL + "/client/team/refreshShowNameImg" +
            ".shtml";

    //拉人入群
    public static final String INVITEJOINURL = URL + "/client/team/inviteJoinURL.shtml";

    //检测版本
    public static final String URL_CHECK_VERSION = URL + "/client/version/upgrade_version.shtml";

    //同意申请
    public static final String AGREE_GROUP_REQUEST = URL + "/client/member/add_member.php";

    //群主消息通知
    public static final String GROUP_MANAGER_USER = URL + "/client/group/msg_notify.php";
}
