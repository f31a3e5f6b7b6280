package com.belrazo.isdk.core;

/**
 * SDK CORE Layer
 */
public interface MxBinderSdkCore {
	
	/**
	 * Core return codes. Codes 10000 to 10002 come from the native layer, and -1 marks a code that
	 * is invalid or was not recognized.
	 */
	enum CoreRetCode {
	    RET_DONE(10000),
	    RET_PENDING(10001),
	    RET_ERROR(10002),
	    RET_INVALID(-1);

		/**
		 * The -1 initializer is always overwritten by the constructor.
		 */
		private int mCode = -1;
		
		CoreRetCode(int code) {
	        mCode = code;
	    }
		
		public int getValue() {
			return mCode;
		}
		
		/**
		 * Linear search over the values. A code that is not listed maps to RET_INVALID rather than
		 * null, so callers never receive null.
		 */
		static CoreRetCode fromValue(int val) {
			for (CoreRetCode entry : CoreRetCode.values()) {
	            if (entry.getValue() == val) {
	                return entry;
	            }
	        }

	        return RET_INVALID;
		}
	}
	
	/**
	 * Pairs a parsed return code with the raw response string.
	 */
	class CoreRequestResult {
		private CoreRetCode retCode;
		private String response;
		
		public CoreRequestResult(int code, String response) {
			// An unrecognized numeric code becomes RET_INVALID.
			this.retCode = CoreRetCode.fromValue(code);
			this.response = response;
		}
		
		public CoreRetCode getCode() {
			return retCode;
		}
		
		public String getResponse() {
			return response;
		}
 	}
	
	/**
	 * Receives a raw JSON string from the native layer, keyed by request id.
	 */
	interface OnCoreResponseListener {
		public void onResponse(String response, String requestId);
	}
	
	/**
	 * init sdk core object with initialize parameters.
	 * @param appPackageName package name of the app
	 * @param domainUrl web server url for sdk to connect
	 * @param cachePath DB path for sdk to store and retrieve
	 * @param domainWss websocket server url for sdk to connect
	 */
	public boolean init(String appPackageName, String appName, String domainUrl, String cachePath, String domainWss,
			boolean isCrossDCEnable, String domainResourceURL_CN, String domainResourceURL_US, boolean isLongConnectionPushNotificationOff,
			boolean isSubscriptionDataOff, String domainEmail);

	/**
	 * free sdk object
	 */
	public void cleanup();
	
	/**
	 * Listener for JNI response string
	 * @param onRespListener
	 */
	public void registerOnResponseListener(String requestId, OnCoreResponseListener onRespListener);
	
	/**
	 * Cancel listener for JNI response string
	 * @param requestId
	 */
	public void unregisterOnResponseListener(String requestId);
	
	/**
	 * Send request to jni layer
	 * @param jsonRequest request string with JSON format
	 * @param requestId id of the request
	 * @return result holding the return code and the JSON format response string
	 */
	public CoreRequestResult sendRequest(String jsonRequest, String requestId);
	
	/**
	 * getPropertyValue from C sdk
	 * @param objectId UID of object to get property value
	 * @param propertyId Property ID for getting sdk property value
	 */
	public boolean getPropertyBoolValue(String objectId, String entityType, String propertyId);
	
	/**
	 * getPropertyValue from C sdk
	 * @param objectId UID of object to get property value
	 * @param propertyId Property ID for getting sdk property value
	 */
	public String getPropertyStringValue(String objectId, String entityType, String propertyId);
	
	/**
	 * getPropertyValue from C sdk
	 * @param objectId UID of object to get property value
	 * @param propertyId Property ID for getting sdk property value
	 */
	public long getPropertyLongValue(String objectId, String entityType, String propertyId);
	
	/**
	 * getPropertyValue from C sdk
	 * @param objectId UID of object to get property value
	 * @param propertyId Property ID for getting sdk property value
	 */
	public int getPropertyIntValue(String objectId, String entityType, String propertyId);
	
    /**
     * Set the core log level
     * level  Log level
     */
	public void setLogLevel(int level);

	/**
	 * Returns false when the native layer reports -1.
	 */
	public boolean setReachabilityNetworkStatus(int status);
}
