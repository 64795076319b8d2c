/*
 * Keeps the logged-in user's record in its own table: create inserts or updates, clearTable
 * empties it and getUser reads it back. Errors are logged, and a failed read returns null like an
 * empty table.
 */
package com.selrozo.quanliren.dao;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.selrozo.quanliren.bean.LoginUser;

import java.sql.SQLException;

public class LoginUserDao {

    private final Dao<LoginUser, String> dao;

    LoginUserDao(Dao<LoginUser, String> dao) {
        this.dao = dao;
    }

    public void create(LoginUser user) {
        try {
            // Replaces the row with the same id, or adds one.
            dao.createOrUpdate(user);
        } catch (SQLException e) {
            Log.e("LoginUserDao", "create", e);
        }
    }

    public void clearTable() {
        try {
            dao.deleteBuilder().delete();
        } catch (SQLException e) {
            Log.e("LoginUserDao", "clearTable", e);
        }
    }

    /**
     * The one stored login user, or null when nobody is logged in.
     */
    public LoginUser getUser() {
        try {
            // There is no where clause, so whichever row the query yields first is returned.
            return dao.queryBuilder().queryForFirst();
        } catch (SQLException e) {
            Log.e("LoginUserDao", "getUser", e);
            return null;
        }
    }
}
