/*
 * Opens the generated database but replaces the upgrade step with an empty body, so when the
 * schema version rises the existing tables and rows are left as they were.
 */
package com.sybenex.fuxing.im.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.database.Database;

/**
 * 数据库升级时不做任何处理
 */
public class PersonalOpenHelper extends DaoMaster.DevOpenHelper {
    public PersonalOpenHelper(Context context, String name) {
        super(context, name);
    }

    public PersonalOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
    }
}
