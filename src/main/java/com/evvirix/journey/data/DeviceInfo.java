package com.evvirix.journey.data;

import android.os.Build;

public class DeviceInfo {
	public int callCount;
	public long callTime;
	public int unlockCount;
	public String deviceId;
	public String sdkVersion;
	public String osVersion;
	public String platform;
	public String deviceModel;
	
	public DeviceInfo(){
		deviceId= "0";
		sdkVersion= "3.0";
		osVersion = Build.VERSION.RELEASE;
		platform= "android";
		deviceModel = Build.MODEL;
	}

	/**
	 * Clears only the counters; device id, versions, platform and model keep their constructor
	 * values.
	 */
	public void reset() {
		this.callCount = 0;
		this.callTime = 0;
		this.unlockCount = 0;
	}
}
