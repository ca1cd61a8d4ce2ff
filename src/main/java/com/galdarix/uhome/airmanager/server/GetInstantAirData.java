/*
 * Requests the current air reading for one device and parses it into an InstantAirDataResult. The
 * constructor sets the path segment and the mac, getURL appends the mac to the server base, and
 * getParam sends a body that holds only the sequence ID. operateSync checks the mac first: for the
 * mac "00000000" it parses a built-in reply and never calls the base request, and for any other
 * mac it runs the base request. Either way, praseResult wraps the reply, and the "data" object
 * becomes an AirQualityData.
 */
package com.galdarix.uhome.airmanager.server;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实时空气数据
 * 
 *
 */
public class GetInstantAirData extends BasicOperate{
    String mac;
    public GetInstantAirData(String dmac){
        // A null mac is only logged, and construction still completes with mac null.
        if(dmac == null) {Log.e( "Operate","GetInstantAirData  NullPointerException  " );}
        id = "/data/quality/instant/";
        mac = dmac;
    }

    @Override
    public String getURL(){

        // Example: with id "/data/quality/instant/" and mac "AABB", the URL ends in
        // "/smartair/data/quality/instant/AABB".
        String url = "http://airserver.example:7080/smartair" + id + mac;

        return url;

    }

    public String getParam() {

        JSONObject json = new JSONObject();
        try
        {
            addSequenceID(json);
            String st = json.toString();

            return st;

        }catch (JSONException e)
        {
            e.printStackTrace();
            // A failure to write the sequence ID gives a null body rather than an exception.
            return null;
        }


    }
    
    public BasicResult operateSync(){
        BasicResult ret;
        if (mac.equals("00000000")) {// placeholder mac: answer with canned data
        	String resposneBody = 
        			"{\"retCode\":\"00000\",\"retInfo\":\"获取成功\",\"data\":{\"dateTime\":\"20141117112558\",\"temperature\":534,\"humidity\":899,\"pm25\":20,\"voc\":20,\"mark\":96,\"markInfo\":\"空气很棒 \",\"rank\":80}}";
        	ret = praseResult(resposneBody);
        } else {
        	ret = super.operateSync();
        }
        return ret;
    }
    

    public BasicResult praseResult(String resposneBody ){

        // Both a null body and unparseable JSON give a null result.
        if(resposneBody == null) return null;

        InstantAirDataResult ret ;
        try {
        	JSONObject obj = new JSONObject(resposneBody);
            ret = new InstantAirDataResult(obj);
            return ret;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

    }

    public class InstantAirDataResult extends BasicResult {
        public AirQualityData data;
        public final static String KEY_DATA = "data";

        public InstantAirDataResult(JSONObject obj) {
        	super(obj);

            if (obj == null) return;

            try {
                // A missing or non-object "data" key is only printed, and data stays null.
                JSONObject dataobj = obj.getJSONObject(KEY_DATA);
                data = new AirQualityData(dataobj);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

   

}
