/*
 * Parses the bundled raw city list into City objects, one per line, which CityDatabaseHelper uses
 * to seed its table.
 */
package com.galdarix.uhome.airmanager.city;

import android.content.Context;

import com.galdarix.uhome.airmanager.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class DataHelper {

	public static List<City> getCitysFromRaw(Context context) {
		List<City> citys = new ArrayList<City>();
		InputStream is = context.getResources().openRawResource(R.raw.citys);
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		String dataLine;
		 try {
			while ((dataLine = br.readLine()) != null) { 
			    // Fields are split on any run of whitespace, so a name containing a space would
			    // shift every later field. A line with fewer than twelve fields throws
			    // ArrayIndexOutOfBoundsException, which is not caught here.
			    String[] data = dataLine.split("\\s+");
			    City city = new City();
			    city.cityId = data[0].trim();
			    city.cityNameEn = data[1].trim();
			    city.cityNameCn = data[2].trim();
			    city.districtEn = data[3].trim();
			    city.districtCn = data[4].trim();
			    city.provinceEn = data[5].trim();
			    city.provinceCn = data[6].trim();
			    city.countryEn = data[7].trim();
			    city.countryCn = data[8].trim();
			    city.stationType = data[9].trim();
			    // In the file, longitude comes before latitude.
			    city.longitude = data[10].trim();
			    city.latitude = data[11].trim();
			    citys.add(city);
			}
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		 
		 // The reader and stream are closed after reading even if a read failed partway, and the
		 // cities parsed so far are still returned.
		 try {
			br.close();
			is.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		return citys;
	}

}
