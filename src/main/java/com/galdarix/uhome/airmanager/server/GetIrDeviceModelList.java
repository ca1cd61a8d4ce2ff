/*
 * Asks the server for the IR device model list, sending the version the client holds. The reply's
 * boolean "result" is stored as hasNewVersion. Only when it is true are the new "version" and the
 * "irdevices" array read, each element becoming an IRDevice in irDeviceList. When it is false the
 * list and version stay null.
 */
package com.galdarix.uhome.airmanager.server;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetIrDeviceModelList extends BasicOperate {

    private String version;

    public GetIrDeviceModelList(String version)
    {
        id = "/irdevices/models/getlist";
        this.version = version;
    }

    public final static String KEY_VERSION = "version";

    @Override
    public String getParam() {
        JSONObject json = new JSONObject();
        try
        {
            // A null version is replaced by "0" and stored back in the field, so later calls also
            // send "0".
            if(version == null)
            	version = "0";
            json.put(KEY_VERSION, version);

            addSequenceID(json);

            String st = json.toString();

            return st;

        }catch (JSONException e)
        {
            e.printStackTrace();
            return null;
        }

    }

    @Override
    public BasicResult praseResult(String resposneBody) {
        if(resposneBody == null) return null;

        IrDeviceModelListResult ret ;
        try {
            JSONObject obj = new JSONObject(resposneBody);

            ret = new IrDeviceModelListResult(obj);
            return ret;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public class IrDeviceModelListResult extends BasicResult
    {
        /**
         * The boolean read as hasNewVersion comes from the reply key "result".
         */
        private final static String KEY_HAS_NEW_VERSION = "result";
        private final static String KEY_DEVICE_LIST = "irdevices";
        private final static String KEY_VERSION = "version";

        public boolean hasNewVersion;
        public String version;

        public ArrayList<IRDevice> irDeviceList;

        public IrDeviceModelListResult(JSONObject obj)
        {
        	super(obj);
            try {
            	if (obj != null) {
            		// getBoolean throws if "result" is missing or not a boolean. The catch then
            		// leaves hasNewVersion false and irDeviceList null.
            		hasNewVersion = obj.getBoolean(KEY_HAS_NEW_VERSION);
            	} else {
            		return;
            	}
            	// With no new version, irDeviceList stays null, not empty, so callers must check
            	// for null before iterating.
            	if (hasNewVersion) {
            		version = obj.getString(KEY_VERSION);
            		
            		JSONArray jarray = obj.getJSONArray(KEY_DEVICE_LIST);
            		irDeviceList = new ArrayList<IRDevice>();
            		// A bad element throws out of the loop, and the devices added before it stay
            		// in the list.
            		for (int i =0; i < jarray.length() ; i++)
            		{
            			JSONObject deviceObj = jarray.getJSONObject(i);
            			
            			IRDevice device = new IRDevice(deviceObj);

            			irDeviceList.add(device);
            		}
            	}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
    }
}
