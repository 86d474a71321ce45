/*
 * Manages the app's SQLite database file, which holds a single message table. onCreate first drops
 * every table listed in TABLES and then runs the create statements, and onUpgrade simply reruns
 * onCreate. JMessageService opens its connections through this helper for all message reads and
 * writes.
 */
package com.aldevo.appcontrol.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper
{

    private static final String DATABASE_NAME = "zuodun.db";
    private static final int DATABASE_VERSION = 1;

    public static final String TB_MESSAGE = "tbMessage";
    private static final String TAG = DBHelper.class.getSimpleName();
    /**
     * Drives dropTables, so a new table must be listed here as well as in createTables, or an
     * upgrade would keep its old copy through create if not exists.
     */
    private static final String[] TABLES = new String[] { TB_MESSAGE };

    public DBHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Drops run before creates so that, when reached from onUpgrade, the create statements
        // rebuild the table with the current schema instead of being skipped.
        ArrayList<String> dropTableSqls = dropTables();
        for (String sql : dropTableSqls)
        {
            db.execSQL(sql);
        }
        ArrayList<String> createTableSqls = createTables();
        for (String sql : createTableSqls)
        {
            db.execSQL(sql);
        }
    }

    private ArrayList<String> createTables()
    {
        ArrayList<String> sqls = new ArrayList<>();

        // message table
        String tbMessageSql = "create table if not exists " + TB_MESSAGE + "(" +
                "_id integer primary key autoincrement," +
                "title varchar(200) not null," +
                "content varchar(2000) not null," +
                "isread smallint not null default 0," +
                "publishtime integer not null" +
                ")";
        sqls.add(tbMessageSql);

        return sqls;
    }

    // drop tables
    private ArrayList<String> dropTables()
    {
        ArrayList<String> sqls = new ArrayList<>();
        int len = TABLES.length;
        for (int i = 0; i < len; i++)
        {
            String sql = "drop table if exists " + TABLES[i];
            sqls.add(sql);
        }
        return sqls;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Any version change discards existing rows, because onCreate drops the table before
        // recreating it.
        onCreate(db);
    }
}
