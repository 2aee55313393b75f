/*
 * Holds the ad unit ids and enable flag used by the ad helpers as one lazily created shared
 * instance; the same class is also the Gson target for the settings response.
 */
package com.calteto.pro.ads;

import com.google.gson.annotations.SerializedName;

public class AdsSetting {
	private static AdsSetting instance;
	
	private final String defaultLargeId = "YOUR_ADMOB_LARGE_UNIT_ID";
	private final String defaultSmallId = "YOUR_ADMOB_SMALL_UNIT_ID";
	
	/**
	 * The fields are volatile so that values written on one thread are seen by readers on other
	 * threads.
	 */
	@SerializedName("large")
	private volatile String largeId;
	@SerializedName("small")
	private volatile String smallId;
	@SerializedName("admobEnable")
	private volatile int admobEnable;
	
	/**
	 * Gson uses this constructor, so keys missing from the response keep the placeholder ids and a
	 * disabled flag of 0.
	 */
	public AdsSetting() {
		largeId = defaultLargeId;
		smallId = defaultSmallId;
		admobEnable = 0;
	}
	
	/**
	 * Lazy singleton; synchronized, so concurrent first calls on the config thread and the main
	 * thread share one instance.
	 */
	public static synchronized AdsSetting getInstance(){
		if(instance == null){
			instance = new AdsSetting();
		}
		return instance;
	}
	
	
	public String getLargeId() {
		return largeId;
	}

	public void setLargeId(String largeId) {
		this.largeId = largeId;
	}

	public String getSmallId() {
		return smallId;
	}

	public void setSmallId(String smallId) {
		this.smallId = smallId;
	}

	public int getAdmobEnable() {
		return admobEnable;
	}

	public void setAdmobEnable(int admobEnable) {
		this.admobEnable = admobEnable;
	}

	public void disableAdmob(){
		admobEnable = 0;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("AdsSetting [admobLargeId=").append(largeId)
				.append(", admobSmallId=").append(smallId)
				.append(", isAdmobEnable=").append(admobEnable).append("]");
		return builder.toString();
	}	
	
}
