/*
 * Queries and updates the local message table one owner at a time: every statement filters on
 * ownerId, and chats are picked by chatId. Reads serve keyword search, paging back through a chat,
 * duplicate checks by server msgid and unread counts, while markRead clears the unread flag for a
 * whole chat. Database errors are logged and turned into an empty list, null, 0 or a silent no-op,
 * so callers cannot tell a failure from no data.
 */
package com.selrozo.quanliren.dao;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.selrozo.quanliren.bean.DfMessage;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DfMessageDao {

    private static final String TAG = "DfMessageDao";
    private final Dao<DfMessage, Integer> dao;

    DfMessageDao(Dao<DfMessage, Integer> dao) {
        this.dao = dao;
    }

    /**
     * SelectArg makes OrmLite bind the value as a statement parameter instead of writing it into
     * the SQL text.
     */
    private static SelectArg arg(Object value) {
        return new SelectArg(value);
    }

    /**
     * Messages of the owner in the chat whose content contains keyword, newest first.
     */
    public List<DfMessage> getMsgList(String userId, String chatId, String keyword) {
        try {
            QueryBuilder<DfMessage, Integer> qb = dao.queryBuilder();
            // An empty keyword gives "%%", which matches every message that has content.
            qb.where().eq("ownerId", arg(userId)).and().eq("chatId", arg(chatId))
                    .and().like("content", arg("%" + keyword + "%"));
            return qb.orderBy("id", false).query();
        } catch (SQLException e) {
            Log.e(TAG, "getMsgList", e);
            return new ArrayList<DfMessage>();
        }
    }

    public void save(DfMessage msg) {
        try {
            dao.create(msg);
        } catch (SQLException e) {
            Log.e(TAG, "save", e);
        }
    }

    public void update(DfMessage msg) {
        try {
            dao.update(msg);
        } catch (SQLException e) {
            Log.e(TAG, "update", e);
        }
    }

    /**
     * Up to limit messages of the chat older than beforeId, in ascending id order.
     */
    public List<DfMessage> getChatMsgList(String userId, String chatId, long beforeId, int limit) {
        try {
            QueryBuilder<DfMessage, Integer> qb = dao.queryBuilder();
            qb.where().eq("ownerId", arg(userId)).and().eq("chatId", arg(chatId)).and().lt("id", arg(beforeId));
            // Taking the newest rows below beforeId and then reversing gives the page just before
            // beforeId: with beforeId 100, limit 20 and no gaps, the query returns ids 99 down to
            // 80 and the caller gets 80 to 99. Passing the smallest id of a page as the next
            // beforeId walks further back.
            List<DfMessage> list = qb.orderBy("id", false).limit((long) limit).query();
            Collections.reverse(list);
            return list;
        } catch (SQLException e) {
            Log.e(TAG, "getChatMsgList", e);
            return new ArrayList<DfMessage>();
        }
    }

    public DfMessage getByMsgid(String userId, String msgid) {
        try {
            // First match only; null when the owner has no message with that msgid or the query
            // fails.
            return dao.queryBuilder().where().eq("ownerId", arg(userId)).and().eq("msgid", arg(msgid))
                    .queryForFirst();
        } catch (SQLException e) {
            Log.e(TAG, "getByMsgid", e);
            return null;
        }
    }

    /**
     * Unread messages of the owner outside excludeChatId (all chats when it is null).
     */
    public int unreadCount(String userId, String excludeChatId) {
        try {
            // isRead is compared with the literal 0, matching the 0 and 1 values that markRead and
            // the push handler write.
            Where<DfMessage, Integer> w = dao.queryBuilder().where()
                    .eq("ownerId", arg(userId)).and().eq("isRead", 0);
            if (excludeChatId != null) {
                w.and().ne("chatId", arg(excludeChatId));
            }
            return (int) w.countOf();
        } catch (SQLException e) {
            Log.e(TAG, "unreadCount", e);
            return 0;
        }
    }

    public void markRead(String userId, String chatId) {
        try {
            UpdateBuilder<DfMessage, Integer> ub = dao.updateBuilder();
            ub.updateColumnValue("isRead", 1);
            ub.where().eq("ownerId", arg(userId)).and().eq("chatId", arg(chatId));
            // Every message of the owner in that chat is set to 1, whether it was already read or
            // not.
            ub.update();
        } catch (SQLException e) {
            Log.e(TAG, "markRead", e);
        }
    }
}
