/*
 * Stores trees of document categories flat in one SQLite table and reads entries back by category
 * id or by parent id. insertManyDocumentCategory walks each tree depth-first in one transaction,
 * storing every node with its parent_id_. Both selects project id_, document_category_id_ and
 * name_, order by id_, and build each DocumentCategory through packageDocumentCategory.
 */
package com.raltaro.fx.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raltaro.fx.domain.DocumentCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * 文书Dao
 */
public class DocumentCategoryDao {

    public static final String TABLE_NAME = "t_document_category";        // 表名
    // CREATE TABLE
    public static final String CREATE_SQL = "CREATE TABLE "
            + TABLE_NAME
            + "(id_ integer primary key autoincrement, document_category_id_ integer, name_ text, parent_id_ integer);";
    public static final String DROP_SQL = "DROP TABLE " + TABLE_NAME + ";";        // DROP TABLE

    /**
     * 插入文书分类（含子节点）
     */
    private static void insert(SQLiteDatabase db, DocumentCategory docCategory) {
        // The node is inserted before its children, so parent rows get smaller id_ values and a
        // by-parent query ordered by id_ lists siblings in their original list order. getNode()
        // must not return null.
        ContentValues cvs = new ContentValues();
        cvs.put("document_category_id_", docCategory.getDocumentCategoryID());
        cvs.put("name_", docCategory.getName());
        cvs.put("parent_id_", docCategory.getParentid());
        db.insert(TABLE_NAME, null, cvs);
        if (docCategory.getNode().size() > 0) {
            for (DocumentCategory node : docCategory.getNode()) {
                insert(db, node);
            }
        }
    }

    /**
     * 插入一堆文书分类
     */
    public static void insertManyDocumentCategory(Context context, List<DocumentCategory> docCategoryList) {
        DBHelper helper = DBHelper.getHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        // All trees share one transaction, so an exception from any insert rolls back every row.
        db.beginTransaction();
        try {
            for (DocumentCategory docCategory : docCategoryList) {
                insert(db, docCategory);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * 查询文书总数
     */
    public static int selectTotalNum(Context context) {
        DBHelper helper = DBHelper.getHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        // count(*) as the only projected column always produces one row, which holds 0 when the
        // table is empty.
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
     * 查询文书
     */
    public static List<DocumentCategory> selectDocumentCategoryById(Context context, int id) {
        DBHelper helper = DBHelper.getHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        String[] columns = new String[]{"id_", "document_category_id_", "name_"};
        // This matches document_category_id_ rather than the row's id_ and returns every row with
        // that value, so the list may hold several entries or none.
        String selection = "document_category_id_ = ? ";
        // The int is bound as text; integer affinity on the column makes SQLite compare it as a
        // number.
        String[] selectionArgs = new String[]{"" + id};
        String orderBy = "id_";
        Cursor c = db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, orderBy);
        List<DocumentCategory> documentCategoryList = new ArrayList<DocumentCategory>();
        if (c.moveToFirst()) {
            do {
                documentCategoryList.add(packageDocumentCategory(c));
            }
            while (c.moveToNext());
        }
        c.close();
        return documentCategoryList;
    }

    /**
     * 查询文书
     */
    public static List<DocumentCategory> selectByParentId(Context context, int parentId) {
        DBHelper helper = DBHelper.getHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        // parent_id_ is used in the filter but is absent from this projection, so
        // packageDocumentCategory has no parent id to copy onto the returned objects.
        String[] columns = new String[]{"id_", "document_category_id_", "name_"};
        String selection = "parent_id_ = ? ";
        String[] selectionArgs = new String[]{"" + parentId};
        // Ordering by id_ gives the children in the order they were inserted.
        String orderBy = "id_";
        Cursor c = db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, orderBy);
        List<DocumentCategory> documentCategoryList = new ArrayList<DocumentCategory>();
        if (c.moveToFirst()) {
            do {
                documentCategoryList.add(packageDocumentCategory(c));
            }
            while (c.moveToNext());
        }
        c.close();
        return documentCategoryList;
    }

    /**
     * 包装DocumentCategory
     */
    private static DocumentCategory packageDocumentCategory(Cursor c) {
        DocumentCategory documentCategory = new DocumentCategory();
        // Columns are matched by name, so projection order does not matter; only
        // document_category_id_ and name_ set fields on the result.
        int colsNum = c.getColumnCount();
        for (int i = 0; i < colsNum; i++) {
            String colName = c.getColumnName(i);
            if ("document_category_id_".equals(colName)) {
                documentCategory.setDocumentCategoryID(c.getInt(i));
            } else if ("name_".equals(colName)) {
                documentCategory.setName(c.getString(i));
            }
            else if ("id_".equals(colName)) {
            }
        }
        return documentCategory;
    }
}
