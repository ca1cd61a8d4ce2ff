/*
 * Looks up cities in a read-only SQLite file at a fixed path, matching the input against the
 * Chinese or the English city name. getCitysMostLike opens the database, runs one LIKE query,
 * copies every row into a City and then closes the cursor and the database. City holds the copied
 * columns, and TableCityMetaData names the table and its columns.
 */
package com.talderel.wonderweather.navigation.addcity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @DesCription 从数据库中获取城市信息
 */
public class SearchCityHelper {
	private static final String DB_PATH = "/data/data/com.galdarix.uhome.airmanager/databases/citys.db";
	
	/**
	 * 
	 * @description 链接数据库
	 * @return
	 */
	protected static synchronized SQLiteDatabase createOrOpenDatabase() {
		// Returns null when the file cannot be opened; getCitysMostLike passes this on as a null
		// result rather than an empty list.
		SQLiteDatabase database = null;
		try {
			database = SQLiteDatabase.openDatabase(DB_PATH, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return database;
	}

	/**
	 * 
	 * @description 关闭连接数据库
	 * @param db
	 */
	protected static void closeDatabase(SQLiteDatabase db) {
		// Does nothing for null or for a database that is already closed.
		if (db != null && db.isOpen())
			db.close();
	}
	
	/**
	 * 
	 * @description 包含输入的字符串城市列表
	 * @param inputInfo 输入的字符串
	 * @return 城市列表
	 */
	public static List<City> getCitysMostLike (String inputInfo)
	{
		SQLiteDatabase db = createOrOpenDatabase();
		if (db == null) {
			return null;
		}

		// The input is bound through ? placeholders, so it is never spliced into the SQL text; any
		// % or _ the user types still acts as a LIKE wildcard.
		String where = TableCityMetaData.CITY_NAME_CN + " LIKE ?"
				+ " OR " + TableCityMetaData.CITY_NAME_EN + " LIKE ?";
		// Wraps the input for a substring match: for example, "bei" becomes "%bei%", which matches
		// any Chinese or English name containing "bei".
		String pattern = "%" + inputInfo + "%";
		String[] whereArgs = new String[] { pattern, pattern };
		List<City> cities = new ArrayList<City>();
		Cursor c = null;
		try {
			c = db.query(TableCityMetaData.TABLE_NAME, null, where, whereArgs, null, null, null);
			// Columns are read by name and a missing column throws. The exception is printed in
			// the catch and the cities collected so far are returned. Latitude and longitude are
			// not read here, so they stay null.
			if (c.moveToFirst()) {
				City city = null;
				do {
					city = new City();
					city.cityId = c.getString(c.getColumnIndexOrThrow(TableCityMetaData.CITY_ID));
					city.cityNameEn = c.getString(c.getColumnIndexOrThrow(TableCityMetaData.CITY_NAME_EN));
					city.cityNameCn = c.getString(c.getColumnIndexOrThrow(TableCityMetaData.CITY_NAME_CN));
					city.districtEn = c.getString(c.getColumnIndexOrThrow(TableCityMetaData.DISTRICT_EN));
					city.districtCn = c.getString(c.getColumnIndexOrThrow(TableCityMetaData.DISTRICT_CN));
					city.provinceEn = c.getString(c.getColumnIndexOrThrow(TableCityMetaData.PROVINCE_EN));
					city.provinceCn = c.getString(c.getColumnIndexOrThrow(TableCityMetaData.PROVINCE_CN));
					city.countryEn = c.getString(c.getColumnIndexOrThrow(TableCityMetaData.COUNTRY_EN));
					city.countryCn = c.getString(c.getColumnIndexOrThrow(TableCityMetaData.COUNTRY_CN));
					city.stationType = c.getString(c.getColumnIndexOrThrow(TableCityMetaData.STATION_TYPE));
					cities.add(city);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed in finally and the database after it, whether or not the query
			// threw, because the catch swallows the exception.
			if (c != null)
				c.close();
		}
		
		db.close();
		return cities;
	}
	
	/**
	 *
	 * @DesCription 城市
	 */
	public static class City {
		public String cityId;
		public String cityNameEn;
		public String cityNameCn;
		public String districtEn;
		public String districtCn;
		public String provinceEn;
		public String provinceCn;
		public String countryEn;
		public String countryCn;
		public String stationType;
		public String latitude;
		public String longitude;
		
		@Override
		public String toString() {
			return "City [cityId=" + cityId + ", cityNameEn=" + cityNameEn
					+ ", cityNameCn=" + cityNameCn + ", districtEn="
					+ districtEn + ", districtCn=" + districtCn
					+ ", provinceEn=" + provinceEn + ", provinceCn="
					+ provinceCn + ", countryEn=" + countryEn + ", countryCn="
					+ countryCn + ", stationType=" + stationType + ", latitude="
					+ latitude + ", longitude=" + longitude + "]";
		}
	}
	
	/**
	 * 
	 * @DesCription 城市表的表名和列名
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
		public static String SELECTED = "selected";
	}
}
