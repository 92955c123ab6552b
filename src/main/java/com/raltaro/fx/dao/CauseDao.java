/*
 * Stores trees of Cause records flat in one SQLite table and reads them back one level, or one
 * cause, at a time. insertManyCause writes each tree depth-first in a single transaction, storing
 * every node as a row that keeps its parent_id_. The selects query by parent_id_ or cause_id_ and
 * build each Cause through packageCause. Every public method closes the database it took from the
 * shared DBHelper before returning.
 */
package com.raltaro.fx.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raltaro.fx.domain.Cause;

import java.util.ArrayList;
import java.util.List;

/**
 * 案由Dao类
 */
public class CauseDao {

	/**
	 * DBHelper creates and drops this table from CREATE_SQL and DROP_SQL, so a column change here
	 * must also be made in insert and packageCause.
	 */
	public static final String TABLE_NAME = "t_cause";		// 表名
	// CREATE TABLE
	public static final String CREATE_SQL = "CREATE TABLE "
			+ TABLE_NAME
			+ " (id_ integer primary key autoincrement, cause_id_ integer, cause_name_ text, parent_id_ integer);";
	public static final String DROP_SQL = "DROP TABLE " + TABLE_NAME + ";";		// DROP TABLE
	
	
	/**
	 * 插入案由（含子节点）
	 */
	private static void insert(SQLiteDatabase db, Cause cause) {
		// The node's own row is written before its children are visited, so a parent always gets a
		// smaller autoincrement id_ than its descendants, and ordering by id_ follows this
		// depth-first walk. getNode() must return a list, not null, even for a leaf.
		ContentValues cvs = new ContentValues();
		cvs.put("cause_id_", cause.getCauseId());
		cvs.put("cause_name_", cause.getName());
		cvs.put("parent_id_", cause.getParentid());
		db.insert(TABLE_NAME, null, cvs);
		if (cause.getNode().size() > 0) {
			for (Cause node:cause.getNode()) {
				insert(db, node);
			}
		}
	}
	
	/**
	 * 插入一堆案由
	 */
	public static void insertManyCause(Context context, List<Cause> causeList) {
		DBHelper helper = DBHelper.getHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		// All trees are written in one transaction. If any insert throws, setTransactionSuccessful
		// is skipped and endTransaction rolls every row back.
		db.beginTransaction();
		try {
			for (Cause cause:causeList) {
				insert(db, cause);
			}
			db.setTransactionSuccessful();
		}
		finally {
			db.endTransaction();
			db.close();
		}
	}
	
	/**
	 * 查询总数
	 */
	public static int selectCauseNum(Context context) {
		DBHelper helper = DBHelper.getHelper(context);
		SQLiteDatabase db = helper.getReadableDatabase();
		// With count(*) as the only projected column, the query returns exactly one row even for
		// an empty table, so the trailing return 0 is only a fallback.
		String sql = "count(*)";
		String[] sqlSelect = new String[]{sql};
		Cursor c = db.query(TABLE_NAME, sqlSelect, null, null, null, null, null);
		if (c.moveToFirst()) {
			int ret = c.getInt(0);
			c.close();
			db.close();
			return ret;
		}
		c.close();
		db.close();
		return 0;
	}
	
	/**
	 * 通过父ID查询案由
	 */
	public static List<Cause> selectCauseByParentId(Context context, int parentId) {
		DBHelper helper = DBHelper.getHelper(context);
		SQLiteDatabase db = helper.getReadableDatabase();
		String[] columns = new String[]{"id_", "cause_id_", "cause_name_", "parent_id_"};
		String selection = "parent_id_ = ? ";
		// The int is bound as text; integer affinity on parent_id_ makes SQLite compare it as a
		// number, so 5 is sent as "5" and still matches.
		String[] selectionArgs = new String[]{"" + parentId};
		String orderBy = "id_";
		Cursor c = db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, orderBy);
		List<Cause> causeList = new ArrayList<Cause>();
		if (c.moveToFirst()) {
			do {
				causeList.add(packageCause(c));
			}
			while (c.moveToNext());
		}
		c.close();
		db.close();
		return causeList;
	}
	
	/**
	 * 通过案由ID查询案由
	 */
	public static Cause selectById(Context context, int causeId) {
		DBHelper helper = DBHelper.getHelper(context);
		SQLiteDatabase db = helper.getReadableDatabase();
		String[] columns = new String[]{"id_", "cause_id_", "cause_name_", "parent_id_"};
		String selection = "cause_id_ = ? ";
		String[] selectionArgs = new String[]{"" + causeId};
		String orderBy = "id_";
		Cursor c = db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, orderBy);
		Cause cause = null;
		// If cause_id_ repeats, only the first match by id_ is returned; no match returns null.
		if (c.moveToFirst()) {
			cause = packageCause(c);
		}
		c.close();
		db.close();
		return cause;
	}
	
	/**
	 * 包装案由
	 */
	private static Cause packageCause(Cursor c) {
		Cause cause = new Cause();
		// Fields are set by column name, not position, so projection order does not matter and a
		// column left out of the query leaves that field at its Cause default.
		int colsNum = c.getColumnCount();
		for (int i=0; i<colsNum; i++) {
			String colName = c.getColumnName(i);
			if ("cause_id_".equals(colName)) {
				cause.setCauseId(c.getInt(i));
			}
			else if ("cause_name_".equals(colName)) {
				cause.setName(c.getString(i));
			}
			else if ("parent_id_".equals(colName)) {
				cause.setParentid(c.getInt(i));
			}
			else if ("id_".equals(colName)) {
                cause.setId(c.getInt(i));
            }
		}
		return cause;
	}
}
