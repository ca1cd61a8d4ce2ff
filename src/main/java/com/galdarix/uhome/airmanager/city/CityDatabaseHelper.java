/*
 * Keeps a local SQLite table of cities and tracks which city is selected. On first use,
 * initDatabaseData counts the rows and, if the table is empty, bulk-loads the list parsed by
 * DataHelper in one transaction. updateSelectedCity then makes sure some city is selected, falling
 * back to a fixed id. Lookups by id, name, selection flag or substring each open the database, map
 * the first row or every matching row into a City, and close it again. Selecting a city clears the
 * flag on all rows before setting it, then reports the choice to the server for the logged-in
 * user.
 */
package com.galdarix.uhome.airmanager.city;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.galdarix.uhome.airmanager.server.LoginInfo;
import com.galdarix.uhome.airmanager.server.ServerHelper;

import java.util.ArrayList;
import java.util.List;

public class CityDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Kept so initDatabaseData can read the bundled raw city list.
	 */
	private Context mContext;
	private static final String USER_INFO_DB = "citys.db";
	/**
	 * Raising this version triggers onUpgrade, which discards every stored row and the current
	 * selection.
	 */
	private static final int DATABASE_VERSION = 2;

	public CityDatabaseHelper(final Context context) {
		super(context, USER_INFO_DB, null, DATABASE_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		// The schema has no latitude or longitude columns. selected is the only nullable column,
		// but every insert sets it to 1 or 0.
		db.execSQL("CREATE TABLE " + TableCityMetaData.TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," + TableCityMetaData.CITY_ID + " TEXT NOT NULL," + TableCityMetaData.CITY_NAME_EN + " TEXT NOT NULL," + TableCityMetaData.CITY_NAME_CN + " TEXT NOT NULL," + TableCityMetaData.DISTRICT_EN + " TEXT NOT NULL," + TableCityMetaData.DISTRICT_CN + " TEXT NOT NULL," + TableCityMetaData.PROVINCE_EN + " TEXT NOT NULL," + TableCityMetaData.PROVINCE_CN + " TEXT NOT NULL," + TableCityMetaData.COUNTRY_EN + " TEXT NOT NULL," + TableCityMetaData.COUNTRY_CN + " TEXT NOT NULL," + TableCityMetaData.STATION_TYPE + " TEXT NOT NULL," + TableCityMetaData.SELECTED + " INTEGER)" + ";");
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		// Upgrades do not migrate data: the table is dropped and recreated empty, and the next
		// initDatabaseData call refills it because the count is then zero.
		db.execSQL("DROP TABLE IF EXISTS " + TableCityMetaData.TABLE_NAME);
		onCreate(db);
	}

	/**
	 * Counts rows by querying only the id column and taking the cursor size. Any exception is
	 * printed and yields 0, which initDatabaseData treats as an empty table and reseeds.
	 */
	public int getCountOfCityInDatabase() {
		int count = 0;
		SQLiteDatabase db = getReadableDatabase();
		String[] projection = { TableCityMetaData.CITY_ID };
		Cursor cursor = null;
		try {
			cursor = db.query(TableCityMetaData.TABLE_NAME, projection, null, null, null, null, null);
			count = cursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return count;
	}

	public void initDatabaseData() {
		// Seeding happens only when the count is zero, so repeated calls do not duplicate rows
		// once the table has data.
		if(getCountOfCityInDatabase() == 0){
			insetCitys(DataHelper.getCitysFromRaw(mContext));
		}
	}
	
	/**
	 * Makes sure a city is selected. If none is, the row with a fixed default id is selected
	 * through updateCityInfo, which also pushes it to the server. If that row is absent, nothing
	 * changes.
	 */
	public void updateSelectedCity(){
		City city = getCitysSelected();
		if(city == null){
			city = getCityByID("101010100");
			if(city!=null){
				updateCityInfo(city, true);
			}
		}
	}
	
	/**
	 * Writes one row using the caller's open database. selected is stored as 1 or 0, and latitude
	 * and longitude are not written.
	 */
	private void insertCity(SQLiteDatabase db, City city, final boolean selected) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(TableCityMetaData.CITY_ID, city.cityId);
		initialValues.put(TableCityMetaData.CITY_NAME_EN, city.cityNameEn);
		initialValues.put(TableCityMetaData.CITY_NAME_CN, city.cityNameCn);
		initialValues.put(TableCityMetaData.DISTRICT_EN, city.districtEn);
		initialValues.put(TableCityMetaData.DISTRICT_CN, city.districtCn);
		initialValues.put(TableCityMetaData.PROVINCE_EN, city.provinceEn);
		initialValues.put(TableCityMetaData.PROVINCE_CN, city.provinceCn);
		initialValues.put(TableCityMetaData.COUNTRY_EN, city.countryEn);
		initialValues.put(TableCityMetaData.COUNTRY_CN, city.countryCn);
		initialValues.put(TableCityMetaData.STATION_TYPE, city.stationType);
		initialValues.put(TableCityMetaData.SELECTED, selected ? 1 : 0);
		db.insert(TableCityMetaData.TABLE_NAME, null, initialValues);
	}

	
	/**
	 * Inserts all given cities unselected inside one transaction, so the batch is committed at
	 * once rather than per row; an empty list commits nothing.
	 */
	public void insetCitys(final List<City> citys) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		for (City city : citys) {
			insertCity(db, city, false);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	/**
	 * Returns the first row whose Chinese or English name equals the argument exactly, or null
	 * when none matches or the query fails. The same string is bound to both placeholders.
	 */
	public City getCityByName(final String cityNameORCityNameEn) {
		SQLiteDatabase db = getReadableDatabase();
		String selection = TableCityMetaData.CITY_NAME_CN + " = ?" + " or " + TableCityMetaData.CITY_NAME_EN + " = ?";
		String[] args = { cityNameORCityNameEn, cityNameORCityNameEn, };
		Cursor cursor = null;
		City city = null;
		try {
			cursor = db.query(TableCityMetaData.TABLE_NAME, null, selection, args, null, null, null);
			if (cursor.moveToFirst()) {
				city = new City();
				city.cityId = cursor.getString(cursor.getColumnIndexOrThrow(TableCityMetaData.CITY_ID));
				city.cityNameEn = cursor.getString(cursor.getColumnIndexOrThrow(TableCityMetaData.CITY_NAME_EN));
				city.cityNameCn = cursor.getString(cursor.getColumnIndexOrThrow(TableCityMetaData.CITY_NAME_CN));
				city.districtEn = cursor.getString(cursor.getColumnIndexOrThrow(TableCityMetaData.DISTRICT_EN));
				city.districtCn = cursor.getString(cursor.getColumnIndexOrThrow(TableCityMetaData.DISTRICT_CN));
				city.provinceEn = cursor.getString(cursor.getColumnIndexOrThrow(TableCityMetaData.PROVINCE_EN));
				city.provinceCn = cursor.getString(cursor.getColumnIndexOrThrow(TableCityMetaData.PROVINCE_CN));
				city.countryEn = cursor.getString(cursor.getColumnIndexOrThrow(TableCityMetaData.COUNTRY_EN));
				city.countryCn = cursor.getString(cursor.getColumnIndexOrThrow(TableCityMetaData.COUNTRY_CN));
				city.stationType = cursor.getString(cursor.getColumnIndexOrThrow(TableCityMetaData.STATION_TYPE));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return city;
	}

	/**
	 * Loads the first row with the given id, or returns null. getCitysMostLike(String, String)
	 * relies on this to turn a matched id into a full City.
	 */
	public City getCityByID(final String cityId) {
		SQLiteDatabase db = getReadableDatabase();
		String selection = TableCityMetaData.CITY_ID + " = ?";
		String[] args = { cityId };
		Cursor cursor = null;
		City city = null;
		try {
			cursor = db.query(TableCityMetaData.TABLE_NAME, null, selection, args, null, null, null);
			if (cursor.moveToFirst()) {
				city = new City();
				city.cityId = cursor.getString(cursor.getColumnIndexOrThrow(TableCityMetaData.CITY_ID));
				city.cityNameEn = cursor.getString(cursor.getColumnIndexOrThrow(TableCityMetaData.CITY_NAME_EN));
				city.cityNameCn = cursor.getString(cursor.getColumnIndexOrThrow(TableCityMetaData.CITY_NAME_CN));
				city.districtEn = cursor.getString(cursor.getColumnIndexOrThrow(TableCityMetaData.DISTRICT_EN));
				city.districtCn = cursor.getString(cursor.getColumnIndexOrThrow(TableCityMetaData.DISTRICT_CN));
				city.provinceEn = cursor.getString(cursor.getColumnIndexOrThrow(TableCityMetaData.PROVINCE_EN));
				city.provinceCn = cursor.getString(cursor.getColumnIndexOrThrow(TableCityMetaData.PROVINCE_CN));
				city.countryEn = cursor.getString(cursor.getColumnIndexOrThrow(TableCityMetaData.COUNTRY_EN));
				city.countryCn = cursor.getString(cursor.getColumnIndexOrThrow(TableCityMetaData.COUNTRY_CN));
				city.stationType = cursor.getString(cursor.getColumnIndexOrThrow(TableCityMetaData.STATION_TYPE));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return city;
	}
	
	/**
	 * 获取被选中的城市
	 */
	public City getCitysSelected() {
		SQLiteDatabase db = getReadableDatabase();
		String selection = TableCityMetaData.SELECTED + " = ?";
		// Selected rows store the integer 1. Binding the string "1" still matches because SQLite
		// applies the column's integer affinity to the comparison.
		String[] args = { "1" };
		Cursor cursor = null;
		City city = null;
		try {
			cursor = db.query(TableCityMetaData.TABLE_NAME, null, selection, args, null, null, null);
			// Only the first flagged row is read; updateCityInfo clears every flag before setting
			// one.
			if (cursor.moveToFirst()) {
				city = new City();
				city.cityId = cursor.getString(cursor.getColumnIndexOrThrow(TableCityMetaData.CITY_ID));
				city.cityNameEn = cursor.getString(cursor.getColumnIndexOrThrow(TableCityMetaData.CITY_NAME_EN));
				city.cityNameCn = cursor.getString(cursor.getColumnIndexOrThrow(TableCityMetaData.CITY_NAME_CN));
				city.districtEn = cursor.getString(cursor.getColumnIndexOrThrow(TableCityMetaData.DISTRICT_EN));
				city.districtCn = cursor.getString(cursor.getColumnIndexOrThrow(TableCityMetaData.DISTRICT_CN));
				city.provinceEn = cursor.getString(cursor.getColumnIndexOrThrow(TableCityMetaData.PROVINCE_EN));
				city.provinceCn = cursor.getString(cursor.getColumnIndexOrThrow(TableCityMetaData.PROVINCE_CN));
				city.countryEn = cursor.getString(cursor.getColumnIndexOrThrow(TableCityMetaData.COUNTRY_EN));
				city.countryCn = cursor.getString(cursor.getColumnIndexOrThrow(TableCityMetaData.COUNTRY_CN));
				city.stationType = cursor.getString(cursor.getColumnIndexOrThrow(TableCityMetaData.STATION_TYPE));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return city;
	}

	public void updateCityInfo(City city,final boolean selected) {
		SQLiteDatabase db = getWritableDatabase();
		// Clearing every row first keeps the selection exclusive. For example, selecting id B
		// while A is selected leaves A at 0 and B at 1. With selected false, the given row is also
		// set to 0, so no city remains selected.
		String sql = "update " + TableCityMetaData.TABLE_NAME + " set " + TableCityMetaData.SELECTED + " = 0 ;";
		
		db.execSQL(sql);
		
		ContentValues values = new ContentValues();
		values.put(TableCityMetaData.SELECTED, selected ? 1 : 0);
		String whereClause = TableCityMetaData.CITY_ID + " = ?";
		String[] whereArgs = { city.cityId };
		// All rows with this id are updated, since city_id is not declared unique.
		db.update(TableCityMetaData.TABLE_NAME, values, whereClause, whereArgs);
		db.close();
		// The server is told only about a newly selected city, and only after the local database
		// is closed.
		if (selected) { // 更新服务器定位
			updateCityToServer(city);
		}
	}
	
	/**
	 * Sends the city to the server for the current user. It returns quietly when the city, the
	 * login info or its user is missing.
	 */
	private void updateCityToServer(City city){

        LoginInfo loginInfo = LoginInfo.getLoginInfo();

        if(city == null || loginInfo == null || loginInfo.user == null){
            return;
        }

        ServerHelper.updateLocation(loginInfo.user.userId, city, null);
	}

    /**
     * Finds the first city whose district contains the district text and whose name contains the
     * city text, in either language. The inner select filters by district and the outer one by
     * name, reading only ids; the first id is then reloaded through getCityByID. For cityName
     * "Hai" and district "Hai", both patterns are "%Hai%". Returns null when nothing matches or on
     * error.
     */
    public City getCitysMostLike(String cityName , String district)
    {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        City resCity = null;
        // The subquery names table_city literally, which equals TableCityMetaData.TABLE_NAME; keep
        // the two in step if the table is renamed.
        String sql = "select "+ TableCityMetaData.CITY_ID +" from ( select * from table_city where "+ TableCityMetaData.DISTRICT_CN +" like ? or "+ TableCityMetaData.DISTRICT_EN +" like ?) where "
                + TableCityMetaData.CITY_NAME_CN +" like ? or "+ TableCityMetaData.CITY_NAME_EN +" like ?;";
        // String concatenation turns a null argument into the pattern "%null%", so null does not
        // mean match-all.
        String cityPattern = "%" + cityName + "%";
        String districtPattern = "%" + district + "%";

        Log.d("sql" , "sql:"+ sql);
        List<String> cityIdList = new ArrayList<String>();
        try {
            // Arguments bind in placeholder order: two district patterns for the inner query, then
            // two city patterns for the outer one.
            cursor = db.rawQuery(sql,new String[]{ districtPattern, districtPattern, cityPattern, cityPattern });
            if (cursor.moveToFirst()) {
                do{
                    cityIdList.add(cursor.getString(cursor.getColumnIndexOrThrow(TableCityMetaData.CITY_ID)));
                }while(cursor.moveToNext());
            }
            Log.d("sql", "cityIdList:" + cityIdList.size());
            if(cityIdList.size() > 0)
            {
                Log.d("sql", cityIdList.get(0));
                resCity = getCityByID(cityIdList.get(0));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        db.close();
        return resCity;
    }

	
	/**
	 * Returns every city whose Chinese or English name contains the input as a substring, mapped
	 * in full. An empty input gives "%%", which matches all rows because both name columns are NOT
	 * NULL. When nothing matches or the query fails, the list is empty, never null.
	 */
	public List<City> getCitysMostLike(String inputInfo) {
		SQLiteDatabase db = getReadableDatabase();
		String selection = TableCityMetaData.CITY_NAME_CN + " LIKE ? OR " + TableCityMetaData.CITY_NAME_EN + " LIKE ?";
		String pattern = "%" + inputInfo + "%";
		String[] args = { pattern, pattern };
		Cursor cursor = null;
		City city = null;
		List<City> cities = new ArrayList<City>();
		try {
			cursor = db.query(TableCityMetaData.TABLE_NAME, null, selection, args, null, null, null);
			if (cursor.moveToFirst()) {
				do{
					// A new City is created per row, since each one is kept in the list.
					city = new City();
					city.cityId = cursor.getString(cursor.getColumnIndexOrThrow(TableCityMetaData.CITY_ID));
					city.cityNameEn = cursor.getString(cursor.getColumnIndexOrThrow(TableCityMetaData.CITY_NAME_EN));
					city.cityNameCn = cursor.getString(cursor.getColumnIndexOrThrow(TableCityMetaData.CITY_NAME_CN));
					city.districtEn = cursor.getString(cursor.getColumnIndexOrThrow(TableCityMetaData.DISTRICT_EN));
					city.districtCn = cursor.getString(cursor.getColumnIndexOrThrow(TableCityMetaData.DISTRICT_CN));
					city.provinceEn = cursor.getString(cursor.getColumnIndexOrThrow(TableCityMetaData.PROVINCE_EN));
					city.provinceCn = cursor.getString(cursor.getColumnIndexOrThrow(TableCityMetaData.PROVINCE_CN));
					city.countryEn = cursor.getString(cursor.getColumnIndexOrThrow(TableCityMetaData.COUNTRY_EN));
					city.countryCn = cursor.getString(cursor.getColumnIndexOrThrow(TableCityMetaData.COUNTRY_CN));
					city.stationType = cursor.getString(cursor.getColumnIndexOrThrow(TableCityMetaData.STATION_TYPE));
					cities.add(city);
				}while(cursor.moveToNext());
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return cities;
	}

	

	/**
	 * Table and column names shared by the schema, the inserts and the queries; the fields are
	 * static but not final.
	 */
	static class TableCityMetaData {
		public static String TABLE_NAME = "table_city";
		public static String CITY_ID = "city_id";
		public static String CITY_NAME_EN = "city_name_en";
		public static String CITY_NAME_CN = "city_name_cn";
		public static String DISTRICT_EN = "district_en";
		public static String DISTRICT_CN = "district_cn";
		public static String PROVINCE_EN = "province_en";
		public static String PROVINCE_CN = "province_cn";
		public static String COUNTRY_EN = "country_en";
		public static String COUNTRY_CN = "country_cn";
		public static String STATION_TYPE = "station_type";
		public static String SELECTED = "selected";		//是否被选中
	}
}
