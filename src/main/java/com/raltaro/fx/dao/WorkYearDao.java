/*
 * Stores and reads work-year lookup rows in t_work_year, each pairing a numeric work_year_id_ with
 * a text value_. insertMany writes a whole list inside one transaction, countTotalNum reports how
 * many rows are stored, and selectAll returns every row as WorkYear objects built by
 * packageWorkYear. CREATE_SQL and DROP_SQL are public so table setup can run them from outside
 * this class.
 */
package com.raltaro.fx.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raltaro.fx.domain.WorkYear;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作年限元数据表操作
 */
public class WorkYearDao {
    public static final String TABLE_NAME = "t_work_year";
    /**
     * work_year_id_ has no unique constraint, so loading the same list twice stores every entry
     * twice.
     */
    public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " (" +
            "id_ integer primary key autoincrement, " +
            "work_year_id_ integer, " +
            "value_ text);";

    public static final String DROP_SQL = "DROP TABLE " + TABLE_NAME + ";";

    /**
     * Works on the caller's open database inside the caller's transaction and closes nothing, so
     * it relies on insertMany for setup and cleanup.
     */
    private static void insert(SQLiteDatabase db, WorkYear workYear) {
        ContentValues cvs = new ContentValues();
        cvs.put("work_year_id_", workYear.getWorkyearid());
        cvs.put("value_", workYear.getValue());
        db.insert(TABLE_NAME, null, cvs);
    }

    public static void insertMany(Context context, List<WorkYear> workYearList) {
        SQLiteDatabase db = DBHelper.getHelper(context).getWritableDatabase();
        // If any row fails, endTransaction runs without setTransactionSuccessful and the whole
        // list is rolled back; an empty list commits nothing.
        db.beginTransaction();
        try {
            for (WorkYear workYear : workYearList) {
                insert(db, workYear);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    public static int countTotalNum(Context context) {
        SQLiteDatabase db = DBHelper.getHelper(context).getReadableDatabase();
        String[] columns = new String[] {
                "count(*)"
        };
        Cursor c = db.query(TABLE_NAME, columns, null, null, null, null, null);
        // count(*) always gives one row; the guard only returns 0 if no row comes back.
        int num = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return num;
    }

    public static List<WorkYear> selectAll(Context context) {

        SQLiteDatabase db = DBHelper.getHelper(context).getReadableDatabase();
        String[] columns = new String[] {
                "id_", "work_year_id_", "value_"
        };
        // Sorting by id_ returns rows in the order insertMany wrote them; an empty table gives an
        // empty list.
        Cursor c = db.query(TABLE_NAME, columns, null, null, null, null, "id_");
        List<WorkYear> workYearList = new ArrayList<WorkYear>();
        if (c.moveToFirst()) {
            do {
                workYearList.add(packageWorkYear(c));
            } while (c.moveToNext());
        }
        c.close();
        return workYearList;
    }

    /**
     * Maps columns by name, ignoring id_ and any other unmatched column, so it works with any
     * projection.
     */
    private static WorkYear packageWorkYear(Cursor c) {
        WorkYear workYear = new WorkYear();
        int colsNum = c.getColumnCount();
        for (int i = 0; i < colsNum; i++) {
            String colName = c.getColumnName(i);
            if ("work_year_id_".equals(colName)) {
                workYear.setWorkyearid(c.getInt(i));
            } else if ("value_".equals(colName)) {
                workYear.setValue(c.getString(i));
            }
        }
        return workYear;
    }
}
