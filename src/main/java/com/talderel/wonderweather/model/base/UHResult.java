/*
 * Holds the outcome of a request: a category of OK, general error or server error, an optional
 * message and the raw HTTP status.
 */
package com.talderel.wonderweather.model.base;

/**
 * 请求结果类,表示请求返回码
 * 通过 get 和 set 方法对返回码和返回码描述进行操作
 */
public class UHResult {
    
    public static final int OK = 1;
    public static final int GENERAL_ERROR = 2;
    public static final int SERVER_ERROR = 3;
    private String message;
    /**
     * Starts as OK, so a new UHResult reports success until fail or serverFail is called.
     */
    private int result = 1;
    private int realCode;
    
    
    public String getMessage() {
        return message;
    }
    
    public void setMessage(String value) {
        message = value;
    }
    
    public void succeed() {
        result = OK;
    }
    
    public void fail() {
        result = GENERAL_ERROR;
    }
    
    public void serverFail() {
        result = SERVER_ERROR;
    }
    
    public boolean isSucceeded() {
        return (result == OK);
    }
    
    /**
     * True for both GENERAL_ERROR and SERVER_ERROR.
     */
    public boolean isFailed() {
        return (result != OK);
    }
    
    /**
     * Returns the category constant, not the HTTP status; use getRealCode for that.
     */
    public int getcode(){
    	
    	return result;
    }
    
    public int getRealCode() {
		return realCode;
	}

	public void setRealCode(int realCode) {
		this.realCode = realCode;
	}
    
}
