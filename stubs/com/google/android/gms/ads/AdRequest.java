/*
 * Stand-in for the ad service's request, written from its one caller (MainActivity). It carries
 * the test devices it was built with and is sent nowhere.
 */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {
	/** This stand-in's own name for an emulator as a test device. */
	public static final String DEVICE_ID_EMULATOR = "emulator";

	private final List<String> _testDevices;

	private AdRequest(List<String> testDevices) {
		_testDevices = testDevices;
	}

	List<String> getTestDevices() {
		return _testDevices;
	}

	public static class Builder {
		private final List<String> _testDevices = new ArrayList<String>();

		public Builder addTestDevice(String deviceId) {
			_testDevices.add(deviceId);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(new ArrayList<String>(_testDevices));
		}
	}
}
