/*
 * ORMLite row of the login_user table, keyed by the user id, holding the account's mobile number,
 * password and token. ORMLite builds rows from queries through the no-argument constructor; the
 * four-argument one fills every column.
 */
package com.selrozo.quanliren.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "login_user")
public class LoginUser implements Serializable {

    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String mobile;
    @DatabaseField
    private String password;
    @DatabaseField
    private String token;

    public LoginUser() {
    }

    public LoginUser(String id, String mobile, String password, String token) {
        this.id = id;
        this.mobile = mobile;
        this.password = password;
        this.token = token;
    }

    public String getId() {
        return id;
    }

    public String getMobile() {
        return mobile;
    }

    public String getToken() {
        return token;
    }
}
