/*
 * Stores and reads inbox messages in the table owned by DBHelper. Three write methods each run one
 * parameterised statement, and getAllMessage maps every row into a JMessage. Every call opens its
 * own database handle and closes it before returning, so callers hold no connection between calls.
 */
package com.aldevo.appcontrol.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.aldevo.appcontrol.bean.JMessage;

import java.util.ArrayList;

public class JMessageService
{
    private static final String TAG = JMessageService.class.getSimpleName();
    private DBHelper dbHelper;

    public JMessageService(Context context)
    {
        this.dbHelper = new DBHelper(context);
    }

    //添加
    public void addMessage(String title, String content, boolean isRead, int publishTime)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "insert into " + DBHelper.TB_MESSAGE + "(title,content,isread,publishtime) values(?,?,?,?)";
        // The boolean is stored as 1 or 0 because the isread column is a smallint, and publishTime
        // is written exactly as given.
        db.execSQL(sql, new Object[] { title, content, isRead ? 1 : 0, publishTime });
        db.close();
    }

    //删除
    public void delMessage(int id)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "delete from " + DBHelper.TB_MESSAGE + " where _id = ?";
        // Deleting an id that matches no row changes nothing and raises no error.
        db.execSQL(sql, new Object[] { id });
        db.close();
    }

    // update read status
    public void updateReadStatus(int id, boolean isRead)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "update " + DBHelper.TB_MESSAGE + " set isread=? where _id=?";
        db.execSQL(sql, new Object[] { isRead ? 1 : 0, id });
        db.close();
    }

    //查询
    public ArrayList<JMessage> getAllMessage()
    {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select _id,title,content,isread,publishtime from " + DBHelper.TB_MESSAGE;
        Cursor cur = db.rawQuery(sql, null);
        JMessage message;
        ArrayList<JMessage> list = new ArrayList<>();
        // The column indices below follow the order of the select list, so reordering that list
        // means changing these getters too; with no order by, the list order is whatever SQLite
        // returns.
        while (cur.moveToNext())
        {
            message = new JMessage();
            message.setId(cur.getInt(0));
            message.setTitle(cur.getString(1));
            message.setContent(cur.getString(2));
            // Only a stored 1 counts as read, and any other value reads as unread.
            message.setRead(cur.getInt(3) == 1);
            message.setPublishTime(cur.getInt(4));
            list.add(message);
        }
        cur.close();
        db.close();
        return list;
    }
}
