/*
 * ORMLite row of the user table keyed by id. It holds profile fields (mobile, nickname, avatar
 * img, sex, birthday, content), a token and an isReg flag kept as a string, and is Serializable
 * for passing between screens.
 */
package com.selrozo.quanliren.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "user")
public class User implements Serializable {

    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String mobile;
    @DatabaseField
    private String nickname;
    @DatabaseField
    private String img;
    @DatabaseField
    private String sex;
    @DatabaseField
    private String birthday;
    @DatabaseField
    private String content;
    @DatabaseField
    private String token;
    @DatabaseField
    private String isReg;

    /**
     * ORMLite builds rows through this no-argument constructor.
     */
    public User() {
    }

    /**
     * The argument order is id, img, nickname, which differs from the field order;
     * DfMessage.getFriend passes its values in this order.
     */
    public User(String id, String img, String nickname) {
        this.id = id;
        this.img = img;
        this.nickname = nickname;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    /**
     * Returns the same img field as getImg.
     */
    public String getAvatar() {
        return img;
    }

    public String getSex() {
        return sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getContent() {
        return content;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getIsReg() {
        return isReg;
    }
}
