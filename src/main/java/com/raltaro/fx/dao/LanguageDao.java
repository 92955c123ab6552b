/*
 * Stores and reads work-year lookup rows in t_language's sibling pattern? No: stores and reads
 * language lookup rows in t_language, each pairing a numeric language_id_ with a text value_.
 * insertMany writes a whole list inside one transaction, countTotalNum reports how many rows are
 * stored, and selectAll returns every row as Language objects built by packageLanguage. CREATE_SQL
 * and DROP_SQL are public so table setup can run them from outside this class.
 */
package com.raltaro.fx.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raltaro.fx.domain.Language;

import java.util.ArrayList;
import java.util.List;

/**
 * 語言元数据表操作
 */
public class LanguageDao {
    public static final String TABLE_NAME = "t_language";
    /**
     * id_ is the only key; language_id_ has no unique constraint, so loading the same list twice
     * stores every entry twice.
     */
    public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " (" +
            "id_ integer primary key autoincrement, " +
            "language_id_ integer, " +
            "value_ text);";

    public static final String DROP_SQL = "DROP TABLE " + TABLE_NAME + ";";

    /**
     * Works on a database the caller has already opened and does not open, close or begin a
     * transaction itself, so it relies on insertMany for all three.
     */
    private static void insert(SQLiteDatabase db, Language language) {
        ContentValues cvs = new ContentValues();
        cvs.put("language_id_", language.getLanguageid());
        cvs.put("value_", language.getValue());
        db.insert(TABLE_NAME, null, cvs);
    }

    public static void insertMany(Context context, List<Language> languageList) {
        SQLiteDatabase db = DBHelper.getHelper(context).getWritableDatabase();
        // One transaction covers the whole list: if any insert throws, endTransaction runs without
        // setTransactionSuccessful and none of the rows are kept. An empty list commits nothing.
        db.beginTransaction();
        try {
            for (Language language : languageList) {
                insert(db, language);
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
        // count(*) always yields exactly one row, so the moveToFirst guard only falls back to 0 if
        // no row comes back at all.
        int num = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return num;
    }

    public static List<Language> selectAll(Context context) {

        SQLiteDatabase db = DBHelper.getHelper(context).getReadableDatabase();
        String[] columns = new String[] {
                "id_", "language_id_", "value_"
        };
        // Sorting by id_ returns rows in the order insertMany wrote them.
        Cursor c = db.query(TABLE_NAME, columns, null, null, null, null, "id_");
        List<Language> languageList = new ArrayList<Language>();
        // An empty table gives an empty list, never null.
        if (c.moveToFirst()) {
            do {
                languageList.add(packageLanguage(c));
            } while (c.moveToNext());
        }
        c.close();
        return languageList;
    }

    /**
     * Matches columns by name rather than position, so it works with any projection; id_ is
     * fetched by selectAll but not copied, and other names are ignored.
     */
    private static Language packageLanguage(Cursor c) {
        Language language = new Language();
        int colsNum = c.getColumnCount();
        for (int i = 0; i < colsNum; i++) {
            String colName = c.getColumnName(i);
            if ("language_id_".equals(colName)) {
                language.setLanguageid(c.getInt(i));
            } else if ("value_".equals(colName)) {
                language.setValue(c.getString(i));
            }
        }
        return language;
    }
}
