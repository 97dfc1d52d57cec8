/*
 * Main menu that shows the EULA, an ad banner and a list of tools, and loads the stored
 * calibrations at start. Tapping a list row starts the activity at the same index in _miniApps.
 * Ads load at once when the EULA display call returns true; otherwise they start later through
 * onAcceptEULA. The ad view follows this activity's pause, resume and destroy.
 */
package com.norroNor.Program;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import norroNor.EULA.EULADisplay;
import norroNor.EULA.FinalizeEULA;

import com.norroNor.anglesandlevels.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends Activity implements FinalizeEULA {
	/**
	 * Static so the list click listener can use this activity as the Intent context; it is set in
	 * onCreate.
	 */
	public static Context _mainContext;
	private AdView _adView;

	class Launcher {
		Class<? extends Activity> _app;

		public Launcher(Class<? extends Activity> app) {
			_app = app;
		}

		public Class<? extends Activity> getApp() {
			return _app;
		}
	}

	/**
	 * Parallel to _miniNameApps: a row's position picks the class at the same index, so both
	 * arrays must keep the same length and order.
	 */
	Launcher _miniApps[] = { 
			new Launcher(StandardLevel.class),
			new Launcher(TableLevel.class),
			new Launcher(AngleFromImage.class), 
			new Launcher(CalibrateActivity.class), 
	};

	String _miniNameApps[] = { 
			"Standard Level",
			"Table Level",
			"Angle From Image",
			"Calibrate",
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mainlayout);

		boolean test = EULADisplay.DisplayEULA(this, this);
		
		_adView = (AdView)this.findViewById(R.id.angles_ad);
		
		_adView.setAdListener(new AdListener() {
		});
		
		// The AdRequest builder registers the emulator and one listed device as test devices
		// before the banner loads.
		if (test) {
			AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
			.addTestDevice("544CB5FE5B4731619C65A9D7951D81B2")
			.build();
		
			_adView.loadAd(adRequest);
		}

		_mainContext = this;

		ListView list = (ListView) findViewById(R.id.angles_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, _miniNameApps));
		list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MainActivity._mainContext, _miniApps[position].getApp());
				startActivity(intent);
			}
		});

		// Loads the calibrations into AngleHandler before any tool reads them.
		AngleHandler.loadCalibration(this);

		_mainContext = this;
	}

	@Override
	protected void onPause() {
		if (_adView != null) {
			_adView.pause();
		}
		
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (_adView != null) {
			_adView.resume();
		}
		
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (_adView != null) {
			_adView.destroy();
		}
		
		super.onDestroy();
	}
	
	private void createAdView() {
		AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
			.addTestDevice("544CB5FE5B4731619C65A9D7951D81B2")  //test
			.build();

		_adView.loadAd(adRequest);
	}

	protected void startupAds() {
		// Runs the ad load on the UI thread, whichever thread calls onAcceptEULA.
		this.runOnUiThread(new Runnable() {
			public void run() {
				createAdView();
			}
		});
	}

	public void onAcceptEULA() {
		startupAds();
	}
}
