/*
 * Keeps a flat list of dialect entries, each a dialect_id_ with a text value_, in one SQLite
 * table. insertMany writes a list in one transaction, countTotalNum counts the rows, and selectAll
 * returns them in insertion order, each built by packageDialect.
 */
package com.raltaro.fx.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raltaro.fx.domain.Dialect;

import java.util.ArrayList;
import java.util.List;

/**
 * 方言Dao 
 */
public class DialectDao {
    
    public static final String TABLE_NAME = "t_dialect";    // 表名
    
    // CREATE TABLE
    public static final String CREATE_SQL = "CREATE TABLE "
            + TABLE_NAME
            + " (id_ integer primary key autoincrement, dialect_id_ integer, value_ text);";
    // DROP TABLE
    public static final String DROP_SQL = "DROP TABLE " + TABLE_NAME + ";";
    
    
    /**
     * 插入一个 
     */
    private static void insert(SQLiteDatabase db, Dialect dialect) {
        // dialect_id_ has no unique constraint, so inserting the same list twice stores each entry
        // twice.
        ContentValues cvs = new ContentValues();
        cvs.put("dialect_id_", dialect.getDialectid());
        cvs.put("value_", dialect.getValue());
        // 插入数据库
        db.insert(TABLE_NAME, null, cvs);
    }
    
    /**
     * 插入一堆
     */
    public static void insertMany(Context context, List<Dialect> dialectList) {
        DBHelper helper = DBHelper.getHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        // One transaction covers the whole list. An exception from any insert skips
        // setTransactionSuccessful, and endTransaction discards every row written so far.
        db.beginTransaction();
        try {
            for (Dialect dialect:dialectList) {
                insert(db, dialect);
            }
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
            db.close();
        }
    }
    
    /**
     * 查询个数 
     */
    public static int countTotalNum(Context context) {
        DBHelper helper = DBHelper.getHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        // Projecting count(*) returns a single row even for an empty table, where it holds 0.
        String sql = "count(*)";
        String[] sqlSelect = new String[]{sql};
        Cursor c = db.query(TABLE_NAME, sqlSelect, null, null, null, null, null);
        if (c.moveToFirst()) {
            int ret = c.getInt(0);
            c.close();
            return ret;
        }
        c.close();
        return 0;
    }
    
    
    /**
     * 查询全部
     */
    public static List<Dialect> selectAll(Context context) {
        DBHelper helper = DBHelper.getHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        String[] columns = new String[]{"id_", "dialect_id_", "value_"};
        String selection = null;
        String[] selectionArgs = null;
        // id_ grows with each insert, so this ordering reproduces the order in which insertMany
        // received the entries.
        String orderBy = "id_";
        Cursor c = db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, orderBy);
        List<Dialect> dialectList = new ArrayList<Dialect>();
        // An empty table yields an empty list, never null.
        if (c.moveToFirst()) {
            do {
                dialectList.add(packageDialect(c));
            }
            while (c.moveToNext());
        }
        c.close();
        return dialectList;
    }
    
    /**
     * 包装一个 
     */
    private static Dialect packageDialect(Cursor c) {
        Dialect dialect = new Dialect();
        // Columns are looked up by name, not position; dialect_id_ and value_ are the ones copied
        // onto the Dialect.
        int colsNum = c.getColumnCount();
        for (int i=0; i<colsNum; i++) {
            String colName = c.getColumnName(i);
            if ("dialect_id_".equals(colName)) {
                dialect.setDialectid(c.getInt(i));
            }
            else if ("value_".equals(colName)) {
                dialect.setValue(c.getString(i));
            }
        }
        return dialect;
    }
}
