/*
 * Stores and looks up infrared command codes in a SQLite database opened through DatabaseHelper,
 * using two tables. hongwai_order holds code rows keyed by dev_brand, dev_type and dev_type_id,
 * plus state columns such as power, mode, temperature, wind_speed and healthy_state. userLearn
 * holds learned codes per mac, name and keyCode, scoped to the logged-in user's userId from
 * LoginInfo. One shared instance serves all callers, and every instance method is synchronized on
 * it. Most methods open a database handle, run one query or one transaction, and close the handle
 * in a finally block. Errors are mostly caught and printed, so callers see null, false, 0 or an
 * unchanged object instead of an exception.
 */
package com.galdarix.uhome.airmanager.hongwai;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galdarix.uhome.airmanager.database.DatabaseHelper;
import com.galdarix.uhome.airmanager.server.IRDevice;
import com.galdarix.uhome.airmanager.server.LoginInfo;

import java.util.ArrayList;
import java.util.List;

public class HongwaiHelper {

    private static final String TAG = "HongwaiHelper";

    /**
     * Gates most Log.d calls; the Log.e calls and the SQL log in getTemperatureLimit run
     * regardless of this flag.
     */
    private static final boolean DEBUG = true;

    /**
     * The one DatabaseHelper behind every call; each method takes a new readable or writable
     * handle from it and closes that handle before returning.
     */
    private final DatabaseHelper mDataBaseHelper;

    /**
     * Created lazily by getInstance and kept for the life of the process; the Context given on the
     * first call is the only one ever used.
     */
    private static HongwaiHelper mInstance;

    private HongwaiHelper(Context context) {
        mDataBaseHelper = new DatabaseHelper(context);
    }

    /**
     * Static synchronized, so two threads racing on the first call cannot build two helpers;
     * contexts passed on later calls are ignored.
     */
    public static synchronized HongwaiHelper getInstance(Context context) {
        if (null == mInstance) {
            mInstance = new HongwaiHelper(context);
        }
        return mInstance;
    }

    /**
     * Writes one hongwai_order row built from every field of order, with no transaction. The row
     * id returned by insert is not checked, so a -1 failure goes unnoticed and the caller has no
     * way to learn the outcome.
     */
    public synchronized void insertOrder(HongwaiOrder order) {

        if (null == order) {
            if (DEBUG)
                Log.d(TAG, "insertOrder() # order is null");
            return;
        }

        // 添加字段值
        ContentValues values = new ContentValues();
        values.put("dev_brand", order.devBrand);
        values.put("dev_type", order.devType);
        values.put("dev_type_id", order.devTypeID);
        values.put("version", order.version);
        values.put("power", order.power);
        values.put("mode", order.mode);
        values.put("temperature", order.temperature);
        values.put("wind_speed", order.windSpeed);
        values.put("code", order.code);
        values.put("temperature_limit", order.temperatureLimit);
        values.put("healthy_state", order.healthyState);

        // Declared outside the try so the finally block can close the handle even when
        // getWritableDatabase or insert throws.
        SQLiteDatabase db = null;
        try {
            // 指令插入到数据库中
            db = mDataBaseHelper.getWritableDatabase();
            db.insert("hongwai_order", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != db) {
                db.close();
            }
        }
    }

    /**
     * Inserts every order in one transaction, so either the loop finishes and all rows that did
     * not fail commit together, or an exception escapes the loop and endTransaction rolls them all
     * back. An empty list commits an empty transaction. A null element throws a
     * NullPointerException on its first field access, which undoes the whole batch.
     */
    public synchronized void insertOrder(List<HongwaiOrder> orderList) {

        if (null == orderList) {
            if (DEBUG)
                Log.d(TAG, "insertOrder() # orderList is null");
            return;
        }

        SQLiteDatabase db = null;
        try {
            // 打开数据库的连接
            db = mDataBaseHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                // Each row gets a fresh ContentValues with the same eleven columns used by the
                // single-row insertOrder.
                for (HongwaiOrder order : orderList) {
                    // 添加字段值
                    ContentValues values = new ContentValues();
                    values.put("dev_brand", order.devBrand);
                    values.put("dev_type", order.devType);
                    values.put("dev_type_id", order.devTypeID);
                    values.put("version", order.version);
                    values.put("power", order.power);
                    values.put("mode", order.mode);
                    values.put("temperature", order.temperature);
                    values.put("wind_speed", order.windSpeed);
                    values.put("code", order.code);
                    values.put("temperature_limit", order.temperatureLimit);
                    values.put("healthy_state", order.healthyState);

                    // 指令插入到数据库中
                    if (db.insert("hongwai_order", null, values) == -1) {
                        Log.e("ERROR", "insert db " + order);
                    }
                    // 每插入一个打印一个
                    if (DEBUG)
                        Log.d(TAG, order.toString());
                }
                // Reached only when no exception left the loop; without this mark, the
                // endTransaction below discards every insert.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // In an inner finally so the transaction is always closed before the outer finally
                // closes the handle.
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != db) {
                db.close();
            }
        }
    }

    /**
     * Overwrites mode, temperature, temperature_limit, wind_speed, code and healthy_state on the
     * given order from the first "AC" row that matches brand, dev_type_id, power and mode, then
     * returns that same object. order must not be null, since its fields are read before any
     * check. With a null key field, or no matching row, the order comes back untouched. No sort
     * order is given, so when several rows match, the row copied is whichever SQLite returns
     * first.
     */
    public synchronized HongwaiOrder getCodeACPowerByAcMode(HongwaiOrder order) {
        HongwaiOrder localOrder = order;

        if (order.devBrand == null || order.devTypeID == null || order.power == null
                || order.mode == null) {
            if (DEBUG)
                Log.d(TAG, "getCode() # some arg is null");
            return localOrder;
        }

        // 查询语句
        String selection = "dev_brand = ? and "
                + "dev_type = ? and "
                + "dev_type_id = ? and "
                + "power = ? and "
                + "mode = ? ";

        // dev_type is fixed to "AC" here; order.devType plays no part in the match.
        String devType = "AC";
        String[] selectionArgs = {order.devBrand, devType, order.devTypeID, order.power, order.mode};

        SQLiteDatabase db = null;
        try {
            // 打开数据库的连接
            db = mDataBaseHelper.getReadableDatabase();
            // 查询表中的数据
            Cursor cursor = db.query(
                    "hongwai_order",  // The table to query
                    new String[] {
                            "mode", "temperature",
                            "temperature_limit", "wind_speed",
                            "code", "healthy_state"
                    },  // The columns to return
                    selection,    // The columns for the WHERE clause
                    selectionArgs,                  // The values for the WHERE clause
                    null,                  // don't group the rows
                    null,                  // don't filter by row groups
                    null                  // The sort order
            );

            // 获取查询到的数据
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("code");
                int columnMode = cursor.getColumnIndex("mode");
                int columnTemp = cursor.getColumnIndex("temperature");
                int columnTempLimit = cursor.getColumnIndex("temperature_limit");
                int columnWind = cursor.getColumnIndex("wind_speed");
                int columnHealthy = cursor.getColumnIndex("healthy_state");

                localOrder.code = cursor.getString(columnIndex);
                localOrder.mode = cursor.getString(columnMode);
                localOrder.temperature = cursor.getString(columnTemp);
                localOrder.temperatureLimit = cursor.getString(columnTempLimit);
                localOrder.windSpeed = cursor.getString(columnWind);
                localOrder.healthyState = cursor.getString(columnHealthy);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != db) {
                db.close();
            }
        }
        return localOrder;
    }

    /**
     * Same copy-into-order lookup as getCodeACPowerByAcMode, but mode is not part of the filter,
     * so the returned order also takes its mode from the first "AC" row for that power. When
     * brand, dev_type_id or power is null, the result is null rather than the input order.
     */
    public synchronized HongwaiOrder getCodeACPower(HongwaiOrder order) {
        HongwaiOrder localOrder = null;

        if (order.devBrand == null || order.devTypeID == null || order.power == null) {
            if (DEBUG)
                Log.d(TAG, "getCode() # some arg is null");
            return localOrder;
        }

        // 查询语句
        String selection = "dev_brand = ? and "
                + "dev_type = ? and "
                + "dev_type_id = ? and "
                + "power = ?";

        String devType = "AC";
        String[] selectionArgs = {order.devBrand, devType, order.devTypeID, order.power};
        // Assigned only after the null checks, so the early return above yields null while every
        // later path returns the (possibly updated) order.
        localOrder = order;
        SQLiteDatabase db = null;
        try {
            // 打开数据库的连接
            db = mDataBaseHelper.getReadableDatabase();
            // 查询表中的数据
            Cursor cursor = db.query(
                    "hongwai_order",  // The table to query
                    new String[]{
                            "mode", "temperature",
                            "temperature_limit", "wind_speed",
                            "code", "healthy_state"
                    },  // The columns to return
                    selection,    // The columns for the WHERE clause
                    selectionArgs,                  // The values for the WHERE clause
                    null,                  // don't group the rows
                    null,                  // don't filter by row groups
                    null                  // The sort order
            );

            // 获取查询到的数据
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("code");
                int columnMode = cursor.getColumnIndex("mode");
                int columnTemp = cursor.getColumnIndex("temperature");
                int columnTempLimit = cursor.getColumnIndex("temperature_limit");
                int columnWind = cursor.getColumnIndex("wind_speed");
                int columnHealthy = cursor.getColumnIndex("healthy_state");

                localOrder.code = cursor.getString(columnIndex);
                localOrder.mode = cursor.getString(columnMode);
                localOrder.temperature = cursor.getString(columnTemp);
                localOrder.temperatureLimit = cursor.getString(columnTempLimit);
                localOrder.windSpeed = cursor.getString(columnWind);
                localOrder.healthyState = cursor.getString(columnHealthy);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != db) {
                db.close();
            }
        }
        return localOrder;
    }

    /**
     * Reads temperature_limit from the first row matching the device's brand, devType and
     * devModel, and parses it as an int. The result is 0 for a null dev, for no matching row, and
     * when the stored text does not parse. For example, "30" gives 30, while a null or non-numeric
     * value makes Integer.parseInt throw, which is caught and turned into 0. Only that parse step
     * sits inside a try block.
     */
    public synchronized int getTemperatureLimit(IRDevice dev) {
        int tempLimit = 0;
        if (dev == null) {
            return tempLimit;
        }
        SQLiteDatabase db = mDataBaseHelper.getReadableDatabase();
        if (null != db) {
            String saSql = "select temperature_limit from hongwai_order where dev_brand = ? and dev_type = ? " +
                    "and dev_type_id = ? ;";
            Log.d(TAG, "sql :" + saSql);
            // devModel is matched against the dev_type_id column, and dev_type comes from the
            // device instead of a fixed "AC".
            Cursor cursor = db.rawQuery(saSql, new String[]{dev.brand,dev.devType,dev.devModel});
            if (null != cursor) {
                // On a fresh cursor, moveToNext lands on the first row, so this reads at most one
                // row.
                if (cursor.moveToNext()) {
                    try {
                        String tem = cursor.getString(0);
                        tempLimit = Integer.parseInt(tem);
                    } catch (Exception e) {
                        tempLimit = 0;
                        e.printStackTrace();
                    }
                }
                cursor.close();
            }
            db.close();
        }
        return tempLimit;
    }

    /**
     * Routes on devType: "AC" goes to the full-state lookup, "AP" to the power-only lookup, and
     * any other type returns null. devType must be non-null, because equals is called on it
     * directly.
     */
    public synchronized String getCode(HongwaiOrder order) {
        String code = null;
        if (null == order) {
            if (DEBUG)
                Log.d(TAG, "getCode() # order is null");
        } else if (order.devType.equals("AC")) {
            code = getACCode(order.devBrand, order.devTypeID, order.power, order.mode,
                    order.temperature, order.windSpeed, order.healthyState);
        } else if (order.devType.equals("AP")) {
            code = getAPcode(order.devBrand, order.devTypeID, order.power);
        }
        return code;
    }

    /**
     * Returns the code of the first "AP" row matching brand, dev_type_id and power; the result is
     * null for a null argument, no match or a caught error.
     */
    private synchronized String getAPcode(String devBrand,
                                          String devTypeId, String power) {
        String code = null;

        if (devBrand == null || devTypeId == null || power == null) {
            if (DEBUG)
                Log.d(TAG, "getCode() # some arg is null");
            return code;
        }

        // 查询语句
        String selection = "dev_brand = ? and "
                + "dev_type = ? and "
                + "dev_type_id = ? and "
                + "power = ?";

        String devType = "AP";
        String[] selectionArgs = { devBrand, devType, devTypeId, power };

        SQLiteDatabase db = null;
        try {
            // 打开数据库的连接
            db = mDataBaseHelper.getReadableDatabase();
            // 查询表中的数据
            Cursor cursor = db.query("hongwai_order", // The table
                                                      // to query
                    new String[] { "code" }, // The
                                             // columns
                                             // to return
                    selection, // The columns for the WHERE clause
                    selectionArgs, // The values for the WHERE clause
                    null, // don't group the rows
                    null, // don't filter by row groups
                    null // The sort order
                    );

            // 获取查询到的数据
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("code");
                code = cursor.getString(columnIndex);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != db) {
                db.close();
            }
        }
        return code;
    }

    /**
     * Requires an exact match on all eight key columns, so every state value in the order must
     * equal a stored row. For example, an "AC" order whose temperature is null returns null here
     * without running a query. healthy is not part of the null check and is bound as the last
     * argument as it stands.
     */
    private synchronized String getACCode(String devBrand,
                                          String devTypeId, String power, String mode, String temp, String windSpeed,
                                          String healthy) {

        String code = null;

        if (devBrand == null || devTypeId == null || power == null || mode == null
                || temp == null || windSpeed == null) {
            if (DEBUG)
                Log.d(TAG, "getCode() # some arg is null");
            return code;
        }

        // 查询语句
        String selection = "dev_brand = ? and "
                + "dev_type = ? and "
                + "dev_type_id = ? and "
                + "power = ? and "
                + "mode = ? and "
                + "temperature = ? and "
                + "wind_speed = ? and "
                + "healthy_state = ?";

        String devType = "AC";
        // Argument order must follow the placeholders in selection: brand, type, type id, power,
        // mode, temperature, wind speed, healthy state.
        String[] selectionArgs = { devBrand, devType, devTypeId, power, mode, temp, windSpeed, healthy };

        SQLiteDatabase db = null;
        try {
            // 打开数据库的连接
            db = mDataBaseHelper.getReadableDatabase();
            // 查询表中的数据
            Cursor cursor = db.query("hongwai_order", // The table
                                                      // to query
                    new String[] { "code" }, // The
                                             // columns
                                             // to return
                    selection, // The columns for the WHERE clause
                    selectionArgs, // The values for the WHERE clause
                    null, // don't group the rows
                    null, // don't filter by row groups
                    null // The sort order
                    );

            // 获取查询到的数据
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("code");
                code = cursor.getString(columnIndex);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != db) {
                db.close();
            }
        }
        return code;
    }

    /**
     * For each order, rewrites only version, code and temperature_limit on rows matching all eight
     * key columns; the key columns are left as they are. An order matching no row changes nothing,
     * and the update count is not checked. dev_type comes from order.devType. All updates share
     * one transaction, so an exception rolls back the whole list.
     */
    public synchronized void updateOrder(List<HongwaiOrder> orderList) {

        if (null == orderList) {
            if (DEBUG)
                Log.d(TAG, "updateOrder() # orderList is null");
            return;
        }

        SQLiteDatabase db = null;
        try {
            // 打开数据库的连接
            db = mDataBaseHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (HongwaiOrder order : orderList) {
                    ContentValues values = new ContentValues();
                    values.put("version", order.version);
                    values.put("code", order.code);
                    values.put("temperature_limit", order.temperatureLimit);

                    String selection = "dev_brand = ? and "
                            + "dev_type = ? and "
                            + "dev_type_id = ? and "
                            + "power = ? and "
                            + "mode = ? and "
                            + "temperature = ? and "
                            + "wind_speed = ? and "
                            + "healthy_state = ?";

                    // Values line up with the eight placeholders above; a null among them goes to
                    // update as it stands.
                    String[] selectionArgs = {order.devBrand, order.devType, order.devTypeID,
                            order.power, order.mode, order.temperature,
                            order.windSpeed, order.healthyState};
                    if (DEBUG)
                        Log.d(TAG, order.toString());
                    db.update("hongwai_order", values, selection, selectionArgs);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != db) {
                db.close();
            }
        }
    }

    /**
     * Returns true when at least one row for this brand, type and type id has healthy_state "T".
     * Returns false when no row matches or on a caught error. No null check is made on the
     * arguments.
     */
    public synchronized boolean hasHealthy(String mDevBrand, String mDevType, String mDevModel) {
        // select columns
        String selection = "dev_brand = ? and "
                + "dev_type = ? and "
                + "dev_type_id = ? and "
                + "healthy_state = ?";

        String[] hasWhere = {mDevBrand, mDevType, mDevModel, "T"};

        SQLiteDatabase db = null;
        boolean hasUpdate = false;
        try {
            // 打开数据库的连接
            db = mDataBaseHelper.getReadableDatabase();
            // 查询表中的数据
            Cursor cursor = db.query("hongwai_order", // The
                    // table to
                    // query
                    new String[]{"healthy_state"}, // The
                    // columns
                    // to return
                    selection, // The columns for the WHERE clause
                    hasWhere, // The values for the WHERE clause
                    null, // don't group the rows
                    null, // don't filter by row groups
                    null // The sort order
            );

            if (null != cursor) {
                // Only the row count matters; the returned healthy_state column is never read.
                if (cursor.getCount() > 0) {
                    hasUpdate = true;
                } else {
                    hasUpdate = false;
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != db) {
                db.close();
            }
        }
        return hasUpdate;
    }

    /**
     * Returns the version of the first row for this brand, type and type id, so a non-null result
     * shows both that codes are stored for the model and which version they carry. Returns null
     * when any argument is null, no row matches, or an error is caught.
     */
    public synchronized String hasOrder(String mDevBrand, String mDevType, String mDevModel) {
        if (mDevBrand == null || mDevType == null || mDevModel == null) {
            return null;
        }

        // select columns
        String selection = "dev_brand = ? and "
                + "dev_type = ? and "
                + "dev_type_id = ?";

        String[] hasWhere = { mDevBrand, mDevType, mDevModel };

        SQLiteDatabase db = null;
        String version = null;
        try {
            // 打开数据库的连接
            db = mDataBaseHelper.getReadableDatabase();
            // 查询表中的数据
            Cursor cursor = db.query("hongwai_order", // The
                                                      // table to
                                                      // query
                    new String[] { "version" }, // The
                                                // columns
                                                // to
                                                // return
                    selection, // The columns for the WHERE clause
                    hasWhere, // The values for the WHERE clause
                    null, // don't group the rows
                    null, // don't filter by row groups
                    null // The sort order
                    );

            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("version");
                version = cursor.getString(columnIndex);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != db) {
                db.close();
            }
        }
        return version;
    }

    /**
     * Lists every learned code stored for this mac under the current user, ordered by keyCode
     * descending. The list is never null; it is empty when nothing matches or when an error is
     * caught after the query starts. The userId is read before the try block, so a failure reading
     * the login reaches the caller.
     */
    public synchronized List<HongwaiOrder.UserIRCode> getUserIRCode(String mac) {
        List<HongwaiOrder.UserIRCode> codeList = new ArrayList<HongwaiOrder.UserIRCode>();
        // select columns
        String selection = "mac = ? and "
                + "userId = ?";
        // where values
        String[] hasWhere = {mac, LoginInfo.getLoginInfo().user.userId};
        SQLiteDatabase db = null;
        try {
            // 打开数据库的连接
            db = mDataBaseHelper.getReadableDatabase();
            // 查询表中的数据
            Cursor cursor = db.query("userLearn", // The
                    // table to
                    // query
                    HongwaiOrder.UserIRCode.all(), // The
                    // columns
                    // to return
                    selection, // The columns for the WHERE clause
                    hasWhere, // The values for the WHERE clause
                    null, // don't group the rows
                    null, // don't filter by row groups
                    "keyCode DESC" //The sort order(keyCode)
            );

            // The cursor starts before the first row, so moveToNext visits each row once, and each
            // row becomes a new UserIRCode.
            while (cursor.moveToNext()) {
                HongwaiOrder.UserIRCode code = new HongwaiOrder.UserIRCode();
                // The stored column command fills irCode; the other fields take columns of the
                // same name.
                code.irCode = cursor.getString(cursor.getColumnIndex("command"));
                code.devType = cursor.getString(cursor.getColumnIndex("devType"));
                code.extra = cursor.getString(cursor.getColumnIndex("extra"));
                code.mac = cursor.getString(cursor.getColumnIndex("mac"));
                code.name = cursor.getString(cursor.getColumnIndex("name"));
                code.version = cursor.getString(cursor.getColumnIndex("version"));
                code.keycode = cursor.getString(cursor.getColumnIndex("keyCode"));
                code.userId = cursor.getString(cursor.getColumnIndex("userId"));
                codeList.add(code);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != db) {
                db.close();
            }
        }
        return codeList;
    }

    /**
     * Returns the first learned code matching mac, name and the current user, or null when none
     * matches or an error is caught. As in the list version, the userId is read outside the try.
     */
    public synchronized HongwaiOrder.UserIRCode getUserIRCode(String mac, String name) {
        HongwaiOrder.UserIRCode code = null;

        // select columns
        String selection = "mac = ? and "
                + "name = ? and "
                + "userId = ?";
        // where values
        String[] hasWhere = {mac, name, LoginInfo.getLoginInfo().user.userId};

        SQLiteDatabase db = null;
        try {
            // 打开数据库的连接
            db = mDataBaseHelper.getReadableDatabase();
            // 查询表中的数据
            Cursor cursor = db.query("userLearn", // The
                    // table
                    // to
                    // query
                    HongwaiOrder.UserIRCode.all(), // The
                    // columns
                    // to
                    // return
                    selection, // The columns for the WHERE clause
                    hasWhere, // The values for the WHERE clause
                    null, // don't group the rows
                    null, // don't filter by row groups
                    null // The sort order
            );

            if (cursor.moveToFirst()) {
                code = new HongwaiOrder.UserIRCode();
                code.irCode = cursor.getString(cursor.getColumnIndex("command"));
                code.devType = cursor.getString(cursor.getColumnIndex("devType"));
                code.extra = cursor.getString(cursor.getColumnIndex("extra"));
                code.mac = cursor.getString(cursor.getColumnIndex("mac"));
                code.name = cursor.getString(cursor.getColumnIndex("name"));
                code.version = cursor.getString(cursor.getColumnIndex("version"));
                code.keycode = cursor.getString(cursor.getColumnIndex("keyCode"));
                code.userId = cursor.getString(cursor.getColumnIndex("userId"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != db) {
                db.close();
            }
        }
        return code;
    }

    /**
     * Deletes every learned code for this mac under the current user. Returns true only when at
     * least one row was removed, so an already empty set gives false. Here the userId lookup sits
     * inside the try, so a failure there also yields false.
     */
    public synchronized boolean clearUserIRCode(String mac) {
        boolean result = false;
        SQLiteDatabase db = null;
        try {
            // 打开数据库的连接
            String selection = "mac = ? and "
                    + "userId = ?";
            // where values
            String[] targs = {mac, LoginInfo.getLoginInfo().user.userId};
            db = mDataBaseHelper.getWritableDatabase();
            db.beginTransaction();
            result = db.delete("userLearn", selection, targs) > 0;
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            // db stays null only when the handle could not be opened; then no transaction was
            // begun and nothing needs closing.
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return result;
    }

    /**
     * Deletes the learned code with this keyCode for the mac and current user. A delete that
     * removes nothing is logged and returns false, as does any caught error. The empty transaction
     * still commits.
     */
    public synchronized boolean delUserIRCode(String mac, String keycode) {
        boolean result = false;
        SQLiteDatabase db = null;
        try {
            // 打开数据库的连接
            String selection = "mac = ? and "
                    + "keyCode = ? and "
                    + "userId = ?";
            // where values
            String[] targs = {mac, keycode, LoginInfo.getLoginInfo().user.userId};
            db = mDataBaseHelper.getWritableDatabase();
            db.beginTransaction();
            int count = db.delete("userLearn", selection, targs);
            // 失败时打印
            if (0 == count) {
                Log.e("ERROR", "delete db " + keycode);
                result = false;
            } else {
                result = true;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return result;
    }

    /**
     * Overwrites command and version on the device's learned codes with this name. Returns false only on an
     * exception or a -1 count.
     */
    public synchronized boolean updateUserIrCode(String mac, String name, String ircode,
                                                 String version) {
        boolean result = false;
        SQLiteDatabase db = null;
        try {
            // 打开数据库的连接
            db = mDataBaseHelper.getWritableDatabase();
            db.beginTransaction();

            // 添加字段值
            ContentValues values = new ContentValues();
            // name is written back with the same value used in the WHERE clause, so a row's name
            // never changes here.
            values.put("name", name);
            values.put("command", ircode);
            values.put("version", version);

            // 更新数据库中的指令
            String selection = "mac = ? and "
                    + "name = ? and "
                    + "userId = ?";

            String[] selectionArgs = {mac, name, LoginInfo.getLoginInfo().user.userId};
            int count = db.update("userLearn", values, selection,
                    selectionArgs);

            // 失败时打印
            if (count == -1) {
                Log.e("ERROR", "insert db " + name);
                result = false;
            } else {
                result = true;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return result;

    }

    /**
     * get earliest ir code version
     *
     * @param mac device mac
     * @return version String
     */
    public synchronized String getOldestVersion(String mac) {
        String version = null;
        // select columns
        String selection = "mac = ? and "
                + "userId = ?";
        // where values
        String[] hasWhere = {mac, LoginInfo.getLoginInfo().user.userId};
        SQLiteDatabase db = null;
        try {
            // 打开数据库的连接
            db = mDataBaseHelper.getReadableDatabase();
            // 查询表中的数据
            Cursor cursor = db.query("userLearn", // The
                    // table to
                    // query
                    new String[]{"version"}, // The
                    // columns
                    // to return
                    selection, // The columns for the WHERE clause
                    hasWhere, // The values for the WHERE clause
                    null, // don't group the rows
                    null, // don't filter by row groups
                    "version ASC" //The sort order
            );

            // With "version ASC", the first row holds the lowest version in the column's sort
            // order; with no rows, the result stays null.
            if (cursor.moveToFirst()) {
                version = cursor.getString(cursor.getColumnIndex("version"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != db) {
                db.close();
            }
        }
        return version;
    }

    /**
     * Inserts all learned codes in one transaction under the current userId, and returns true only
     * when every insert succeeds. The first -1 stops the loop and returns false, but
     * setTransactionSuccessful still runs, so rows inserted before the failure are committed. An
     * empty list returns true with nothing written, and a null list throws inside the try and
     * returns false.
     */
    public synchronized boolean insertUserIrColde(List<HongwaiOrder.UserIRCode> codeList) {
        boolean result = false;
        SQLiteDatabase db = null;
        try {
            // 打开数据库的连接
            db = mDataBaseHelper.getWritableDatabase();
            db.beginTransaction();
            // One ContentValues is reused; each pass puts the same six keys, so every value is
            // replaced before the next insert. The devType and extra fields of a code are not
            // written.
            ContentValues values = new ContentValues();
            result = true;
            for (HongwaiOrder.UserIRCode code : codeList) {
                // 添加字段值
                values.put("mac", code.mac);
                values.put("name", code.name);
                values.put("command", code.irCode);
                values.put("version", code.version);
                values.put("keyCode", code.keycode);
                values.put("userId", LoginInfo.getLoginInfo().user.userId);

                // 指令插入到数据库中，失败时停止插入
                if (db.insert("userLearn", null, values) == -1) {
                    result = false;
                    break;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            if (db != null) {
                // Has its own try so a failure while ending the transaction or closing is printed,
                // not thrown to the caller.
                try {
                    db.endTransaction();
                    db.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Returns true when the current user has at least one learned code with this name for the mac.
     * Only the row count is used, so the selected column and the sort order do not affect the
     * result. The userId is read before the try.
     */
    public synchronized boolean isExist(String mac, String name) {
        boolean isExist = false;
        // select columns
        String selection = "name = ? and "
                + "mac = ? and "
                + "userId = ?";

        // where values
        String[] hasWhere = {name, mac, LoginInfo.getLoginInfo().user.userId};
        SQLiteDatabase db = null;
        try {
            // 打开数据库的连接
            db = mDataBaseHelper.getReadableDatabase();
            // 查询表中的数据
            Cursor cursor = db.query("userLearn", // The
                    // table to
                    // query
                    new String[]{"version"}, // The
                    // columns
                    // to return
                    selection, // The columns for the WHERE clause
                    hasWhere, // The values for the WHERE clause
                    null, // don't group the rows
                    null, // don't filter by row groups
                    "version ASC" //The sort order
            );

            if (cursor.getCount() > 0) {
                isExist = true;
            } else {
                isExist = false;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != db) {
                db.close();
            }
        }
        return isExist;
    }

    /**
     * Inserts one learned code for the current user. Returns true when insert gives a row id,
     * false on -1 or a caught error. No check for an existing name is made here; isExist does that
     * lookup.
     */
    public synchronized boolean insertUserIrCode(String mac, String name, String ircode,
                                                 String version, String keycode) {
        boolean result = false;

        SQLiteDatabase db = null;
        try {
            // 打开数据库的连接
            db = mDataBaseHelper.getWritableDatabase();
            db.beginTransaction();
            // 添加字段值
            ContentValues values = new ContentValues();
            values.put("mac", mac);
            values.put("name", name);
            values.put("command", ircode);
            values.put("version", version);
            values.put("keyCode", keycode);
            values.put("userId", LoginInfo.getLoginInfo().user.userId);

            // 指令插入到数据库中
            long index = db.insert("userLearn", null, values);

            // 失败时打印
            if (index == -1) {
                Log.e("ERROR", "insert db " + name);
                result = false;
            } else {
                result = true;
            }
            // Marked successful even after a -1, since there is nothing to roll back in that case.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return result;
    }

}
