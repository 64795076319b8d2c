/*
 * Serializable team member: an id, a userId, nickname, showName, avatar img, and the last known
 * longitude and latitude as strings.
 */
package com.selrozo.quanliren.bean;

import java.io.Serializable;

public class TeamUser implements Serializable {

    private String id;
    private String userId;
    private String nickname;
    private String showName;
    private String img;
    private String lastLongitude;
    private String lastLatitude;

    public TeamUser() {
    }

    /**
     * The argument order is id, then longitude and latitude, then userId and img. With this
     * constructor nickname and showName stay null.
     */
    public TeamUser(String id, String lastLongitude, String lastLatitude, String userId, String img) {
        this.id = id;
        this.lastLongitude = lastLongitude;
        this.lastLatitude = lastLatitude;
        this.userId = userId;
        this.img = img;
    }

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getShowName() {
        return showName;
    }

    public String getImg() {
        return img;
    }

    public String getLastLongitude() {
        return lastLongitude;
    }

    public String getLastLatitude() {
        return lastLatitude;
    }
}
