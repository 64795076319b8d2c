/*
 * Serializable full view of one team. It holds the team's id, title, content and picture, and the
 * manager's id and name. It also holds the group and user counts, a groupId, a showName, an int
 * isPush flag and the members as TeamUser objects. Only groupCount, groupId and showName can
 * change after construction.
 */
package com.selrozo.quanliren.bean;

import java.io.Serializable;
import java.util.List;

public class TeamDetailBean implements Serializable {

    private String id;
    private String title;
    private String content;
    private String pic;
    private String managerId;
    private String managerName;
    private int groupCount;
    private String groupId;
    /**
     * Stored apart from userList, so this count is not derived from the list and need not equal
     * its size.
     */
    private int userCount;
    private String showName;
    private int isPush;
    private List<TeamUser> userList;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPic() {
        return pic;
    }

    public String getManagerId() {
        return managerId;
    }

    public String getManagerName() {
        return managerName;
    }

    public int getGroupCount() {
        return groupCount;
    }

    public void setGroupCount(int groupCount) {
        this.groupCount = groupCount;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getUserCount() {
        return userCount;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public int getIsPush() {
        return isPush;
    }

    public List<TeamUser> getUserList() {
        return userList;
    }
}
