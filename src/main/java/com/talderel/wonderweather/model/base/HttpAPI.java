/*
 * Static helpers that send GET, form POST and JSON POST requests through one shared async client
 * and wrap each request handle in a UHTask so callers can cancel it. URLs are built from a fixed
 * server, a path and a command name. The client's common headers are added once, when the class
 * loads. Each request is logged with its URL and parameters before it is sent, and responses go to
 * the given handler on the async client's callbacks.
 */
package com.talderel.wonderweather.model.base;

import android.util.Log;

import com.talderel.wonderweather.SharedPreferencesHelper;
import com.talderel.wonderweather.UHWeatherApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class HttpAPI {
    
    private static final String TAG = "HttpAPI";
    
    private static final String PATH = "/wonderweather/";
    
    /**
     * Holds the same text as PATH, so getAPIURL and getAPIURL_new return the same URL for any
     * command.
     */
    private static final String PATH_NEW = "/wonderweather/";
    
    private static final String SERVER_NEW= "http://weather-api.example:7130";
    
    /**
     * Shared by every request, so headers and the timeout set on it apply to all calls.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient();
    
    /**
     * The headers are read from the application object, so it must be ready before HttpAPI is
     * first used.
     */
    static 
    {
        initHeader();
    }
    
    
    /**
     * The task is thrown away here, so a request sent this way cannot be cancelled.
     */
    public static void getURL(String url, HttpApiHandler handler)
    {
        getURL(url, null, handler);
    }
    
    public static UHTask getURL(String url, HashMap<String, String> params, AsyncHttpResponseHandler handler)
    {
        RequestParams reqParams = generateRequestParam(params);
        
        Log.d(TAG,"Req url: " + url);
        Log.d(TAG,"Req param : " + reqParams.toString());
        
        UHTask task = new UHTask();
        // Sets a 20000 ms timeout on the shared client before each request.
        client.setTimeout(20000);
        RequestHandle httpClientHandler = client.get(url, reqParams, handler);
        task.setHandler(httpClientHandler);
        return task;
    }
    
    public static UHTask postURL(String url, HashMap<String, String> params, HttpApiHandler handler)
    {
        return postURL(url, params, null, handler);
    }
    
    public static UHTask postURL(String url, HashMap<String, String> params, String contentType, HttpApiHandler handler)
    {
    	RequestParams reqParams = generateRequestParam(params);
        
        
        Log.d(TAG,"Req url: " + url);
        Log.d(TAG,"Req param : " + reqParams.toString());
        
        UHTask task = new UHTask();
        client.setTimeout(20000);
        // Passes no context and no extra headers; a null contentType leaves the choice of content
        // type to the client.
        RequestHandle httpClientHandler = client.post(null, url, null, reqParams, contentType == null ? null : contentType, handler);
        task.setHandler(httpClientHandler);
        return task;
    }
    
    /**
     * Sends the map as a JSON body instead of form fields; see generateJsonRequestParam for how
     * null keys and values are handled.
     */
    public static UHTask postURLJson(String url, HashMap<String, Object> params, HttpApiHandler handler)
    {
    	StringEntity reqParams = generateJsonRequestParam(params);
        
        UHTask task = new UHTask();
        Log.d(TAG,"Req url: " + url);
        Log.d(TAG,"Req param : " + map2String(params));
        client.setTimeout(20000);
        RequestHandle httpClientHandler = client.post(null, url, reqParams, "application/json", handler);
        task.setHandler(httpClientHandler);
        return task;
    }
    
    
    /**
     * Formats the map only for logging, e.g. {a=1, b=2} gives "a:1,b:2", in HashMap iteration
     * order; a null or empty map gives "".
     */
    private static String map2String(HashMap<String, Object> params)
    {
    	StringBuilder sb = new StringBuilder();
    	 if (params == null)
    	 {
    		 return sb.toString();
    	 }
    	 Set<Map.Entry<String,Object>> set = params.entrySet();
    	 for (Map.Entry<String, Object> item : set)
    	 {
    		 sb.append(item.getKey()+":"+item.getValue()+",");
    	 }
    	 
    	 // drop the trailing comma
    	 if (sb.length() > 0)
    	 {
    		 sb.delete(sb.length()-1, sb.length());
    	 }
    	 return sb.toString();
    }
    
    public static String getAPIURL(String command)
    {
    	return SERVER_NEW + PATH + command;
    }
    
    public static String getAPIURL_new(String command)
    {
    	return SERVER_NEW + PATH_NEW + command;
    }
    
    
    /**
     * Copies only entries whose key and value are both non-null, so {"a":"1","b":null} sends just
     * a=1; a null map gives empty params.
     */
    private static RequestParams generateRequestParam(HashMap<String, String> params)
    {
        RequestParams result = new RequestParams();
        if (params != null) 
        {
            Iterator<String> it = params.keySet().iterator();
            while (it.hasNext()) 
            {
                String key = (String) it.next();
                if (key != null) 
                {
                    String value = params.get(key);
                    if (value != null) 
                    {
                        result.put(key, value);
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Builds a UTF-8 JSON body from the non-null entries; if anything throws while building it,
     * null is returned.
     */
    private static StringEntity  generateJsonRequestParam(HashMap<String, Object> params)
    {
    	StringEntity stringEntity = null;
        try 
        {
			JSONObject result = new JSONObject();
			 if (params != null) 
		        {
		            Iterator<String> it = params.keySet().iterator();
		            while (it.hasNext()) 
		            {
		                String key = (String) it.next();
		                if (key != null) 
		                {
		                	Object value = params.get(key);
		                    if (value != null) 
		                    {
		                       result.put(key, value);
		                    }
		                }
		            }
		        }
			 
			 stringEntity  = new StringEntity(result.toString(),"UTF-8");
		} catch (Exception e) 
		{
			
		}
       
        return stringEntity;
    }


	/**
	 * Adds the version name, app key and secret key as headers that go with every request from the
	 * shared client.
	 */
	private static void initHeader() 
	{
		client.addHeader("versionname", UHWeatherApplication.getApplication().getDeviceHelper().getAppVersionName());
		client.addHeader("appkey", SharedPreferencesHelper.getBaiduApiKey(UHWeatherApplication.getApplication()));
		client.addHeader("secretKey", SharedPreferencesHelper.getBaiduSecretKey(UHWeatherApplication.getApplication()));
	}
}
