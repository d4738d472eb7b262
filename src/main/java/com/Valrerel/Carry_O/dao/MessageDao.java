/*
 * Stores inbox messages in the message table of the local database inherited from BaseDao, and
 * reads them back page by page, through a lazily created single instance.
 */
package com.Valrerel.Carry_O.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.Valrerel.Carry_O.model.InboxMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageDao extends BaseDao {

    private static MessageDao instance;

    public static MessageDao getInstance() {
        if (instance == null) {
            instance = new MessageDao();
        }
        return instance;
    }

    private MessageDao() {
        super();
    }

    /**
     * id is left out, so SQLite assigns it as the INTEGER PRIMARY KEY. time is stored as epoch
     * milliseconds. Returns the new row id, or -1 if the insert fails.
     */
    public long insertMessage(InboxMessage message) {
        ContentValues values = new ContentValues();
        values.put("type", message.getType());
        values.put("title", message.getTitle());
        values.put("info", message.getInfo());
        values.put("data", message.getData());
        values.put("time", message.getTime().getTime());
        values.put("read", message.getRead());
        return database.insert("message", null, values);
    }

    /**
     * 查询消息
     *
     * @param type  消息类型
     * @param pages 页码
     * @param count 数量
     */
    public List<InboxMessage> queryMessages(int type, int pages, int count) {
        Cursor cursor = database.rawQuery("SELECT * FROM message WHERE type=? ORDER BY time DESC LIMIT ?, ?", new String[]{String.valueOf(type), String.valueOf(pages * count), String.valueOf(count)});
        List<InboxMessage> messages = new ArrayList<>();
        if (cursor.moveToFirst()) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                InboxMessage m = new InboxMessage();
                m.setId(cursor.getInt(0)).setType(cursor.getInt(1)).setTitle(cursor.getString(2)).setInfo(cursor.getString(3)).setData(cursor.getString(4)).setTime(new Date(cursor.getLong(5))).setRead(cursor.getInt(6));
                messages.add(m);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return messages;
    }

}
