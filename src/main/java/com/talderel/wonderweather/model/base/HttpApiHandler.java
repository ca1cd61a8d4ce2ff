/*
 * Turns the async client's byte callbacks into JSON-level callbacks that return a UHResult. A
 * successful byte reply is decoded as UTF-8 and parsed. If that works, the JSON onSuccess runs. If
 * it fails, the Throwable onFailure is called with the exception's cause. Subclasses override the
 * JSON and Throwable methods, call super to get the base result, and then add their own parsing.
 */
package com.talderel.wonderweather.model.base;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpApiHandler extends AsyncHttpResponseHandler {
    
    private static final String TAG = "HttpAPI";

    @Override 
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
    {
    	String json = null ;
    	JSONObject reponse = null;
    	try{
    		json = new String(responseBody,"utf-8");
			reponse = new JSONObject(json);
			Log.d(TAG,"Req success : " + reponse.toString());
		}catch (Exception e)
		{
			// Receives e.getCause(), not e, so the Throwable passed on may be null.
			onFailure(statusCode, headers, e.getCause());
		}finally{
			// Runs only when parsing worked, so a reply leads to either the failure path or the
			// success path, not both.
			if (reponse != null)
				onSuccess(statusCode, headers, reponse);
		}
		
    }
    
    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error) 
    {
    	Log.d(TAG,"Req fail : code : "+ statusCode +" error : " + error.toString());
    	onFailure(statusCode, headers, error);
    }
    
    // 解析服务器返回的消息
   
    public UHResult onSuccess(int statusCode, Header[] headers, JSONObject responseBody)
    {
        UHResult result = null;
        // A 200 status only means the transport worked; the outcome is then taken from the body's
        // own code field.
        if(statusCode == 200)
        {
            result = new UHResult();
            result.succeed();
            
            int code = -1;// 默认错误
            
            try 
            {
                String tmpCode = null;
                // The code is read from retCode first, then error, then code. If none is present,
                // parseInt(null) throws and the code stays -1, which counts as failure.
                if (responseBody.has("retCode")) 
                {
                    tmpCode = responseBody.getString("retCode");
                } 
                else if(responseBody.has("error")) 
                {
                	tmpCode = responseBody.getString("error");
                }
                else if(responseBody.has("code")) 
                {
                	tmpCode = responseBody.getString("code");
                }
                
                code = Integer.parseInt(tmpCode);   
            }
            catch (Exception e) 
            {
            	e.printStackTrace();
            }
   
            // For example, {"retCode":"0"} succeeds. {"code":"404"} with no retInfo fails:
            // getString throws, message stays null, and the 404 text is chosen below.
            if(code ==0) 
            {
                result.succeed(); 
            }
            else 
            {
                result.fail();  
                
                String message = null;
                try
                {
                	message = responseBody.getString("retInfo");
                }
                catch(JSONException e)
                {
                	e.printStackTrace();
                }
                
                // A server-supplied retInfo always wins. Otherwise 400, 401 and 404 get specific
                // messages and any other code gets a generic server error message.
                if(message == null)
                {
                	if(code == 400){
    					message = "请求参数格式错误";
    				}else if(code == 401){
    					message = "未授权的访问。使用了无效的API key";
    				}else if(code == 404){
    					message = "接口未找到";
    				}
    				else
    				{
    					message = "服务器异常";
    				}
                }
    			
                
                result.setMessage(message);
            }
        }
        else 
        {
            result = new UHResult();
            result.serverFail();
        }
        
        // The HTTP status is kept apart from the result category so callers can check both.
        result.setRealCode(statusCode);
        return result;
    }
    
    //CHECKSTYLE:OFF
    protected UHResult onFailure(int statusCode, Header[] headers, Throwable error)
    //CHECKSTYLE:ON
    {
        UHResult result = new UHResult();
        // A 200 that still fails, such as an unparsable body, counts as a general error; any other
        // status counts as a server error.
        if(statusCode == 200) 
        {
            result.fail(); 
        }
        else 
        {
            result.serverFail();
        }
        result.setRealCode(statusCode);
        return result;
    }
}
