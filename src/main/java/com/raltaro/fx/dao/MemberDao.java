/*
 * Keeps locally saved member login records in t_member and reads them back. saveMember is the
 * upsert entry: hasMember checks for a row with the member id, then updateMember patches that row
 * or insertMember adds one. getLastAutoLoginMember picks the newest row flagged auto_login_ = 1,
 * and getMember the oldest row for a given id; both, like hasMember, turn a cursor row into a
 * Member with packageMember, which copies fields by column name. Every method opens its own
 * database handle and closes it before returning.
 */
package com.raltaro.fx.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raltaro.fx.domain.Member;
import com.raltaro.fx.utils.Utils;

/**
 * 会员注册信息表操作类
 */
public class MemberDao {
    public static final String TABLE_NAME = "t_member";
    /**
     * member_id_ has no unique constraint; saveMember keeps one row per member by routing known
     * ids to an update, but the public insertMember can still add duplicates directly.
     */
    public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + "("
            + "id_ integer primary key autoincrement, "
            + "member_id_ integer,"
            + "account_ text, "
            + "password_ text, "
            + "email_ text, "
            + "ip_address_ text, "
            + "integral_ integer, "
            + "category_ integer, "
            + "datetime_ text, "
            + "stauts_ integer, "
            + "auto_login_ integer, "
            + "lawyer_id_ integer, "
            + "lawyer_name_ text);";

    public static final String DROP_SQL = "DROP TABLE " + TABLE_NAME + ";";

    public static void saveMember(Context context, Member member) {
        // The existence check and the write run on separate database sessions, not one
        // transaction.
        if (hasMember(context, member.getMemberID())) {
            updateMember(context, member);
        } else {
            insertMember(context, member);
        }
    }

    /**
     * Only account_ and password_ are fetched because only whether a row exists matters; the
     * partly filled Member is thrown away and its non-null state is the answer.
     */
    private static boolean hasMember(Context context, int memberId) {
        SQLiteDatabase db = DBHelper.getHelper(context).getReadableDatabase();
        Member member = null;
        String[] columns = new String[] {
                "account_", "password_"
        };
        Cursor c = db.query(TABLE_NAME, columns, "member_id_ = ?", new String[] {
                memberId + ""
        }, null, null, "id_ desc");
        if (c.moveToFirst()) {
            member = packageMember(c);
        }
        c.close();
        db.close();
        return null != member;
    }

    /**
     * 更新已存在会员的信息,空白的账号、密码、邮箱和律师名不覆盖原值
     */
    private static void updateMember(Context context, Member member) {
        SQLiteDatabase db = DBHelper.getHelper(context).getWritableDatabase();
        ContentValues cvs = new ContentValues();
        // member_id_ is rewritten with the same value it is matched on, so the row key never
        // changes.
        cvs.put("member_id_", member.getMemberID());
        if (!Utils.isBlank(member.getAccount())) {
            cvs.put("account_", member.getAccount());
        }
        if (!Utils.isBlank(member.getPassword())) {
            cvs.put("password_", member.getPassword());
        }
        if (!Utils.isBlank(member.getEmail())) {
            cvs.put("email_", member.getEmail());
        }
        if (!Utils.isBlank(member.getLawyerName())) {
            cvs.put("lawyer_name_", member.getLawyerName());
        }
        // auto_login_ is always written, even when it is 0, so saving can turn automatic login
        // off.
        cvs.put("auto_login_", member.getAutoLogin());
        // Every row with this member_id_ is updated. Columns not put above, such as ip_address_,
        // integral_, category_, datetime_, stauts_ and lawyer_id_, keep their stored values.
        db.update(TABLE_NAME, cvs, "member_id_ = ?", new String[] {
                member.getMemberID() + ""
        });
        db.close();
    }

    /**
     * Unlike updateMember, every column is written as given, blank or null values included.
     */
    public static void insertMember(Context context, Member member) {
        SQLiteDatabase db = DBHelper.getHelper(context).getWritableDatabase();
        ContentValues cvs = new ContentValues();
        cvs.put("member_id_", member.getMemberID());
        cvs.put("account_", member.getAccount());
        cvs.put("password_", member.getPassword());
        cvs.put("email_", member.getEmail());
        cvs.put("ip_address_", member.getiPAddress());
        cvs.put("datetime_", member.getDatetime());
        cvs.put("stauts_", member.getStauts());
        cvs.put("category_", member.getCategory());
        cvs.put("integral_", member.getIntegral());
        cvs.put("auto_login_", member.getAutoLogin());
        cvs.put("lawyer_id_", member.getLawyerId());
        cvs.put("lawyer_name_", member.getLawyerName());
        db.insert(TABLE_NAME, null, cvs);
        db.close();
    }

    public static Member getLastAutoLoginMember(Context context) {
        SQLiteDatabase db = DBHelper.getHelper(context).getReadableDatabase();
        String[] columns = new String[] {
                "id_", "member_id_", "account_", "password_", "email_", "ip_address_", "integral_",
                "category_", "datetime_", "stauts_", "auto_login_", "lawyer_id_", "lawyer_name_"
        };
        // Sorting by id_ desc makes moveToFirst land on the most recently inserted match: with
        // flagged rows at id_ 3 and 7, row 7 is returned. Null when no row is flagged.
        Cursor c = db.query(TABLE_NAME, columns, "auto_login_ = 1", null, null, null, "id_ desc");
        Member member = null;
        if (c.moveToFirst()) {
            member = packageMember(c);
        }
        c.close();
        db.close();
        return member;
    }

    public static Member getMember(Context context, int memberId) {
        SQLiteDatabase db = DBHelper.getHelper(context).getReadableDatabase();
        String[] columns = new String[] {
                "id_", "member_id_", "account_", "password_", "email_", "ip_address_", "integral_",
                "category_", "datetime_", "stauts_", "auto_login_", "lawyer_id_", "lawyer_name_"
        };
        // Ascending id_ order returns the oldest row when several share the member id; null when
        // none match.
        Cursor c = db.query(TABLE_NAME, columns, "member_id_ = ?", new String[] {
                memberId + ""
        }, null, null, "id_");
        Member member = null;
        if (c.moveToFirst()) {
            member = packageMember(c);
        }
        c.close();
        db.close();
        return member;
    }

    /**
     * Only columns present in the cursor are set, so after hasMember's two-column query the Member
     * holds just account and password. id_ is never copied.
     */
    private static Member packageMember(Cursor c) {
        Member member = new Member();
        int colsNum = c.getColumnCount();
        for (int i = 0; i < colsNum; i++) {
            String colName = c.getColumnName(i);
            if ("account_".equals(colName)) {
                member.setAccount(c.getString(i));
            } else if ("password_".equals(colName)) {
                member.setPassword(c.getString(i));
            } else if ("member_id_".equals(colName)) {
                member.setMemberID(c.getInt(i));
            } else if ("email_".equals(colName)) {
                member.setEmail(c.getString(i));
            } else if ("ip_address_".equals(colName)) {
                member.setiPAddress(c.getString(i));
            } else if ("datetime_".equals(colName)) {
                member.setDatetime(c.getString(i));
            } else if ("category_".equals(colName)) {
                member.setCategory(c.getInt(i));
            } else if ("integral_".equals(colName)) {
                member.setIntegral(c.getInt(i));
            } else if ("auto_login_".equals(colName)) {
                member.setAutoLogin(c.getInt(i));
            } else if ("stauts_".equals(colName)) {
                member.setStauts(c.getInt(i));
            } else if ("lawyer_id_".equals(colName)) {
                member.setLawyerId(c.getInt(i));
            } else if ("lawyer_name_".equals(colName)) {
                member.setLawyerName(c.getString(i));
            }
        }
        return member;
    }

}
