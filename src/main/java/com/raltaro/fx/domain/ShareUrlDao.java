/*
 * Stores ShareUrl rows in the SQLite table t_share through DBHelper: a bulk insert inside one
 * transaction, a row count, and a lookup that builds a ShareUrl from the first matching row. Each
 * public method gets its own database handle and closes it before returning. CREATE_SQL and
 * DROP_SQL hold the table's schema statements.
 */
package com.raltaro.fx.domain;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raltaro.fx.dao.DBHelper;

import java.util.List;

public class ShareUrlDao {

	public static final String TABLE_NAME="t_share";
	
	public static final String CREATE_SQL = "CREATE TABLE "+TABLE_NAME+" ("
												  + "id_ integer primary key autoincrement, "
												  + "share_type_ integer, "
												  + "content_ text, "
												  + "url_ text);";
	
	public static final String DROP_SQL="DROP TABLE "+TABLE_NAME+";";
			
	/**
	 * Works on a database the caller has already opened and leaves the transaction and closing to
	 * that caller.
	 */
	private static void insert(SQLiteDatabase db, ShareUrl domain){
		
		ContentValues cvs = new ContentValues();
		cvs.put("share_type_", domain.getSharetype());
		cvs.put("content_", domain.getContent());
		cvs.put("url_",domain.getUrl());

		db.insert(TABLE_NAME, null, cvs);
	}
	
	public static void saveMany(Context context, List<ShareUrl> list){

		SQLiteDatabase db = DBHelper.getHelper(context).getWritableDatabase();
		
		// The loop runs inside one transaction: if anything in it throws, setTransactionSuccessful
		// is skipped and endTransaction rolls back every row of the batch.
		db.beginTransaction();
		try
		{

			for (ShareUrl domain: list) {
				insert(db, domain);
		    }

			db.setTransactionSuccessful();
		} 
		finally
		{
			db.endTransaction();
			db.close();
		}
	}
	
	/**
	 * 获得总数
	 * @param context
	 * @return
	 */
	public static int selectTotalNum(Context context){
		
		int num = 0;
		
		SQLiteDatabase db = DBHelper.getHelper(context).getReadableDatabase(); 

		// count(*) yields a single row; the starting value of 0 is kept only if the cursor has no
		// row.
		String[] cols = new String[]{"count(*)"};
		
        Cursor c = db.query(TABLE_NAME, cols ,null, null, null, null, null);
        
        if (c.moveToFirst()) {
           num = c.getInt(0);
        }
		c.close();
		db.close();

		return num;
    }
	
	public static ShareUrl selectById(Context context, int id){
		
		SQLiteDatabase db = DBHelper.getHelper(context).getReadableDatabase(); 
		
		String[] selectedCols = new String[]{"id_", "share_type_", "content_", "url_"};

		// The argument is matched against share_type_; ordering by id_ makes the row with the
		// lowest id_ win, and no match returns null.
		String selection="share_type_ = ? ";

		String[] selectionArgs = new String[]{""+id};

        Cursor c = db.query(TABLE_NAME, selectedCols, selection, selectionArgs, null, null, "id_");
        
        ShareUrl domain = null;
       
		if (c.moveToFirst()) {
			domain = packageUrl(c);
		}
		
		c.close();
		db.close();
		
		return domain;
    }
	
	private static ShareUrl packageUrl(Cursor c){
		
		ShareUrl domain = new ShareUrl();
		
		// Columns are matched by name, so their order in the query does not matter; names other
		// than the three listed are skipped.
		int cols_len = c.getColumnCount();
		
		String cols = null;
		for( int i = 0; i < cols_len; i++ )
		{
			cols = c.getColumnName(i);
			
			if( "share_type_".equals(cols) ){
				domain.setSharetype(c.getInt(i));
			}else if( "content_".equals(cols) ){
				domain.setContent(c.getString(i));
			}else if( "url_".equals(cols) ){
				domain.setUrl(c.getString(i));
			}
		}
		
		return domain;
	}
}
