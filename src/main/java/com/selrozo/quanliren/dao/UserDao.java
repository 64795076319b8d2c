/*
 * Caches user records by String id: updateUser inserts or overwrites, and getUser looks one up.
 * Failures are logged, and getUser then returns null, the same as for an unknown id.
 */
package com.selrozo.quanliren.dao;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.selrozo.quanliren.bean.User;

import java.sql.SQLException;

public class UserDao {

    private final Dao<User, String> dao;

    UserDao(Dao<User, String> dao) {
        this.dao = dao;
    }

    public void updateUser(User user) {
        try {
            dao.createOrUpdate(user);
        } catch (SQLException e) {
            Log.e("UserDao", "updateUser", e);
        }
    }

    public User getUser(String id) {
        try {
            return dao.queryForId(id);
        } catch (SQLException e) {
            Log.e("UserDao", "getUser", e);
            return null;
        }
    }
}
