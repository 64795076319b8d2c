/*
 * Serializable team summary: id, title, content text, picture and an int isJoin flag, all exposed
 * only through getters.
 */
package com.selrozo.quanliren.bean;

import java.io.Serializable;

public class TeamBean implements Serializable {

    private String id;
    private String title;
    private String content;
    private String pic;
    private int isJoin;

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

    public int getIsJoin() {
        return isJoin;
    }
}
