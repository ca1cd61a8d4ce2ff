/*
 * Reads a UTF-16 text file of underscore-separated lines and turns each line that describes a
 * powered-on smart-mode command into a HongwaiOrder. Every order gets the same fixed device
 * identity and the same fixed mode and power codes; other lines are skipped.
 */
package com.galdarix.uhome.airmanager.hongwai;

import com.galdarix.uhome.airmanager.device.WindSpeed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class ImportHongwaiFromTxt {
    public static List<HongwaiOrder> parse(InputStream txtInputStream){
        List<HongwaiOrder> orders = new ArrayList<HongwaiOrder>();
        BufferedReader br = null;
        try {
            // Closing br in the finally block also closes the caller's stream that it wraps.
            br = new BufferedReader(
                     new InputStreamReader(txtInputStream, Charset.forName("UTF-16")));
            String strLine;
            do {
                strLine = br.readLine();
                if(null != strLine){
                    // Field 2 must be "开机" and field 3 "智能"; fields 4, 5 and 6 give wind speed,
                    // temperature and code. For example "x_y_开机_智能_中风_26_ABC" gives wind speed 2,
                    // temperature "26" and code "ABC". A line with fewer than four fields, or a
                    // matching one with fewer than seven, throws ArrayIndexOutOfBoundsException,
                    // which is not caught here.
                    String[] result = strLine.split("_");
                    HongwaiOrder order = new HongwaiOrder("Haier", "1", "1234", "0001");
                    if(result[2].equals("开机") && result[3].equals("智能")){
                        order.code = result[6];
                        order.mode = "30e0M1";
                        order.power = "20e00E";
                        order.temperature = result[5];
                        // A wind word other than the four listed leaves 0, the same value as "自动".
                        int windSpeed = 0;
                        if("自动".equals(result[4])){
                            windSpeed = 0;
                        }else if("低风".equals(result[4])){
                            windSpeed = 1;
                        }else if("中风".equals(result[4])){
                            windSpeed = 2;
                        }else if("高风".equals(result[4])){
                            windSpeed = 3;
                        }
                        order.windSpeed = WindSpeed.valueToCode(windSpeed);
                        orders.add(order);
                    }
                }
            } while (null != strLine);
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            if(null != br){
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return orders;
    }
}
