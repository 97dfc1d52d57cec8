/*
 * Stand-in for the ad service's request, written from its one caller (MainActivity). It is sent
 * nowhere.
 */
package com.google.android.gms.ads;

public class AdRequest {
	/** This stand-in's own name for an emulator as a test device. */
	public static final String DEVICE_ID_EMULATOR = "emulator";

	public static class Builder {
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
