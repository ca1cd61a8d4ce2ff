/*
 * Converts a device's infrared-code JSON into a list of HongwaiOrder. Each parse method reads the
 * top-level device identity and optional temperatureLimit once, then builds one order per IrCodes
 * entry carrying them. parse reads power, mode, wind speed, temperature and healthy state from
 * each entry's props, while parseAP reads only power. The String overloads parse the text first
 * and delegate. Null comes back for unparsable text or any missing required key, while an empty
 * IrCodes array gives an empty list.
 */
package com.galdarix.uhome.airmanager.hongwai;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseJsonToHongwaiOrder {
    private static final boolean DEBUG = true;
    
    public static List<HongwaiOrder> parse(String jsonStr){
        JSONObject json = null;
        try {
            // For text that is not valid JSON, json stays null and the overload below returns
            // null.
            json = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parse(json);
    }
    
    public static List<HongwaiOrder> parse(JSONObject json){
        if(null == json){
            return null;
        }else{
            List<HongwaiOrder> orders = new ArrayList<HongwaiOrder>();
            try {
                String devBrand = json.getString("dev_brand");
                String devType = json.getString("dev_type");
                String devTypeID = json.getString("dev_type_id");
                String version = json.getString("version");
                // optString gives an empty string when temperatureLimit is absent, so that key is
                // optional, unlike the four getString keys above.
                String temperatureLimit = json.optString("temperatureLimit");
                JSONArray codes = json.getJSONArray("IrCodes");
                int index = 0;
                while(index < codes.length()){
                    JSONObject code = codes.getJSONObject(index);
                    // Every order refers to the same brand, type, type ID, version and limit
                    // strings taken from the top level.
                    HongwaiOrder order = new HongwaiOrder(devBrand, devType, devTypeID, version);
                    order.temperatureLimit = temperatureLimit;
                    // getString throws when op_code or any required props key below is missing;
                    // that jumps to the outer catch and discards the whole list, not just this
                    // entry.
                    order.code = code.getString("op_code");
                    JSONObject props = code.getJSONObject("props");
                    order.power = props.getString("onoff");
                    order.mode = props.getString("mode");
                    order.windSpeed = props.getString("windspeed");
                    order.temperature = props.getString("temperature");
                    try {
                        order.healthyState = props.getString("healthy_state");
                    } catch (JSONException e) {
                        order.healthyState = "F"; // 缺少healthy_state时默认为F
                    }
                    orders.add(order);
                    index ++;
                }
            } catch (JSONException e) {
                // Returning null instead of the partial list means one bad entry yields no orders
                // at all.
                orders = null;
                e.printStackTrace();
            }
            return orders;
        }
    }
    
    public static List<HongwaiOrder> parseAP(String jsonStr){
        JSONObject json = null;
        try {
            json = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parseAP(json);
    }

    public static List<HongwaiOrder> parseAP(JSONObject json) {
        if(null == json){
            return null;
        }else{
            List<HongwaiOrder> orders = new ArrayList<HongwaiOrder>();
            try {
                String devBrand = json.getString("dev_brand");
                String devType = json.getString("dev_type");
                String devTypeID = json.getString("dev_type_id");
                String version = json.getString("version");
                String temperatureLimit = json.optString("temperatureLimit");
                // Logs the limit under the "limit" tag on each call, including the empty value
                // when the key is absent.
                Log.d("limit", "temperatureLimit: " + temperatureLimit);
                JSONArray codes = json.getJSONArray("IrCodes");
                int index = 0;
                while(index < codes.length()){
                    JSONObject code = codes.getJSONObject(index);
                    HongwaiOrder order = new HongwaiOrder(devBrand, devType, devTypeID, version);
                    order.temperatureLimit = temperatureLimit;
                    order.code = code.getString("op_code");
                    JSONObject props = code.getJSONObject("props");
                    // Only onoff is read, so mode, windSpeed, temperature and healthyState stay
                    // null on these orders.
                    order.power = props.getString("onoff");
                    orders.add(order);
                    index ++;
                }
            } catch (JSONException e) {
                orders = null;
                e.printStackTrace();
            }
            return orders;
        }
    }

}
