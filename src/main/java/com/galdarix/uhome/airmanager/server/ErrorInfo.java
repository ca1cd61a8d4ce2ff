/*
 * Mutable holder for diagnostic values: general strings plus three nested step records (config,
 * search, bind), each carrying a retry count and result fields. Everything is set and read through
 * plain accessors, and nothing is computed or validated.
 */
package com.galdarix.uhome.airmanager.server;

import com.galdarix.uhome.usdk.api.uSDKErrorConst;

public class ErrorInfo {
	private String normalInfo;
	private String username;
	private String configKey;
	private String wifiLedState;
	private ExeConfig exeConfig;
	private ExeSearch exeSearch;
	private ExeBind exeBind;
	private String platformId;
	
	
	
	public String getNormalInfo() {
		return normalInfo;
	}
	public void setNormalInfo(String normalInfo) {
		this.normalInfo = normalInfo;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getConfigKey() {
		return configKey;
	}
	public void setConfigKey(String configKey) {
		this.configKey = configKey;
	}
	public String getWifiLedState() {
		return wifiLedState;
	}
	public void setWifiLedState(String wifiLedState) {
		this.wifiLedState = wifiLedState;
	}
	public ExeConfig getExeConfig() {
		return exeConfig;
	}
	public void setExeConfig(ExeConfig exeConfig) {
		this.exeConfig = exeConfig;
	}
	public ExeSearch getExeSearch() {
		return exeSearch;
	}
	public void setExeSearch(ExeSearch exeSearch) {
		this.exeSearch = exeSearch;
	}
	public ExeBind getExeBind() {
		return exeBind;
	}
	public void setExeBind(ExeBind exeBind) {
		this.exeBind = exeBind;
	}
	public String getPlatformId() {
		return platformId;
	}
	public void setPlatformId(String platformId) {
		this.platformId = platformId;
	}


	/**
	 * This is a non-static inner class, so an instance needs an enclosing ErrorInfo (created as
	 * errorInfo.new ExeConfig()) and is then attached through the setter.
	 */
	public class ExeConfig{
		/**
		 * The config outcome uses the uSDKErrorConst type from the imported uSDK API package,
		 * rather than a boolean flag like the other two groups.
		 */
		private uSDKErrorConst exeResult;
		/**
		 * Retry counts in all three groups are held as strings such as "3", so callers must
		 * convert them before doing arithmetic.
		 */
		private String retryCount;
		public String getRetryCount() {
			return retryCount;
		}
		public void setRetryCount(String retryCount) {
			this.retryCount = retryCount;
		}
		
		public uSDKErrorConst getExeResult() {
			return exeResult;
		}
		public void setExeResult(uSDKErrorConst exeResult) {
			this.exeResult = exeResult;
		}
		
	}
	
	/**
	 * Search step record: three size values held as strings plus a success flag that defaults to
	 * false. Like the other groups, it needs an enclosing ErrorInfo instance.
	 */
	public class ExeSearch{
		private String existSize;
		private String getSize;
		private String newSize;
		private boolean bExeResult;
		private String retryCount;
		public String getRetryCount() {
			return retryCount;
		}
		public void setRetryCount(String retryCount) {
			this.retryCount = retryCount;
		}
		public String getExistSize() {
			return existSize;
		}
		public void setExistSize(String existSize) {
			this.existSize = existSize;
		}
		public String getGetSize() {
			return getSize;
		}
		public void setGetSize(String getSize) {
			this.getSize = getSize;
		}
		public String getNewSize() {
			return newSize;
		}
		public void setNewSize(String newSize) {
			this.newSize = newSize;
		}
		public boolean isbExeResult() {
			return bExeResult;
		}
		public void setbExeResult(boolean bExeResult) {
			this.bExeResult = bExeResult;
		}
		
	}
	
	/**
	 * Bind step record: two string codes, two success flags that default to false, a city id and a
	 * retry count. Its retryCount field is declared after its accessors, which Java allows.
	 */
	public class ExeBind{
		private String exeCode;
		private String retCode;
		private boolean bBoundResult;
		private boolean bFetchResult;
		private String cityId;
		public String getRetryCount() {
			return retryCount;
		}
		public void setRetryCount(String retryCount) {
			this.retryCount = retryCount;
		}
		private String retryCount;
		public String getCityId() {
			return cityId;
		}
		public void setCityId(String cityId) {
			this.cityId = cityId;
		}
		public String getExeCode() {
			return exeCode;
		}
		public void setExeCode(String exeCode) {
			this.exeCode = exeCode;
		}
		public String getRetCode() {
			return retCode;
		}
		public void setRetCode(String retCode) {
			this.retCode = retCode;
		}
		public boolean isbBoundResult() {
			return bBoundResult;
		}
		public void setbBoundResult(boolean bBoundResult) {
			this.bBoundResult = bBoundResult;
		}
		public boolean isbFetchResult() {
			return bFetchResult;
		}
		public void setbFetchResult(boolean bFetchResult) {
			this.bFetchResult = bFetchResult;
		}
		
	}

}
