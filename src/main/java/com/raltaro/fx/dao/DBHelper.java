/*
 * Owns the single SQLiteOpenHelper for the app database, which every Dao obtains through
 * getHelper. It lists each Dao's CREATE_SQL and DROP_SQL, so the same set of tables is created on
 * first open and can be dropped and recreated by resetDB.
 */
package com.raltaro.fx.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raltaro.fx.domain.ShareUrlDao;

public class DBHelper extends SQLiteOpenHelper {

	public static final int VERSION = 1;				// 版本号
	public static final String DB_NAME = "faxun.db";	// 数据库名字
	/**
	 * Set by the first getHelper or initDB call and read directly by resetDB and closeDB, so one
	 * of those calls must have run first.
	 */
	private static DBHelper dbHelper = null;			// DBHelper实例
	
	private DBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	/**
	 * Only the first call's context is used; later calls return the same helper whatever context
	 * they pass.
	 */
	public static DBHelper getHelper(Context context) {
		if (dbHelper == null) {
			dbHelper = new DBHelper(context, DB_NAME, null, VERSION);
		}
		return dbHelper;
	}
	
	/**
	 * 在指定DB上创建所有表 
	 */
	private void createAllDB() {
		// Runs the same statements in the same order as onCreate; a new table must be added here,
		// in onCreate and in dropAllDB.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL(CityDao.CREATE_SQL);
		db.execSQL(SpecialtyDao.CREATE_SQL);
		db.execSQL(LawyerDao.CREATE_SQL);				// 创建律师表
		db.execSQL(DocumentCategoryDao.CREATE_SQL);		// 创建法律文书表
		db.execSQL(WorkYearDao.CREATE_SQL);				// 创建执业年限表
		db.execSQL(LanguageDao.CREATE_SQL);				// 创建语言表
		db.execSQL(DialectDao.CREATE_SQL);				// 创建方言表
		db.execSQL(ChargeDao.CREATE_SQL);               // 创建收费表
		db.execSQL(UserSettingDao.CREATE_SQL);				// 创建设置表
		db.execSQL(MemberDao.CREATE_SQL);				// 创建会员表
		db.execSQL(CauseDao.CREATE_SQL);				// 创建案由表
		db.execSQL(ShareUrlDao.CREATE_SQL);                // 创建分享表
	}
	
	/**
	 * 在指定的DB上，移除所有
	 */
	private void dropAllDB() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// DROP TABLE has no IF EXISTS, so every listed table must exist; otherwise the statement
		// throws and the later drops are not run.
		db.execSQL(CityDao.DROP_SQL);
		db.execSQL(SpecialtyDao.DROP_SQL);
		db.execSQL(LawyerDao.DROP_SQL);
		db.execSQL(DocumentCategoryDao.DROP_SQL);
		db.execSQL(WorkYearDao.DROP_SQL);
		db.execSQL(LanguageDao.DROP_SQL);
		db.execSQL(DialectDao.DROP_SQL);
		db.execSQL(ChargeDao.DROP_SQL);
		db.execSQL(UserSettingDao.DROP_SQL);
		db.execSQL(MemberDao.DROP_SQL);
		db.execSQL(CauseDao.DROP_SQL);
		db.execSQL(ShareUrlDao.DROP_SQL);
	}
	
	/**
	 * 初使化DB
	 */
	public static DBHelper initDB(Context context) {
		dbHelper = DBHelper.getHelper(context);
		// Opening a writable database here makes SQLiteOpenHelper run onCreate now when the file
		// is new, rather than on the first Dao query.
		dbHelper.getWritableDatabase();
		return dbHelper;
	}
	
	/**
	 * 重置DB，Reset DB
	 */
	public static void resetDB() {
		// Drops come first because CREATE TABLE fails on a table that already exists; all stored
		// rows are lost.
		dbHelper.dropAllDB();
		dbHelper.createAllDB();
	}
	
	/**
	 * 关闭DB
	 */
	public static void closeDB() {
		dbHelper.close();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CityDao.CREATE_SQL);
		db.execSQL(SpecialtyDao.CREATE_SQL);
		db.execSQL(LawyerDao.CREATE_SQL);				// 创建律师表
		db.execSQL(DocumentCategoryDao.CREATE_SQL);		// 创建法律文书表
		db.execSQL(WorkYearDao.CREATE_SQL);				// 创建执业年限表
		db.execSQL(LanguageDao.CREATE_SQL);				// 创建语言表
		db.execSQL(DialectDao.CREATE_SQL);				// 创建方言表
		db.execSQL(ChargeDao.CREATE_SQL);               // 创建收费表
		db.execSQL(UserSettingDao.CREATE_SQL);				// 创建设置表
		db.execSQL(MemberDao.CREATE_SQL);				// 创建会员表
		db.execSQL(CauseDao.CREATE_SQL);				// 创建案由表
		db.execSQL(ShareUrlDao.CREATE_SQL);                // 创建分享表
	}

	/**
	 * SQLiteOpenHelper calls this only when VERSION exceeds the stored version. With no statements
	 * here, raising VERSION leaves existing tables unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
