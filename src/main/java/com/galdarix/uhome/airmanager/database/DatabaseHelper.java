/*
 * Defines user_infomation.db through SQLiteOpenHelper with three tables: saved accounts, infrared
 * control orders and user-learned infrared commands. onCreate builds all three on a fresh file.
 * onUpgrade drops and rebuilds them, so any change of DATABASE_VERSION wipes accounts, orders and
 * learned commands. AccountInformation supplies the account table and column names as constants.
 * copyDB copies the raw file out to external storage.
 */
package com.galdarix.uhome.airmanager.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String TAG = "DatabaseHelper";
	private static final String USER_INFO_DB = "user_infomation.db";
	private static final int DATABASE_VERSION = 9;
	
	
	/**
	 * Only constants; the account table is created from these names, so renaming one here changes
	 * the created schema, and an existing file picks that up only after a version change runs
	 * onUpgrade.
	 */
	public class AccountInformation {
		//account information table
		public static final String TABLE_NAME = "ACCOUNT_TABLE";
		public static final String USER_NAME = "username";
		public static final String USER_TYPE = "user_type";
		public static final String PASSWORD = "password";
		public static final String LAST_LOGIN_DATA = "last_login_data";
		public static final String REMEMBER_PASSWORD = "remember_password";
	}

	public DatabaseHelper(Context context) {
		super(context, USER_INFO_DB, null, DATABASE_VERSION);
	}

	
	 @Override
    public void onCreate(SQLiteDatabase db) {
        // The userLearn primary key over mac, name, command and userId makes inserting the same
        // four values twice fail, while devType, version and keyCode fall back to 'AC', '0' and
        // '0' when omitted. The LONG type name gives last_login_data numeric affinity in SQLite,
        // so whole-number values keep their integer form.
        db.execSQL("CREATE TABLE " + AccountInformation.TABLE_NAME + " ("
        		+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
        		+ AccountInformation.USER_NAME + " TEXT NOT NULL," 
        		+ AccountInformation.USER_TYPE + " TEXT NOT NULL," 
        		+ AccountInformation.PASSWORD + " TEXT,"
                + AccountInformation.LAST_LOGIN_DATA + " LONG," 
                + AccountInformation.REMEMBER_PASSWORD + " INTEGER"
                + ");");
        
        //红外设备控制订单存储表
        db.execSQL("CREATE TABLE hongwai_order ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
                + "dev_brand TEXT,"
                + "dev_type TEXT NOT NULL," 
                + "dev_type_id TEXT," 
                + "version TEXT,"
                + "power TEXT NOT NULL," 
                + "mode TEXT," 
                + "temperature TEXT," 
                + "wind_speed TEXT," 
                + "code TEXT NOT NULL,"
                + "temperature_limit TEXT," 
                + "healthy_state TEXT," 
                + "extra TEXT"
                + ");");
        
        
        //用户学习，红外转发数据表
        db.execSQL("create table if not exists userLearn (" +
        		"mac text not null," +//对应设备的mac地址
        		"name text not null," +//用户自定义名称
        		"command text not null," +//红外转发命令主体
        		"userId text not null," +
        		"devType text default 'AC'," +//设备类型，AC，AP
        		"version text default '0'," +//协议版本
        		"keyCode text default '0'," +//控制命令类型
        		"extra text," +
        		"primary key(mac,name,command,userId)" +
        		");");
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
		// Each drop uses IF EXISTS so an upgrade from a file missing any of the tables still
		// reaches onCreate.
		db.execSQL("DROP TABLE IF EXISTS " + AccountInformation.TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + "hongwai_order");
		db.execSQL("DROP TABLE IF EXISTS " + "userLearn");
		onCreate(db);
	}
	
	public static void copyDB(){
		byte[] data;
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			// The source path is fixed to the app's default databases folder. The whole file is
			// read into one buffer sized by available() and written under the same name on
			// external storage, with errors only printed.
			fis = new FileInputStream(new File("/data/data/com.galdarix.uhome.airmanager/databases/"+USER_INFO_DB));
			data = new byte[fis.available()];

			File file = new File("/sdcard/"+USER_INFO_DB);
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
	}
