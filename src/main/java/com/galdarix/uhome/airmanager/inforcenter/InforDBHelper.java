/*
 * Stores the information center's data in one SQLite file in the app's database directory: pushed
 * information messages, alarm messages, and one-row settings tables for do-not-disturb, ringtones
 * and per-topic notification switches. Each public method opens its own handle through
 * createOrOpenDatabase, runs one query or statement, then closes any cursor and the handle, so no
 * connection is kept between calls. The static initializer runs initDBTables once, on first use of
 * the class, and brings the schema to mVersion before any public method body runs. The settings
 * getters read the first row of their tables, which initial inserts.
 */
package com.galdarix.uhome.airmanager.inforcenter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.galdarix.uhome.airmanager.AirBoxApplication;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class InforDBHelper {

    /**
     * Resolved once at class load through the application singleton, so the application object
     * must exist before this class is first touched.
     */
    private static final String DB_PATH = AirBoxApplication.getInstance().getDatabasePath("infor_center.db").getPath();
    /**
     * Destination for copyDB; FileOutputStream truncates any file already there.
     */
    private static final String COPY_DB_PATH = "/sdcard/infoCenter.db";

    private static final String TAG = "inford";

    /**
     * Schema version kept in SQLite's user_version through getVersion and setVersion; any stored
     * value other than this one makes initDBTables create, downgrade or rebuild the tables.
     */
    private static final int mVersion = 7;

    static {
        // Runs during class initialization, so the schema check happens before the first static
        // method body; an exception thrown here reaches the first caller as
        // ExceptionInInitializerError, and the class stays unusable afterwards.
        initDBTables();
    }

    /**
     * Opens a new handle on every call instead of sharing one; the class-level lock serializes
     * only the opening itself. Returns null when opening throws, after printing the exception,
     * which is why most callers test db before use.
     */
    private static synchronized SQLiteDatabase createOrOpenDatabase() {
        SQLiteDatabase db = null;
        try {
            // SQLite creates the database file but not missing parent directories, so the folder
            // is made first.
            new File(DB_PATH).getParentFile().mkdirs();
            db = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.CREATE_IF_NECESSARY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return db;
    }

    /**
     * Accepts null and already closed handles, so callers can run it unconditionally, even after a
     * failed open.
     */
    private static void closeDatabase(SQLiteDatabase db) {
        if (null != db && db.isOpen()) {
            db.close();
        }
    }

    public static void dropTables() {

    }

    /**
     * Chooses by stored version. A version of 0 is a brand new file, so tables are created; a
     * higher number goes to downGrade; a lower one goes to upGrade, which drops and recreates
     * everything. For example, a stored 6 with mVersion 7 discards all messages and resets every
     * setting to its default. When the versions already match, nothing runs and the handle is just
     * closed.
     */
    private static void initDBTables() {
        SQLiteDatabase db = createOrOpenDatabase();
        int version = db.getVersion();
        if (version != mVersion) {
            if (db.isReadOnly()) {
                throw new SQLiteException("Can't upgrade read-only database from version "
                        + db.getVersion() + " to " + mVersion + ": " + DB_PATH);
            }
            // Table changes and setVersion share one transaction. If any statement throws,
            // endTransaction rolls back because setTransactionSuccessful was never reached, the
            // old version stays stored, and the next class load tries again.
            db.beginTransaction();
            try {
                if (version == 0) {
                    // db create
                    initial(db);
                } else if (version > mVersion) {
                    // db downgrade
                    downGrade(db);
                } else {
                    // db upgrade
                    upGrade(db, version, mVersion);
                }
                db.setVersion(mVersion);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        closeDatabase(db);
    }

    private static void downGrade(SQLiteDatabase db) {

    }

    /**
     * Uses the version numbers only for the log. Every table is dropped, with if exists so that
     * missing ones cause no error, and initial rebuilds them with their default rows.
     */
    private static void upGrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "db upGrade verion from " + oldVersion + " to " + newVersion);
        db.execSQL("drop table if exists inforMsgTable ;");
        db.execSQL("drop table if exists alarmMsgTable ;");
        db.execSQL("drop table if exists disturb ;");
        db.execSQL("drop table if exists ringing ;");
        db.execSQL("drop table if exists notifyInfo ;");
        initial(db);
    }

    /**
     * 初始化消息资讯数据库
     * 
     * @param db
     */
    private static void initial(SQLiteDatabase db) {
        // Each settings table gets one default row here. The setters update without a WHERE clause
        // and the getters read the first row, so both rely on that row. readStatus on information
        // messages defaults to 1.
        db.execSQL("create table if not exists inforMsgTable"
                + " (id integer primary key autoincrement, messageId"
                + " text, messageType text, "
                + "messageFrom text,messageDate"
                + " text, title text, "
                + "type text, content"
                + " text, msgtype integer ,"
                + "msg text , deviceMac"
                + " text, readStatus integer default 1"
                + ");");

        // Created as alarmmsgtable with lower-case columns but queried as alarmMsgTable, devMac
        // and so on; SQLite names are case-insensitive, so they match. The integer primary key
        // makes id the rowid, so inserts that omit it get the next value; readstatus defaults to
        // 0.
        db.execSQL("create table if not exists alarmmsgtable ("
                + "id integer primary key, devmac"
                + " text,alarmmsgid text ,"
                + "alarmtime text,alarmtext"
                + " text,readstatus integer default 0"
                + ");");

        db.execSQL("create table if not exists disturb"
                + " (isdisturb text);");
        // Do-not-disturb starts as the text 'false'.
        db.execSQL("insert into disturb"
                + " values('false');");

        db.execSQL("create table if not exists ringing"
                + " (ringOn text,pushRing text,alarmRing text);");
        // Ringing starts on, with both ringtone URIs stored as the literal text 'null', which
        // getPushRing and getAlarmRing map back to Java null.
        db.execSQL("insert into ringing"
                + " values('true','null','null');");

        db.execSQL("create table if not exists notifyInfo"
                + " (desc text,status integer default 1);");
        // Only 'weather' exists by default, with status 0, so isNotifyOn("weather") is false until
        // updateNotify stores 1; the text '0' becomes integer 0 through column affinity.
        db.execSQL("insert into notifyInfo"
                + " values('weather','0');");
        Log.d(TAG, "initial db verion : " + mVersion);
    }

    /**
     * 更新通知状态
     * 
     * @param desc
     * @param status
     */
    public static void updateNotify(String desc, int status) {
        // Acts as an upsert by desc. If any row matches, all matching rows get the new status;
        // otherwise a new (desc, status) row is added. The status is bound as text and stored as
        // an integer through column affinity.
        SQLiteDatabase db = createOrOpenDatabase();
        String sql = "select status from notifyInfo where desc = ?;";
        Cursor cursor = db.rawQuery(sql, new String[] { desc });
        if (cursor != null && cursor.getCount() > 0) {
            sql = "update notifyInfo set status = ? where desc = ?;";
            db.execSQL(sql, new String[] { String.valueOf(status), desc });
        } else {
            sql = "insert into notifyInfo values(?,?);";
            db.execSQL(sql, new String[] { desc, String.valueOf(status) });
        }
        if (null != cursor) {
            cursor.close();
        }
        closeDatabase(db);
    }

    /**
     * 天气通知是否开启
     * 
     * @param desc
     * @return
     */
    public static boolean isNotifyOn(String desc) {
        // Only the first row matching desc counts. Status 1 means on, while any other value, or no
        // row at all, gives false.
        SQLiteDatabase db = createOrOpenDatabase();
        String sql = "select status from notifyInfo where desc = ?;";
        Cursor cursor = db.rawQuery(sql, new String[] { desc });
        boolean res = false;
        if (null != cursor) {
            if (cursor.moveToNext()) {
                int status = cursor.getInt(0);
                if (status == 1) {
                    res = true;
                } else {
                    res = false;
                }
            }
            cursor.close();
        }
        closeDatabase(db);
        return res;
    }

    /**
     * 设置通知铃声
     * 
     * @param uri
     */
    public static void setPushRing(String uri) {
        // Updates every row of ringing, which normally holds only the default row from initial;
        // with no row, nothing is stored.
        String sql = "update ringing set pushRing = ?;";
        SQLiteDatabase db = createOrOpenDatabase();
        db.execSQL(sql, new String[] { uri });
        closeDatabase(db);
        Log.d(TAG, "setPushRing sql: " + sql);
    }

    /**
     * 获得通知铃声
     * 
     * @return
     */
    public static String getPushRing() {
        String sql = "select pushRing from ringing;";
        SQLiteDatabase db = createOrOpenDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        // An empty table and the stored text 'null' both give null; any other value is returned
        // exactly as stored.
        String uri = null;
        if (null != cursor) {
            if (cursor.moveToNext()) {
                if (cursor.getString(0).equals("null")) {
                    uri = null;
                } else {
                    uri = cursor.getString(0);
                }
            }
            cursor.close();
        }
        closeDatabase(db);
        Log.d(TAG, "getPushRingUri sql: " + sql);
        return uri;
    }

    /**
     * 设置报警铃声
     * 
     * @param uri
     */
    public static void setAlarmRing(String uri) {
        // Same single-row update as setPushRing, applied to the alarmRing column.
        String sql = "update ringing set alarmRing = ?;";
        SQLiteDatabase db = createOrOpenDatabase();
        db.execSQL(sql, new String[] { uri });
        closeDatabase(db);
        Log.d(TAG, "setAlarmRing sql: " + sql);
    }

    /**
     * 获得报警铃声
     * 
     * @return
     */
    public static String getAlarmRing() {
        // Mirrors getPushRing for the alarmRing column, with the same mapping of the text 'null'
        // to null.
        String sql = "select alarmRing from ringing;";
        SQLiteDatabase db = createOrOpenDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        String uri = null;
        if (null != cursor) {
            if (cursor.moveToNext()) {
                if (cursor.getString(0).equals("null")) {
                    uri = null;
                } else {
                    uri = cursor.getString(0);
                }
            }
            cursor.close();
        }
        closeDatabase(db);
        Log.d(TAG, "getAlarmRingUri sql: " + sql);
        return uri;
    }

    /**
     * 设置铃声开关
     * 
     * @param isRingOn
     */
    public static void setRingOn(boolean isRingOn) {
        // Stored as the text 'true' or 'false', which isRingOn reads back with
        // Boolean.parseBoolean.
        String sql = "update ringing set ringOn = '" + String.valueOf(isRingOn) + "';";
        SQLiteDatabase db = createOrOpenDatabase();
        db.execSQL(sql);
        closeDatabase(db);
        Log.d(TAG, "setRingOn sql: " + sql);
    }

    /**
     * 判断铃声是否开启
     * 
     * @return boolean
     */
    public static boolean isRingOn() {
        String sql = "select ringOn from ringing;";
        SQLiteDatabase db = createOrOpenDatabase();
        Cursor cursor = db.rawQuery(sql, new String[] {});
        // Ringing counts as on when the table has no row. parseBoolean gives true only for 'true'
        // in any letter case, so any other stored text means off.
        boolean flag = true;
        if (null != db) {
            if (null != cursor) {
                if (cursor.moveToNext()) {
                    flag = Boolean.parseBoolean(cursor.getString(0));
                }
                cursor.close();
            }
        }
        closeDatabase(db);
        return flag;
    }

    /**
     * 判断是否开启免打扰模式
     * 
     * @return boolean
     */
    public static boolean isDisturb() {
        String sql = "select isdisturb from disturb;";
        SQLiteDatabase db = createOrOpenDatabase();
        Cursor cursor = db.rawQuery(sql, new String[] {});
        // Without a row, do-not-disturb counts as off; the stored text is parsed the same way as
        // ringOn.
        boolean flag = false;
        if (null != db) {
            if (null != cursor) {
                if (cursor.moveToNext()) {
                    flag = Boolean.parseBoolean(cursor.getString(0));
                }
                cursor.close();
            }
        }
        closeDatabase(db);
        Log.d(TAG, "isDisturb sql: " + sql);
        return flag;
    }

    /**
     * 设置免打扰模式开关
     * 
     * @param isDisturb
     */
    public static void setDisturb(boolean isDisturb) {
        // Writes 'true' or 'false' into the one disturb row that isDisturb reads.
        String sql = "update disturb set isdisturb = '" + String.valueOf(isDisturb)
                + "';";
        SQLiteDatabase db = createOrOpenDatabase();
        db.execSQL(sql);
        closeDatabase(db);
        Log.d(TAG, "setDisturb sql: " + sql);
    }

    /**
     * copy a file
     * 
     * @param srcfile
     * @param desfile
     */
    public static void copyFile(String srcfile, String desfile) {
        // Reads the whole source in a single read, into a buffer sized by available(), and writes
        // it in one call. Every exception is printed and swallowed, so callers get no sign of
        // whether the copy happened.
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(new File(srcfile));
            byte[] data = new byte[fis.available()];
            File file = new File(desfile);
            fos = new FileOutputStream(file);
            // 将源文件的数据读入到data字节数组里
            fis.read(data);
            // 将data字节数组中的数据写入到目标文件里
            fos.write(data);
            // Closing again in the finally block is harmless, because closing an already closed
            // file stream has no effect.
            fis.close();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fis);
            closeQuietly(fos);
        }
    }

    /**
     * Lets the finally block close both streams even when one is null or its close throws.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * copy db file
     */
    public static void copyDB() {
        // Copies the database file byte for byte to COPY_DB_PATH, replacing any earlier copy.
        copyFile(DB_PATH, COPY_DB_PATH);
    }

    //==============================================
    // Inforbean 数据库表操作方法
    //==============================================

    public static InforService.InforBean selectInforBean(String messageId) {
        // Reads columns by position in the order initial declares them, from id at 0 to readStatus
        // at 11, so reordering the table's columns would shift every field. Returns null when the
        // database cannot be opened or no row has this messageId; with duplicates, the first row
        // wins.
        SQLiteDatabase db = createOrOpenDatabase();
        InforService.InforBean inforbean = null;
        if (db != null) {
            String sql = "select * from inforMsgTable where messageId = ? ;";
            Log.d(TAG, sql);
            Cursor cursor = db.rawQuery(sql, new String[] { messageId });
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    inforbean = new InforService.InforBean();
                    inforbean.setRowId(cursor.getInt(0));
                    inforbean.messageId = cursor.getString(1);
                    inforbean.messageType = cursor.getString(2);
                    inforbean.messageFrom = cursor.getString(3);
                    inforbean.messageDate = cursor.getString(4);
                    inforbean.title = cursor.getString(5);
                    inforbean.type = cursor.getString(6);
                    inforbean.content = cursor.getString(7);
                    inforbean.msgtype = cursor.getInt(8);
                    inforbean.msg = cursor.getString(9);
                    inforbean.devMac = cursor.getString(10);
                    inforbean.setReadStatus(cursor.getInt(11));
                }
                cursor.close();
            }
        }
        closeDatabase(db);
        return inforbean;
    }

    /**
     * delete InforBean by messageId
     * 
     * @param messageId
     */
    public static void deleteInforBean(String messageId) {
        // Removes every row with this messageId; nothing happens when none matches.
        SQLiteDatabase db = createOrOpenDatabase();
        if (db != null) {
            String sql = "delete from inforMsgTable where  messageId = ?;";
            db.execSQL(sql, new String[] { messageId });
        }
        closeDatabase(db);
    }

    /**
     * Omits id and readStatus, so id comes from autoincrement and readStatus takes its default of
     * 1. msgtype is bound as text and stored as an integer by column affinity. Nothing prevents
     * the same messageId from being inserted twice.
     */
    public synchronized static void insertInforBean(InforService.InforBean inforBean) {
        SQLiteDatabase db = createOrOpenDatabase();
        if (db != null) {
            String sql = "insert into inforMsgTable"
                    + "(messageId, messageType, messageFrom, messageDate, title, type, content, msgtype, msg ,deviceMac"
                    + ") values (?,?,?,?,?,?,?,?,?,?);";
            Log.d(TAG, sql);
            db.execSQL(sql, new String[] { inforBean.messageId, inforBean.messageType,
                    inforBean.messageFrom, inforBean.messageDate, inforBean.title,
                    inforBean.type, inforBean.content, String.valueOf(inforBean.msgtype),
                    inforBean.msg, inforBean.devMac });
        }
        closeDatabase(db);
    }

    /**
     * rowId is the id column, the value that setRowId receives in the select methods.
     */
    public synchronized static void updateInforBean(int rowId, int readStatus) {
        SQLiteDatabase db = createOrOpenDatabase();
        if (db != null) {
            String sql = "update inforMsgTable set readStatus = ? where id = ?";
            db.execSQL(sql,
                    new String[] { String.valueOf(readStatus), String.valueOf(rowId) });
        }
        closeDatabase(db);
    }

    /**
     * Returns up to count rows, newest first, and never null; a database that cannot be opened
     * gives an empty list. Sorting compares messageDate as text, so the order is chronological
     * only for sortable formats such as yyyy-MM-dd HH:mm:ss. Fields are filled by position exactly
     * as in selectInforBean.
     */
    public synchronized static List<InforService.InforBean> selectInforBeans(int count) {
        List<InforService.InforBean> msgList = new ArrayList<InforService.InforBean>();
        SQLiteDatabase db = createOrOpenDatabase();
        if (db != null) {
            // limit 0,? skips 0 rows and returns at most count; for example, count 20 yields the
            // 20 latest messages.
            String sql = "select * from inforMsgTable order by messageDate DESC limit 0,?;";
            Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(count) });
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    InforService.InforBean inforbean = new InforService.InforBean();
                    inforbean.setRowId(cursor.getInt(0));
                    inforbean.messageId = cursor.getString(1);
                    inforbean.messageType = cursor.getString(2);
                    inforbean.messageFrom = cursor.getString(3);
                    inforbean.messageDate = cursor.getString(4);
                    inforbean.title = cursor.getString(5);
                    inforbean.type = cursor.getString(6);
                    inforbean.content = cursor.getString(7);
                    inforbean.msgtype = cursor.getInt(8);
                    inforbean.msg = cursor.getString(9);
                    inforbean.devMac = cursor.getString(10);
                    inforbean.setReadStatus(cursor.getInt(11));
                    msgList.add(inforbean);
                }
                cursor.close();
            }
        }
        closeDatabase(db);
        return msgList;
    }

    //==============================================
    // Alarmbean 数据库表操作方法
    //==============================================

    public synchronized static List<InforService.AlarmBean> selectAlarm(int count) {
        // Names columns explicitly, so positions 0 to 5 map to id through readStatus whatever the
        // table's column order. Returns up to count alarms, latest alarmTime first by text order,
        // as an empty list rather than null when nothing is found.
        List<InforService.AlarmBean> msgList = new ArrayList<InforService.AlarmBean>();
        SQLiteDatabase db = createOrOpenDatabase();
        if (db != null) {
            String sql = "select id, devMac ,alarmMsgId ,alarmTime, alarmText,readStatus"
                    + " from alarmMsgTable order by alarmTime DESC limit 0,?";
            Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(count) });
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    InforService.AlarmBean msg = new InforService.AlarmBean();
                    msg.setRowId(cursor.getInt(0));
                    msg.devMac = cursor.getString(1);
                    msg.mMsgId = cursor.getString(2);
                    msg.mTime = cursor.getString(3);
                    msg.mMsgText = cursor.getString(4);
                    msg.setReadStatus(cursor.getInt(5));
                    msgList.add(msg);
                }
            }
            cursor.close();
        }
        closeDatabase(db);
        return msgList;
    }

    /**
     * 30分钟内是否需要处理
     * 
     * @param devMac
     * @param alarmMsgId
     */
    public synchronized static boolean isNeedDeal(String devMac, String alarmMsgId) {
        // Looks up the latest alarmTime for this device and alarm id. Returns true when there is
        // none or it is more than 30 minutes old, and false when the database cannot be opened.
        boolean flag = false;
        SQLiteDatabase db = createOrOpenDatabase();
        if (db != null) {
            String sql = "select alarmTime from alarmMsgTable where devMac = ? and alarmMsgId = ?"
                    + " order by alarmTime DESC limit 0,1;";
            Cursor cursor = db.rawQuery(sql, new String[] { devMac, alarmMsgId });
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    String last = cursor.getString(0);
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss");
                        long time = sdf.parse(last).getTime();
                        // 30 * 60 * 1000 is 1,800,000 ms. Example: a last alarm at 10:00:00
                        // checked at 10:31:00 gives 1,860,000 ms, so true; checked at 10:20:00 it
                        // gives 1,200,000 ms, so false. Exactly 30 minutes is still false.
                        if (System.currentTimeMillis() - time > 30 * 60 * 1000) {
                            flag = true;
                        } else {
                            flag = false;
                        }
                        Log.d(TAG, "need insert: " + flag + ", last alarm is : " + devMac
                                + " " + alarmMsgId + " time escape ms :"
                                + (System.currentTimeMillis() - time));
                    } catch (Exception e) {
                        // A stored time that does not parse as yyyy-MM-dd HH:mm:ss gives false,
                        // the same answer as a recent alarm.
                        flag = false;
                        e.printStackTrace();
                    } finally {
                        cursor.close();
                    }
                } else {
                    flag = true;
                    cursor.close();
                }
            } else {
                flag = true;
            }
        }
        closeDatabase(db);
        return flag;
    }

    /**
     * readStatus takes its default of 0, and id gets the next rowid. alarmTime must be in
     * yyyy-MM-dd HH:mm:ss form for isNeedDeal to parse it, and for the text sorting in selectAlarm
     * and isNeedDeal to be chronological.
     */
    public synchronized static void insertAlarm(String devMac, String alarmMsgId, String alarmTime,
            String alarmText) {
        SQLiteDatabase db = createOrOpenDatabase();
        if (db != null) {
            String sql = "insert into alarmMsgTable(devMac, alarmMsgId, alarmTime,alarmText)"
                    + " values(?,?,?,?);";
            db.execSQL(sql, new String[] { devMac, alarmMsgId, alarmTime, alarmText });
        }
        closeDatabase(db);
    }

    /**
     * rowId is the id that selectAlarm passes to setRowId.
     */
    public synchronized static void updateAlarm(int rowId, int readStatus) {
        SQLiteDatabase db = createOrOpenDatabase();
        if (db != null) {
            String sql = "update alarmMsgTable set readStatus = ? where id = ?";
            db.execSQL(sql,
                    new String[] { String.valueOf(readStatus), String.valueOf(rowId) });
        }
        closeDatabase(db);
    }

    /**
     * The id arrives as text; SQLite converts it to an integer for comparison with the integer id
     * column, so "12" matches row 12.
     */
    public synchronized static void deleteAlarmBeanById(String id) {
        SQLiteDatabase db = createOrOpenDatabase();
        if (db != null) {
            String sql = "delete from alarmMsgTable where id = ?;";
            db.execSQL(sql, new String[] { id });
        }
        closeDatabase(db);
    }

    /**
     * Deletes every alarm stored for this device MAC.
     */
    public synchronized static void deleteAlarmBeanByMac(String mac) {
        SQLiteDatabase db = createOrOpenDatabase();
        if (db != null) {
            String sql = "delete from alarmMsgTable where devMac = ?;";
            db.execSQL(sql, new String[] { mac });
        }
        closeDatabase(db);
    }
}
