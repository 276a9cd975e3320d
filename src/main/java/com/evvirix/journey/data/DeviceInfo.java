package com.evvirix.journey.data;

import android.os.Build;

public class DeviceInfo {
	public int sampleCount;
	public long lastTimestamp;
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
	 * Clears only the counters; channel, versions, platform and model keep their constructor
	 * values.
	 */
	public void reset() {
		this.sampleCount = 0;
		this.lastTimestamp = 0;
		this.unlockCount = 0;
	}
}
