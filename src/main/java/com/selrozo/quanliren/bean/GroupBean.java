/*
 * Serializable holder for one group within a team: its id, owning teamId, title, and the manager's
 * id and name. Only the two manager fields have setters; the others keep whatever values were put
 * into the fields when the object was built.
 */
package com.selrozo.quanliren.bean;

import java.io.Serializable;

public class GroupBean implements Serializable {

    private String id;
    private String teamId;
    private String title;
    private String manager;
    private String managerName;

    public String getId() {
        return id;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getTitle() {
        return title;
    }

    public String getManager() {
        return manager;
    }

    public void setManager(String manager) {
        this.manager = manager;
    }

    public String getManagerName() {
        return managerName;
    }

    public void setManagerName(String managerName) {
        this.managerName = managerName;
    }
}
