/*
 * Keeps one row per air box MAC in the app's common.db, holding the stored text of its bound air
 * conditioner (ACDevice) and air fan (APDevice), with the literal string "null" meaning not bound.
 * The static initializer creates or migrates the schema when the class loads. After that, each
 * public method opens its own connection, runs one statement or query and closes it. Binding first
 * makes sure the box row exists through addAirBox, then updates one column; unbinding writes
 * "null" back.
 */
package com.galdarix.uhome.airmanager.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.galdarix.uhome.airmanager.AirBoxApplication;
import com.galdarix.uhome.airmanager.server.IRDevice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class DBHelper {

	private static final int mVersion = 1; // 数据库版本
	/**
	 * Resolved from the application instance when the class loads, so AirBoxApplication must
	 * already exist before DBHelper is first touched; the trailing slash lets DB_FILE be appended
	 * directly.
	 */
	public static final String DB_PATH = AirBoxApplication.getInstance().getDatabasePath("common.db").getParent() + "/";
	private static final String DB_FILE = "common.db";
	private static final String COPY_DB_PATH = "/sdcard/common.db";
	private static final String TAG = DBHelper.class.toString();
	
	/**
	 * Creates the folder first so the parent path exists before the file is created; returns null
	 * when opening fails, which the callers check.
	 */
	private static synchronized SQLiteDatabase createOrOpenDatabase(){
		SQLiteDatabase db = null;
		try {
			new File(DB_PATH).mkdirs();
			db = SQLiteDatabase.openDatabase(DB_PATH+DB_FILE, null, SQLiteDatabase.CREATE_IF_NECESSARY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return db;
	}

	private static void closeDatabase(SQLiteDatabase db)
	{
    	if(db != null && db.isOpen()){
    		db.close();
    	}
	}
	
	public static void dropTables(){
	}
	static {
		initDBTables();
	}
	
	private static void initDBTables() {
		SQLiteDatabase db = DBHelper.createOrOpenDatabase();

		// A new file reports version 0, so it gets the table and is stamped version 1; a file with
		// a higher stored version goes to downGrade and is then stamped version 1.
		int version = db.getVersion();
		if (version != mVersion) {
			if (db.isReadOnly()) {
				throw new SQLiteException("Can't upgrade read-only database from version " + db.getVersion()
						+ " to " + mVersion + ": " + DB_PATH+DB_FILE);
			}

			// The version stamp is written inside the same transaction, so if table creation
			// throws, endTransaction rolls both back and the migration runs again the next time
			// the class is loaded.
			db.beginTransaction();
			try {
				if (version == 0) {
					initial(db);
				} else if (version > mVersion) {
					downGrade(db);
				} else {
					upGrade(db, version, mVersion);
				}
				db.setVersion(mVersion);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		DBHelper.closeDatabase(db);
	}
	
	private static void downGrade(SQLiteDatabase db) {
		
	}
	
	private static void upGrade(SQLiteDatabase db , int oldVersion , int newVersion) {
		Log.d(TAG, "db upGrade verion from "+oldVersion+" to "+newVersion);
		db.execSQL("drop table if exists airBindingInfo ;");//升级清掉所有的数据
		initial(db);
	}
	
	private static void initial(SQLiteDatabase db) {
		//initial table 初始化表
		db.execSQL("create table if not exists airBindingInfo ("
				+ "airBoxMac text,"
				+ "ACDevice text,"
				+ "APDevice text);");
		Log.d(TAG, "initial db verion : "+mVersion);
	}

	/**
	 * True when either column holds anything other than "null" for this MAC; false when the MAC
	 * has no row.
	 */
	public static boolean isBindingDevice(String airMac){
		return isBindingAC(airMac)||isBindingAP(airMac);
	}
	
	/**
	 * 通过Mac得到绑定设备
	 * @param airMac
	 * @return
	 */
	private static IRDevice getIRDevice(String airMac , String acOrAp){
		SQLiteDatabase db = createOrOpenDatabase();//创建打开数据库
		IRDevice resIrDevice = null;
		if(db != null){
			// The column name is concatenated because SQL placeholders bind values only, not
			// identifiers; the two callers pass ACDevice or APDevice.
			String sql = "select "+acOrAp+" from airBindingInfo where airBoxMac = ?";
			Cursor cursor = db.rawQuery(sql,new String[]{airMac});
			
			if(cursor != null){
				// Only the first row is read, and addAirBox avoids duplicate rows per MAC; having
				// no row and a stored "null" both give null.
				if(cursor.moveToNext()){
					String json = cursor.getString(0);
					if(!json.equals("null")){//未绑定时字段存的是"null"字符串
						resIrDevice = new IRDevice(json);
					}
				}
				cursor.close();
			}
			Log.d(TAG , "getACIRDevice sql:"+sql);
		}
    	closeDatabase(db);
		return resIrDevice;	
	}
	
	/**
	 * 通过MAC得到绑定的空调扇
	 * @param airMac
	 * @return
	 */
	
	public static IRDevice getAPIRDevice(String airMac){
		return getIRDevice(airMac,"APDevice");
	}
	
	/**
	 * 通过MAC得到绑定的空调
	 * @param airMac
	 * @return
	 */
	public static IRDevice getACIRDevice(String airMac){
		return getIRDevice(airMac, "ACDevice");	
	}
	
	/**
	 * 是否绑定了红外空调
	 * @return
	 */
	public static boolean isBindingAC(String airMac){
		// Builds an IRDevice from the stored value just to test it for null, whereas isBindingAP
		// compares the raw string.
		IRDevice irDevice = getACIRDevice(airMac);
		return irDevice != null;
	}
	
	/**
	 * 是否绑定了红外空调扇
	 * @return
	 */
	public static boolean isBindingAP(String airMac){
		SQLiteDatabase db = createOrOpenDatabase();
		boolean result = false;
		if(db != null){
			String sql = "select APDevice from airBindingInfo where airBoxMac = ?";
			Cursor cursor = db.rawQuery(sql,new String[]{airMac});
			if(cursor != null){
				if(cursor.moveToNext()){
					String type = cursor.getString(0);
					if(type.equals("null")){
						result = false;
					}else{
						result = true;
					}
				}
				cursor.close();
			}
			Log.d(TAG , "isBindingAP sql:"+sql);
		}
    	closeDatabase(db);
		return result;
	}
	
	
	
	
	
	/**
	 * 添加一个空气盒
	 * @param airMac
	 */
	public static void addAirBox(String airMac){
		SQLiteDatabase db = createOrOpenDatabase();
		if(db != null){
			String sql = "select airBoxMac from airBindingInfo where airBoxMac = ?;";
			Cursor cursor = db.rawQuery(sql,new String[]{airMac});
			if(cursor != null){
				// Returns early when a row for this MAC already exists, so repeated calls leave
				// one row; the database is closed on this path as well.
				if(cursor.getCount() > 0){
					cursor.close();
					Log.d(TAG, "air mac :"+airMac+" is aleardy have!");
					closeDatabase(db);
					return;
				}else{
					cursor.close();
				}
			}
			// Values follow the column order airBoxMac, ACDevice, APDevice, so a new box starts
			// with both devices unbound.
			sql = "insert into airBindingInfo values(?,'null','null');";
			db.execSQL(sql,new String[]{airMac});
			Log.d(TAG , "addAirBox sql:"+sql);
		}
		closeDatabase(db);
	}
	
	/**
	 * 删除一个空气盒
	 * @param airMac
	 */
	public static void deleteAirBox(String airMac){
		SQLiteDatabase db = createOrOpenDatabase();
		if(db != null){
			// Deletes the whole row, bindings included; an unknown MAC changes nothing.
			String sql = "delete from airBindingInfo where airBoxMac = ?;";
			db.execSQL(sql,new String[]{airMac});
			Log.d(TAG , "deleteAirBox sql:"+sql);
		}
		closeDatabase(db);
	}
	
	/**
	 * 清楚所有绑定信息
	 * @param airMac
	 */
	public static void clearBindInfor(String airMac){
		// The two updates use separate connections and are not one transaction; unlike
		// deleteAirBox, the row remains with both columns set to "null".
		unBindACDevice(airMac);
		unBindAPDevice(airMac);
	}
	
	
	/**
	 * 解除空调的绑定
	 */
	public static void unBindACDevice(String airMac){
		SQLiteDatabase db = createOrOpenDatabase();
		if(db != null){
			String sql = "update airBindingInfo set ACDevice = 'null' where airBoxMac = ?;";
			db.execSQL(sql,new String[]{airMac});
			Log.d(TAG , "unBindACDevice sql:"+sql);
		}
		closeDatabase(db);
	}
	
	/**
	 * 解除空气扇的绑定
	 */
	public static void unBindAPDevice(String airMac){
		SQLiteDatabase db = createOrOpenDatabase();
		if(db != null){
			String sql = "update airBindingInfo set APDevice = 'null' where airBoxMac = ?;";
			db.execSQL(sql,new String[]{airMac});
			Log.d(TAG , "unBindAPDevice sql:"+sql);
		}
		closeDatabase(db);
	}
	
	/**
	 * 绑定空调
	 * @param airMac
	 * @param ACDevice
	 */
	public static void bindACDevice(String airMac , String ACDevice){
		SQLiteDatabase db = createOrOpenDatabase();
		if(db != null){
			// addAirBox opens and closes its own connection and runs before the update so the row
			// exists; otherwise the update would match nothing for a new MAC.
			addAirBox(airMac);
			String sql = "update airBindingInfo set ACDevice = ? where airBoxMac = ?;";
			db.execSQL(sql,new String[]{ACDevice,airMac});
			Log.d(TAG , "bindACDevice sql:"+sql);
		}
		closeDatabase(db);
	}
	
	
	/**
	 * 绑定空气扇
	 * @param airMac
	 * @param APDevice
	 */
	public static void bindAPDevice(String airMac , String APDevice){
		SQLiteDatabase db = createOrOpenDatabase();
		if(db != null){
			
			addAirBox(airMac);
			String sql = "update airBindingInfo set APDevice = ? where airBoxMac = ?;";
			db.execSQL(sql,new String[]{APDevice,airMac});
			Log.d(TAG , "bindAPDevice sql:"+sql);
		}
		closeDatabase(db);
	}
	/**
	 * Reads the whole source into one buffer sized by available(), which for a FileInputStream is
	 * the bytes left in the file, then writes it out. Errors are printed, not thrown, so the
	 * caller cannot tell that a copy failed.
	 */
	public static void copyFile(String srcfile,String desfile){
		byte[] data;
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(new File(srcfile));
			data = new byte[fis.available()];

			File file = new File(desfile);
			fos = new FileOutputStream(file);

			fis.read(data);
			fos.write(data);
			fis.close();
			fos.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try { if (fis != null) fis.close(); } catch (Exception e) { e.printStackTrace(); }
			try { if (fos != null) fos.close(); } catch (Exception e) { e.printStackTrace(); }
		}
	}
	
	public static void copyDB(){
		copyFile(DB_PATH+DB_FILE,COPY_DB_PATH);
	}
}
