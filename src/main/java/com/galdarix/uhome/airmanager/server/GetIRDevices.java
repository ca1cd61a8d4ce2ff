/*
 * Lists the IR devices registered under one MAC. The request body carries only a sequence ID, and
 * the URL ends with the MAC. The reply's "irdevices" array is turned element by element into
 * IRDevice objects.
 */
package com.galdarix.uhome.airmanager.server;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetIRDevices extends BasicOperate {

    String mac;

    public GetIRDevices(String mac) {
        if (mac == null) {
            Log.e("Operate", "NullPointerException  ");
        }
        // The trailing slash lets getURL append the MAC directly.
        this.id = "/irdevices/getlist/";
        this.mac = mac;
    }

    @Override
    public String getURL() {
        return "http://api.example:7080/smartair" + id + mac;
    }

    @Override
    public String getParam() {
        // No device parameters are sent; the MAC travels only in the URL.
        JSONObject paramJson = new JSONObject();
        try {
            addSequenceID(paramJson);
        } catch (JSONException e) {
            e.printStackTrace();
            paramJson = null;
        }
        return paramJson != null ? paramJson.toString() : null;
    }

    @Override
    public BasicResult praseResult(String resultString) {
        if (resultString == null) {
            return null;
        } else {
            // Stays null when the reply is not valid JSON.
            IRDevicesResult irDevicesResult = null;
            try {
                JSONObject resultJson = new JSONObject(resultString);
                irDevicesResult = new IRDevicesResult(resultJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return irDevicesResult;
        }
    }

    public class IRDevicesResult extends BasicResult {

        public ArrayList<IRDevice> irDeviceList;
        public static final String KEY_DEVICES = "irdevices";

        public IRDevicesResult(JSONObject jsonObject) {
            super(jsonObject);
            try {
                if (jsonObject != null) {
                    // getJSONArray throws when the key is missing or is not an array, which leaves
                    // irDeviceList null.
                    JSONArray json = jsonObject.getJSONArray(KEY_DEVICES);
                    if (json != null) {
                        irDeviceList = new ArrayList<IRDevice>();
                        // If one element fails, the loop stops and irDeviceList keeps only the
                        // devices read before it.
                        for (int i = 0; i < json.length(); i++) {
                            JSONObject jsonObj = json.getJSONObject(i);
                            IRDevice irDevice = new IRDevice(jsonObj);
                            irDeviceList.add(irDevice);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
