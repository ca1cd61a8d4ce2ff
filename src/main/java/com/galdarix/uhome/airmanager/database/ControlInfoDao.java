/*
 * Stores and reads one row of air-conditioner control settings per mode value in the CONTROL_INFO
 * table. saveControlInfo looks the mode up through getControlInfoByMode, then updates or inserts.
 * As long as every write goes through here, the two methods keep at most one row per mode. Both
 * methods hold the instance monitor and the shared lock object. Java monitors are reentrant, so
 * the lookup nested inside save does not block. Failures are logged and swallowed, so callers get
 * no error.
 */
package com.galdarix.uhome.airmanager.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galdarix.uhome.airmanager.activity.ControlActivity.ControlInfo;

public class ControlInfoDao {
	private static ControlInfoDao mDao = null;
	private Context mContext = null;
	private final static String TAG = ControlInfoDao.class.getName() ; 
	private ControlInfoDatabaseHelper mDBHelper = null;
	public static final Object lock = new Object();
	
	private ControlInfoDao(Context context)
	{
		mContext = context ; 
		mDBHelper = ControlInfoDatabaseHelper.getHelper(mContext) ; 
	}
	/**
	 * Returns the one shared instance; the context given on the first call is the one kept.
	 */
	public static ControlInfoDao getInstance(Context context)
	{
		if(mDao == null)
			mDao = new ControlInfoDao(context) ; 
		return mDao ; 
	}
	
	public synchronized void saveControlInfo(ControlInfo info)
	{
		SQLiteDatabase database = null ;
		try
		{
			synchronized(lock)
			{
				database = mDBHelper.getReadableDatabase() ;  
				
				// Upsert step: saving mode 2 twice inserts a row the first time and updates that
				// same row the second time, because the table itself has no unique key on MODE.
				ControlInfo temp = getControlInfoByMode(info.getMode()) ; 
				if(temp != null)
				{
					String updatesql = "UPDATE CONTROL_INFO SET TEMPETATURE = ?,WIND = ?,JINGHUA = ?,AC_MODE = ?,HEALTHY = ?  WHERE MODE = ?" ; 
					Object[] args = {info.getTempetature(),info.getWind() , info.getJinghuaState() , info.getAcModel() , info.getHealthy() , info.getMode()} ; 
					database.execSQL(updatesql, args);
				}
				else
				{
					String insertsql = "INSERT INTO CONTROL_INFO (MODE,TEMPETATURE,WIND,JINGHUA,AC_MODE,HEALTHY) VALUES (?,?,?,?,?,?)" ; 
					Object[] args = {info.getMode() ,info.getTempetature() , info.getWind() , info.getJinghuaState() , info.getAcModel() , info.getHealthy()} ; 
					database.execSQL(insertsql, args) ; 
				}				
			}
			
		}
		catch (Exception e) {
			Log.e(TAG, e.toString()) ;
		}
		finally
		{
			if(database != null && database.isOpen())
				database.close() ; 
		}
	}
	
	/**
	 * Returns null when no row has this mode or when the query throws; only the first matching row
	 * is read, which the break enforces. A null mode becomes the text "null" through
	 * String.valueOf and matches no row.
	 */
	public synchronized ControlInfo getControlInfoByMode(Integer mode)
	{
		ControlInfo controlInfo = null ; 
		Cursor cursor = null ; 
		try
		{
			synchronized(lock)
			{
				SQLiteDatabase database = mDBHelper.getReadableDatabase() ;  
				String sql = "select MODE,TEMPETATURE,WIND,JINGHUA,AC_MODE,HEALTHY  from CONTROL_INFO where MODE = ?" ; 
				cursor = database.rawQuery(sql, new String[]{String.valueOf(mode)}) ; 
				while (cursor.moveToNext()) 
				{
					controlInfo = new ControlInfo() ; 
					controlInfo.setMode(cursor.getInt(0));
					controlInfo.setTempetature(cursor.getInt(1));
					controlInfo.setWind(cursor.getInt(2)); 
					controlInfo.setJinghuaState(cursor.getInt(3));
					controlInfo.setAcModel(cursor.getInt(4));
					controlInfo.setHealthy(cursor.getInt(5));
					
					break ; 
				}
			}
			
		}
		catch (Exception e) {
			Log.e(TAG, e.toString()) ;
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close() ; 
			}
				
		}
		return controlInfo ; 
	}
	

}
