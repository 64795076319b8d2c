/*
 * Opens the app's SQLite database through OrmLite and publishes one wrapper DAO per table in
 * static fields. init must run before userTableDao, loginUserDao or dfMessageDao is read, and each
 * call closes the previous helper and replaces all three. A new database gets the User, LoginUser
 * and DfMessage tables, and a version increase drops and recreates them, so stored rows do not
 * survive an upgrade.
 */
package com.selrozo.quanliren.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.selrozo.quanliren.bean.DfMessage;
import com.selrozo.quanliren.bean.LoginUser;
import com.selrozo.quanliren.bean.User;
import com.selrozo.quanliren.util.StaticFactory;

import java.sql.SQLException;

public class DBHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Shared by onCreate and onUpgrade, so a class added here is both created and dropped.
     */
    private static final Class<?>[] TABLES = {User.class, LoginUser.class, DfMessage.class};

    private static DBHelper helper;
    public static UserDao userTableDao;
    public static LoginUserDao loginUserDao;
    public static DfMessageDao dfMessageDao;

    private DBHelper(Context context) {
        super(context, StaticFactory.DBName, null, StaticFactory.DBVersion);
    }

    public static synchronized void init(Context context) {
        if (helper != null) {
            helper.close();
        }
        // The application context keeps the helper from holding on to the calling activity.
        helper = new DBHelper(context.getApplicationContext());
        try {
            Dao<User, String> users = helper.getDao(User.class);
            Dao<LoginUser, String> loginUsers = helper.getDao(LoginUser.class);
            Dao<DfMessage, Integer> messages = helper.getDao(DfMessage.class);
            userTableDao = new UserDao(users);
            loginUserDao = new LoginUserDao(loginUsers);
            dfMessageDao = new DfMessageDao(messages);
        } catch (SQLException e) {
            // A DAO that cannot be built stops init here instead of leaving the static fields
            // null.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource cs) {
        try {
            for (Class<?> c : TABLES) {
                TableUtils.createTableIfNotExists(cs, c);
            }
        } catch (SQLException e) {
            // A failure is only logged; the database opens without the missing tables.
            Log.e("DBHelper", "create tables", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource cs, int oldVersion, int newVersion) {
        try {
            for (Class<?> c : TABLES) {
                // true ignores errors, so a table that never existed does not stop the others from
                // being dropped.
                TableUtils.dropTable(cs, c, true);
            }
        } catch (SQLException e) {
            Log.e("DBHelper", "drop tables", e);
        }
        onCreate(db, cs);
    }
}
