/*
 * Builds and submits error reports. sendAppError fills a SubmitAppErrorModel with the caller's
 * fields, a formatted timestamp, the device model and the logged-in user's ID, then hands it to
 * SubmitAppErrorOperator. The getExe... builders create detail objects holding config, search and
 * bind results. Because those are inner classes of ErrorInfo, they are all created through one
 * shared static ErrorInfo instance.
 */
package com.galdarix.uhome.airmanager.helper;

import android.annotation.SuppressLint;
import android.os.Build;

import com.galdarix.uhome.airmanager.server.ErrorInfo;
import com.galdarix.uhome.airmanager.server.LoginInfo;
import com.galdarix.uhome.airmanager.server.SubmitAppErrorModel;
import com.galdarix.uhome.airmanager.server.SubmitAppErrorOperator;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SubmitAppErrorHelper {
    /**
     * Severity values meant for the errorLevel argument of sendAppError.
     */
    public static final String ERROR_LEVEL1 = "1";
    public static final String ERROR_LEVEL2 = "2";
    public static final String ERROR_LEVEL3 = "3";
    public static final String ERROR_LEVEL4 = "4";
    public static final String ERROR_LEVEL5 = "5";

    //错误类型
    public static final String APP_ERROR_TYPE = "app";
    public static final String SDK_ERROR_TYPE = "sdk";
    public static final String SERVER_ERROR_TYPE = "server";
    public static final String OTHER_ERROR_TYPE = "other";

    public static final int WIFI_UNCONNECT_ERROR = 1;

    /**
     * Serves only as the enclosing instance for ErrorInfo's inner classes in the builders below;
     * sendAppError reports its own errorInfo parameter, which shadows this field.
     */
    private static ErrorInfo errorInfo = new ErrorInfo();
    /**
     * SimpleDateFormat is not thread-safe, so every use is guarded by synchronizing on this one
     * shared instance; the pattern gives 14 digits from year down to second, e.g. a time of
     * 09:05:07 ends in "090507".
     */
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    
    public static void sendAppError(final String errorCode, final ErrorInfo errorInfo, final String name, final String type,
            final String errorLevel, final String deviceId, final String uHomeName){
        SubmitAppErrorModel model =new SubmitAppErrorModel();
        // Param is an inner class of the model, so it must be created from this model instance; it
        // is filled after setParams, through the same object reference.
        SubmitAppErrorModel.Param param = model.new Param();
        model.setErrorCode(errorCode);
        model.setErrorInfo(errorInfo);
        model.setName(name);
        model.setType(type);
        String errorTime;
        synchronized (dateFormat) {
            errorTime = dateFormat.format(new Date());
        }
        model.setErrorTime(errorTime);
        model.setErrorLevel(errorLevel);
        model.setClientType(Build.MODEL);
        model.setParams(param);
        param.setDeviceId(deviceId);
        // The user ID is read from the current login session, so this method expects a user to be
        // logged in when it is called.
        param.setUserId(LoginInfo.getLoginInfo().user.userId);
        param.setName(uHomeName);
        SubmitAppErrorOperator operator = new SubmitAppErrorOperator(model);
        operator.operate(null);
    }
    
    public static ErrorInfo.ExeConfig getExeConfig(uSDKErrorConst result, String retryCount){
        // Each call returns a new ExeConfig; only the enclosing ErrorInfo instance is shared
        // between calls.
        ErrorInfo.ExeConfig exeConfig = errorInfo.new ExeConfig();
        exeConfig.setExeResult(result);
        exeConfig.setRetryCount(retryCount);
        return exeConfig;
    }
    
    public static ErrorInfo.ExeSearch getExeSearch(final String retryCount, final String existSize, final String getSize, 
            final String newSize, final  boolean bExeResult){
        ErrorInfo.ExeSearch exeSearch = errorInfo.new ExeSearch();
        exeSearch.setbExeResult(bExeResult);
        exeSearch.setExistSize(existSize);
        exeSearch.setGetSize(getSize);
        exeSearch.setNewSize(newSize);
        exeSearch.setRetryCount(retryCount);
        return exeSearch;
    }
    
    public static ErrorInfo.ExeBind getExeBind(final String retryCount,final String cityId, final String exeCode, final String retCode,
            final boolean bBoundResult, final boolean bFetchResult){
        ErrorInfo.ExeBind exeBind = errorInfo.new ExeBind();
        exeBind.setbBoundResult(bBoundResult);
        exeBind.setbFetchResult(bFetchResult);
        exeBind.setCityId(cityId);
        exeBind.setExeCode(exeCode);
        exeBind.setRetCode(retCode);
        exeBind.setRetryCount(retryCount);
        return exeBind;
    }
}
