/*
 * Stores trees of cities flat in one SQLite table and looks them up by parent id, by city id, by
 * exact name or by a set of partial names. insertManyCity writes each tree depth-first in one
 * transaction, each row keeping its parent_id_. Every lookup orders by id_, maps rows to City
 * objects through packageCity, and closes the database it opened from the shared DBHelper.
 */
package com.raltaro.fx.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raltaro.fx.domain.City;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市Dao类
 */
public class CityDao {

    public static final String TABLE_NAME = "t_city";        // 表名
    // CREATE TABLE
    public static final String CREATE_SQL = "CREATE TABLE "
            + TABLE_NAME
            + " (id_ integer primary key autoincrement, city_id_ integer, city_name_ text, parent_id_ integer);";
    public static final String DROP_SQL = "DROP TABLE " + TABLE_NAME + ";";        // DROP TABLE

    /**
     * 插入城市
     */
    private static void insert(SQLiteDatabase db, City city) {
        // A node's row is written before its children's, so parents always receive smaller id_
        // values and id_ order follows the depth-first walk. getNode() must return a list, not
        // null, for every node.
        ContentValues cvs = new ContentValues();
        cvs.put("city_id_", city.getCityID());
        cvs.put("city_name_", city.getCityName());
        cvs.put("parent_id_", city.getParentid());
        db.insert(TABLE_NAME, null, cvs);
        if (city.getNode().size() > 0) {
            for (City node : city.getNode()) {
                insert(db, node);
            }
        }
    }

    /**
     * 插入一堆城市
     */
    public static void insertManyCity(Context context, List<City> cityList) {
        DBHelper helper = DBHelper.getHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Either every city in every tree is stored or, if an insert throws, none are, because
        // endTransaction rolls back when setTransactionSuccessful was not reached.
        db.beginTransaction();
        try {
            for (City province : cityList) {
                insert(db, province);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * 查询总数
     */
    public static int selectCityNum(Context context) {
        DBHelper helper = DBHelper.getHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        // count(*) as the only column yields one row, so moveToFirst succeeds and the fallback 0
        // is reached only if no row comes back.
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
     * 通过城市父ID查询城市
     */
    public static List<City> selectCityByParentId(Context context, int parentId) {
        DBHelper helper = DBHelper.getHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        String[] columns = new String[]{"id_", "city_id_", "city_name_", "parent_id_"};
        String selection = "parent_id_ = ? ";
        // parentId is bound as text; integer affinity on parent_id_ makes the comparison numeric.
        String[] selectionArgs = new String[]{"" + parentId};
        String orderBy = "id_";
        Cursor c = db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, orderBy);
        List<City> cityList = new ArrayList<City>();
        if (c.moveToFirst()) {
            do {
                cityList.add(packageCity(c));
            }
            while (c.moveToNext());
        }
        c.close();
        db.close();
        return cityList;
    }

    /**
     * 通过ID查询城市 
     */
    public static City selectById(Context context, int cityId) {
        DBHelper helper = DBHelper.getHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        String[] columns = new String[]{"id_", "city_id_", "city_name_", "parent_id_"};
        String selection = "city_id_ = ? ";
        String[] selectionArgs = new String[]{"" + cityId};
        String orderBy = "id_";
        Cursor c = db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, orderBy);
        City city = null;
        // If city_id_ repeats, only the first match by id_ is returned; no match gives null.
        if (c.moveToFirst()) {
            city = packageCity(c);
        }
        c.close();
        db.close();
        return city;
    }

    /**
     * 通过name查询城市
     */
    public static City selectByName(Context context, String cityName) {
        DBHelper helper = DBHelper.getHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        String[] columns = new String[]{"id_", "city_id_", "city_name_", "parent_id_"};
        String selection = "city_name_ = ? ";
        // This is an exact, case-sensitive match on the stored name, so a name with extra
        // characters does not match, unlike the LIKE search in selectByNameArr.
        String[] selectionArgs = new String[]{cityName};
        String orderBy = "id_";
        Cursor c = db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, orderBy);
        City city = null;
        if (c.moveToFirst()) {
            city = packageCity(c);
        }
        c.close();
        db.close();
        return city;
    }

    /**
     * 通过城市数组查询城市(不包括省份)
     */
    public static List<City> selectByNameArr(Context context, String[] cityArr) {
        DBHelper helper = DBHelper.getHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        String[] columns = new String[]{"id_", "city_id_", "city_name_", "parent_id_"};
        // One LIKE term is built per name and the terms are joined by or inside parentheses, so
        // the parent filter appended afterwards applies to all of them. For {"A", "B"} the
        // selection becomes (city_name_ like ? or city_name_ like ? ) and parent_id_ != 0, with
        // the arguments "%A%" and "%B%".
        String selection = "(";
        String[] selectionArgs = new String[cityArr.length];
        for (int i = 0; i < cityArr.length; i++) {
            if (i > 0) {
                selection += " or ";
            }
            selection += "city_name_ like ? ";
            // Wrapping each name in % makes it a substring match, so any stored name containing
            // the given text matches. A % or _ inside the name also acts as a LIKE wildcard.
            selectionArgs[i] = "%" + cityArr[i] + "%";
        }
        // This condition drops every row whose parent_id_ is 0 from the result.
        selection += ") and parent_id_ != 0";
        String orderBy = "id_";
        Cursor c = db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, orderBy);
        List<City> cityList = new ArrayList<City>();
        if (c.moveToFirst()) {
            do {
                cityList.add(packageCity(c));
            }
            while (c.moveToNext());
        }
        c.close();
        db.close();
        return  cityList;
    }

    /**
     * 包装城市 
     */
    private static City packageCity(Cursor c) {
        City city = new City();
        int colsNum = c.getColumnCount();
        // Fields are filled by column name, so projection order does not matter.
        for (int i = 0; i < colsNum; i++) {
            String colName = c.getColumnName(i);
            if ("city_id_".equals(colName)) {
                city.setCityID(c.getInt(i));
            } else if ("city_name_".equals(colName)) {
                city.setCityName(c.getString(i));
            } else if ("parent_id_".equals(colName)) {
                city.setParentid(c.getInt(i));
            }
            else if ("id_".equals(colName)) {
                city.setId(c.getInt(i));
            }
        }
        return city;
    }
}
