/*
 * Writes a lawyer profile into t_lawyer, a flat table with one column per Lawyer getter.
 * insertLawyer opens a writable database, copies every field into ContentValues, inserts one row
 * and closes the database. No read, update or duplicate check exists here, so each call appends a
 * new row even for a lawyer already stored.
 */
package com.raltaro.fx.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.raltaro.fx.domain.Lawyer;

/**
 * 律师详细信息表操作
 */
public class LawyerDao {
    public static final String TABLE_NAME = "t_lawyer";
    /**
     * Every key put in insertLawyer must match a column declared here, including the spelling
     * adress_. The tab after practice_number_ is ordinary SQL whitespace, so the column is still
     * named practice_number_.
     */
    public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + "(" +
            "id_ integer primary key autoincrement, " +
            "member_id_ integer, " +
            "lawyer_id_ integer," +
            "lawyer_name_ text, " +
            "email_ text, " +
            "practice_number_\ttext, " +
            "practice_pic_ text," +
            "practice_time_ text, " +
            "sex_ integer, " +
            "phone_ text, " +
            "mobile_ text, " +
            "intro_ text, " +
            "city_id_ integer, " +
            "adress_ text, " +
            "is_vip_ integer, " +
            "authentication_ integer, " +
            "language_ text, " +
            "count_ integer, " +
            "dialect_ text, " +
            "charge_ integer, " +
            "last_name_ text, " +
            "is_pay_ integer, " +
            "domain_ text, " +
            "longitude_ double, " +
            "latitude_ double);";

    public static final String DROP_SQL = "DROP TABLE " + TABLE_NAME + ";";

    /**
     * Rows get a fresh autoincrement id_ on every call, so two calls with the same lawyer_id_
     * leave two rows.
     */
    public static void insertLawyer(Context context, Lawyer lawyer) {
        SQLiteDatabase db = DBHelper.getHelper(context).getWritableDatabase();
        ContentValues cvs = new ContentValues();
        cvs.put("member_id_", lawyer.getMemberId());
        cvs.put("lawyer_id_", lawyer.getLawyerId());
        cvs.put("lawyer_name_", lawyer.getLawyerName());
        cvs.put("email_", lawyer.getEmail());
        cvs.put("practice_number_", lawyer.getPracticeNumber());
        cvs.put("practice_pic_", lawyer.getPracticePic());
        cvs.put("practice_time_", lawyer.getPracticeTime());
        cvs.put("sex_", lawyer.getSex());
        cvs.put("phone_", lawyer.getPhone());
        cvs.put("mobile_", lawyer.getMobile());
        cvs.put("intro_", lawyer.getIntro());
        cvs.put("city_id_", lawyer.getCityId());
        cvs.put("adress_", lawyer.getAdress());
        cvs.put("is_vip_", lawyer.getIsVip());
        cvs.put("authentication_", lawyer.getAuthentication());
        cvs.put("language_", lawyer.getLanguage());
        cvs.put("count_", lawyer.getCount());
        cvs.put("dialect_", lawyer.getDialect());
        cvs.put("charge_", lawyer.getCharge());
        cvs.put("last_name_", lawyer.getLastName());
        cvs.put("is_pay_", lawyer.getIsPay());
        cvs.put("domain_", lawyer.getDomain());
        // longitude_ and latitude_ are declared double, so the values keep their fractional part.
        cvs.put("longitude_", lawyer.getLongitude());
        cvs.put("latitude_", lawyer.getLatitude());
        db.insert(TABLE_NAME, null, cvs);
        // The handle is closed right after the single insert, so each call opens its own
        // connection.
        db.close();
    }
}
