/*
 * Keeps one city choice per member in t_setting. saveSetting upserts: hasSetting reuses getSetting
 * to see whether the member has a row, then updateSetting rewrites city_id_ or insertSetting adds
 * a row. Reads go through packageSetting, which turns the stored city_id_ into a city by calling
 * CityDao.selectById, so each loaded setting costs one more lookup. Each method opens and closes
 * its own database handle.
 */
package com.raltaro.fx.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raltaro.fx.domain.UserSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户参数配置表操作
 */
public class UserSettingDao {
    public static final String TABLE_NAME = "t_setting";
    /**
     * member_id_ has no unique constraint; one row per member holds only because saveSetting
     * updates a member it already finds.
     */
    public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " (" +
            "id_ integer primary key autoincrement, " +
            "city_id_ integer, " +
            "member_id_ integer);";
    public static final String DROP_SQL = "DROP TABLE " + TABLE_NAME + ";";

    public static UserSetting getSetting(Context context, int memberId) {
        UserSetting setting = null;
        SQLiteDatabase db = DBHelper.getHelper(context).getReadableDatabase();
        String[] columns = new String[] {
                "id_", "city_id_", "member_id_"
        };
        String[] selectionArgs = new String[] {
                memberId + ""
        };
        // Ascending id_ picks the oldest row if a member has several; null when the member has
        // none.
        Cursor c = db.query(TABLE_NAME, columns, "member_id_ = ? ", selectionArgs, null,
                null, "id_");
        if (c.moveToFirst()) {
            setting = packageSetting(context, c);
        }
        c.close();
        db.close();
        return setting;
    }

    public static List<UserSetting> getAllSettings(Context context) {
        List<UserSetting> settingList = new ArrayList<UserSetting>();
        SQLiteDatabase db = DBHelper.getHelper(context).getReadableDatabase();
        String[] columns = new String[] {
                "id_", "city_id_", "member_id_"
        };
        Cursor c = db.query(TABLE_NAME, columns, null,
                null, null, null, "id_");
        // No rows gives an empty list; each row triggers its own city lookup in packageSetting.
        if (c.moveToFirst()) {
            do {
                settingList.add(packageSetting(context, c));
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return settingList;
    }

    /**
     * 保存用户参数配置
     * 
     * @param context
     * @param setting
     */
    public static void saveSetting(Context context, UserSetting setting) {
        if (hasSetting(context, setting.getMemberId())) {
            updateSetting(context, setting);
        } else {
            insertSetting(context, setting);
        }
    }

    public static boolean hasSetting(Context context, int memberId) {
        // Builds a full setting, city lookup included, just to test for a row.
        return null != getSetting(context, memberId);
    }

    private static void insertSetting(Context context, UserSetting setting) {
        SQLiteDatabase db = DBHelper.getHelper(context).getWritableDatabase();
        ContentValues cvs = new ContentValues();
        // getCity() is dereferenced directly, so a setting without a city throws before anything
        // is written.
        cvs.put("city_id_", setting.getCity().getCityID());
        cvs.put("member_id_", setting.getMemberId());
        db.insert(TABLE_NAME, null, cvs);
        db.close();
    }

    private static void updateSetting(Context context, UserSetting setting) {
        SQLiteDatabase db = DBHelper.getHelper(context).getWritableDatabase();
        ContentValues cvs = new ContentValues();
        cvs.put("city_id_", setting.getCity().getCityID());
        String[] whereArgs = new String[] {
                setting.getMemberId() + ""
        };
        // Only city_id_ changes, on every row with this member_id_; the member id itself stays
        // put.
        db.update(TABLE_NAME, cvs, "member_id_ = ?", whereArgs);
        db.close();
    }

    private static UserSetting packageSetting(Context context, Cursor c) {
        UserSetting setting = new UserSetting();
        int colsNum = c.getColumnCount();
        for (int i = 0; i < colsNum; i++) {
            String colName = c.getColumnName(i);
            if ("city_id_".equals(colName)) {
                // The city stored on the setting is whatever CityDao.selectById returns for the
                // saved id, looked up while this cursor is still open. id_ is read but never
                // copied.
                setting.setCity(CityDao.selectById(context, c.getInt(i)));
            } else if ("member_id_".equals(colName)) {
                setting.setMemberId(c.getInt(i));
            }
        }
        return setting;
    }

}
