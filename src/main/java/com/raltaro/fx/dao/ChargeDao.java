/*
 * Keeps a flat list of charge entries, each a charge_id_ with a text value_, in one SQLite table.
 * insertMany writes a whole list in one transaction, countTotalNum counts the rows, and selectAll
 * reads them back in insertion order through packageCharge.
 */
package com.raltaro.fx.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raltaro.fx.domain.Charge;

import java.util.ArrayList;
import java.util.List;

/**
 * 收费Dao 
 */
public class ChargeDao {
	
	public static final String TABLE_NAME = "t_charge";	    // 表名
	// CREATE TABLE
	public static final String CREATE_SQL = "CREATE TABLE "
			+ TABLE_NAME
			+ " (id_ integer primary key autoincrement, charge_id_ integer, value_ text);";
	// DROP TABLE
	public static final String DROP_SQL = "DROP TABLE " + TABLE_NAME + ";";
	
	/**
	 * 插入一个 
	 */
	private static void insert(SQLiteDatabase db, Charge charge) {
	    // id_ is left for SQLite to assign and charge_id_ has no unique constraint, so inserting
	    // the same Charge twice stores two rows.
	    ContentValues cvs = new ContentValues();
	    cvs.put("charge_id_", charge.getChargeid());
	    cvs.put("value_", charge.getValue());
	    // 插入数据库
	    db.insert(TABLE_NAME, null, cvs);
	}
	
	/**
     * 插入一堆
     */
    public static void insertMany(Context context, List<Charge> chargeList) {
        DBHelper helper = DBHelper.getHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        // The loop runs inside one transaction. An exception from any insert skips
        // setTransactionSuccessful, and endTransaction then rolls back the whole list.
        db.beginTransaction();
        try {
            for (Charge charge:chargeList) {
                insert(db, charge);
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
        // Projecting count(*) makes the query return exactly one row, holding 0 for an empty
        // table.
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
    public static List<Charge> selectAll(Context context) {
        DBHelper helper = DBHelper.getHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        String[] columns = new String[]{"id_", "charge_id_", "value_"};
        String selection = null;
        String[] selectionArgs = null;
        // id_ grows with each insert, so this ordering returns rows in the order insertMany wrote
        // them.
        String orderBy = "id_";
        Cursor c = db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, orderBy);
        List<Charge> chargeList = new ArrayList<Charge>();
        // An empty table gives an empty list, not null.
        if (c.moveToFirst()) {
            do {
                chargeList.add(packageCharge(c));
            }
            while (c.moveToNext());
        }
        c.close();
        return chargeList;
    }
	
	/**
     * 包装一个 
     */
    private static Charge packageCharge(Cursor c) {
        Charge charge = new Charge();
        // Columns are matched by name rather than position; charge_id_ and value_ are the ones
        // copied onto the Charge.
        int colsNum = c.getColumnCount();
        for (int i=0; i<colsNum; i++) {
            String colName = c.getColumnName(i);
            if ("charge_id_".equals(colName)) {
                charge.setChargeid(c.getInt(i));
            }
            else if ("value_".equals(colName)) {
                charge.setValue(c.getString(i));
            }
        }
        return charge;
    }
}
