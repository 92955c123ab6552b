/*
 * Stores the specialty tree in t_specialty as flat rows linked by parent_id_ and reads one level
 * of it back. insertManySpecialty walks each root and, through the recursive insert, every
 * descendant in one transaction. selectSpecialtyByParentId lists the direct children of a parent,
 * and selectSpecialtyById finds one node by specialty_id_, both through packageSpecialty.
 * selectSpecialtyNum counts all stored nodes.
 */
package com.raltaro.fx.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raltaro.fx.domain.Specialty;

import java.util.ArrayList;
import java.util.List;

/**
 * 擅长类型操作类
 */
public class SpecialtyDao {
    public static final String TABLE_NAME = "t_specialty";
    public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + "("
            + "id_ integer primary key autoincrement, "
            + "specialty_id_ integer, "
            + "specialty_name_ text, "
            + "parent_id_ integer);";

    public static final String DROP_SQL = "DROP TABLE " + TABLE_NAME + ";";

    /**
     * 插入擅长类型,并递归插入其子节点
     */
    private static void insert(SQLiteDatabase db, Specialty specialty) {
        ContentValues cvs = new ContentValues();
        cvs.put("specialty_id_", specialty.getSpecialtyid());
        cvs.put("specialty_name_", specialty.getSpecialtyname());
        cvs.put("parent_id_", specialty.getParentid());
        // A parent is written before its children, depth first: a root A with children B and C,
        // where B has child D, is stored as A, B, D, C.
        db.insert(TABLE_NAME, null, cvs);
        // getNode() is read without a null check, so every node needs a list; an empty one ends
        // the recursion.
        if (specialty.getNode().size() > 0) {
            for (Specialty mSpecialty : specialty.getNode()) {
                insert(db, mSpecialty);
            }
        }
    }

    public static void insertManySpecialty(Context context, List<Specialty> specialtyList) {
        SQLiteDatabase db = DBHelper.getHelper(context).getWritableDatabase();
        // The transaction spans every root and all descendants, so a failure anywhere leaves none
        // of the tree stored.
        db.beginTransaction();
        try {
            for (Specialty specialty : specialtyList) {
                insert(db, specialty);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    public static int selectSpecialtyNum(Context context) {
        SQLiteDatabase db = DBHelper.getHelper(context).getReadableDatabase();
        String[] columns = new String[] {
                "count(*)"
        };
        Cursor c = db.query(TABLE_NAME, columns, null, null, null, null, null);
        // count(*) returns one row, and each node of the tree was counted as its own row.
        int num = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return num;
    }

    /**
     * catorId is compared with parent_id_, so only direct children come back, not grandchildren,
     * ordered by id_ and therefore in insertion order. No match gives an empty list.
     */
    public static List<Specialty> selectSpecialtyByParentId(Context context, int catorId) {

        SQLiteDatabase db = DBHelper.getHelper(context).getReadableDatabase();
        String[] columns = new String[] {
                "id_", "specialty_id_", "specialty_name_", "parent_id_"
        };
        String[] selectionArgs = new String[] {
                catorId + ""
        };
        Cursor c = db.query(TABLE_NAME, columns, "parent_id_ = ? ", selectionArgs, null, null, "id_");
        List<Specialty> specialtyList = new ArrayList<Specialty>();
        if (c.moveToFirst()) {
            do {
                specialtyList.add(packageSpecialty(c));
            } while (c.moveToNext());
        }
        c.close();
        return specialtyList;
    }

    /**
     * Copies each column into a new Specialty by name, so the result depends on which columns the
     * caller's projection holds.
     */
    private static Specialty packageSpecialty(Cursor c) {
        Specialty specialty = new Specialty();
        int colsNum = c.getColumnCount();
        for (int i = 0; i < colsNum; i++) {
            String colName = c.getColumnName(i);
            if ("specialty_id_".equals(colName)) {
                specialty.setSpecialtyid(c.getInt(i));
            } else if ("specialty_name_".equals(colName)) {
                specialty.setSpecialtyname(c.getString(i));
            } else if ("parent_id_".equals(colName)) {
                specialty.setParentid(c.getInt(i));
            } else if ("id_".equals(colName)) {
                specialty.setParentid(c.getInt(i));
            }
        }
        return specialty;
    }

    /**
     * Ordered by id_, so if the same specialty_id_ was stored twice the earliest row wins; null
     * when none match.
     */
    public static Specialty selectSpecialtyById(Context context, int spid) {
        SQLiteDatabase db = DBHelper.getHelper(context).getReadableDatabase();
        String[] columns = new String[] {
                "id_", "specialty_id_", "specialty_name_", "parent_id_"
        };
        String[] selectionArgs = new String[] {
                spid + ""
        };
        Cursor c = db
                .query(TABLE_NAME, columns, "specialty_id_ = ? ", selectionArgs, null, null, "id_");
        Specialty specialty = c.moveToFirst() ? packageSpecialty(c) : null;
        c.close();
        return specialty;
    }
}
