package com.galdarix.uhome.airmanager.server;

/**
 * An app error report as SubmitAppErrorOperator sends it. The field names are the JSON keys,
 * because the report may be written out by Gson.
 */
public class SubmitAppErrorModel {

	private ErrorInfo errorInfo;
	private String errorCode;
	private String name;
	private String type;
	private String errorTime;
	private String errorLevel;
	private String clientType;
	private Param params;

	public SubmitAppErrorModel() {

	}

	public ErrorInfo getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(ErrorInfo errorInfo) {
		this.errorInfo = errorInfo;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getErrorTime() {
		return errorTime;
	}

	public void setErrorTime(String errorTime) {
		this.errorTime = errorTime;
	}

	public String getErrorLevel() {
		return errorLevel;
	}

	public void setErrorLevel(String errorLevel) {
		this.errorLevel = errorLevel;
	}

	public String getClientType() {
		return clientType;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	public Param getParams() {
		return params;
	}

	public void setParams(Param params) {
		this.params = params;
	}

	/** Who and what the report is about: the box, the user and the box's name. */
	public class Param {
		private String deviceId;
		private String userId;
		private String name;

		public String getDeviceId() {
			return deviceId;
		}

		public void setDeviceId(String deviceId) {
			this.deviceId = deviceId;
		}

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
