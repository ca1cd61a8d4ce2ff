/*
 * Opens the "temperature" database through one process-wide SQLiteOpenHelper and defines its
 * single CONTROL_INFO table of integer columns with no key. On any version change the table is
 * dropped and rebuilt empty, so raising VERSION discards stored settings.
 */
package com.galdarix.uhome.airmanager.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ControlInfoDatabaseHelper extends SQLiteOpenHelper {
	private final static String DB_NAME = "temperature" ; 
	private final static int VERSION = 3 ; 
	private static ControlInfoDatabaseHelper mHelper = null ; 
	private final static String TAG = "TemperatureDatabaseHelper" ; 
	
	private ControlInfoDatabaseHelper(Context context) 
	{
		super(context, DB_NAME, null, VERSION);
	}
	
	/**
	 * Synchronized so concurrent first calls create a single helper; contexts passed on later
	 * calls are ignored.
	 */
	public static synchronized ControlInfoDatabaseHelper getHelper(Context context) 
	{
		if(mHelper == null)
		{
			mHelper = new ControlInfoDatabaseHelper(context) ; 
		}
		return mHelper ; 
	}

	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		try
		{
			String sql = "CREATE TABLE CONTROL_INFO (MODE INTEGER,TEMPETATURE INTEGER,WIND INTEGER,JINGHUA INTEGER,AC_MODE INTEGER,HEALTHY INTEGER)" ;
			db.execSQL(sql);
		}
		catch(Exception e)
		{
			Log.e(TAG, e.toString()) ; 
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		try
		{
			String sql = "DROP TABLE CONTROL_INFO" ;
			db.execSQL(sql);
		}
		catch(Exception e)
		{
			Log.e(TAG, e.toString()) ; 
		}
		// Runs even when the drop failed, for example because the table was absent, so the table
		// is still recreated.
		onCreate(db) ; 
	}
}
