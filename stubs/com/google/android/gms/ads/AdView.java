/*
 * Stand-in for the ad service's banner view, written from its one caller (MainActivity) and the
 * layout that inflates it. It contacts nothing and shows no ad: loadAd only logs that an ad was
 * asked for.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener adListener) {
	}

	public void loadAd(AdRequest adRequest) {
		Log.i("AdView", "ad requested (stand-in: nothing contacted, no ad shown)");
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
