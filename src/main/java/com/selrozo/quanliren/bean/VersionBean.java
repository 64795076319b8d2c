/*
 * Serializable version-check result: an int isnewest flag, the vcode, a download url, a remark,
 * and isForce held as a string, all exposed only through getters.
 */
package com.selrozo.quanliren.bean;

import java.io.Serializable;

public class VersionBean implements Serializable {

    private int isnewest;
    private String vcode;
    private String url;
    private String remark;
    private String isForce;

    public int getIsnewest() {
        return isnewest;
    }

    public String getVcode() {
        return vcode;
    }

    public String getUrl() {
        return url;
    }

    public String getRemark() {
        return remark;
    }

    public String getIsForce() {
        return isForce;
    }
}
