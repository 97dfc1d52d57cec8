/*
 * Stand-in for the ad service's listener, written from its one caller (MainActivity), which
 * subclasses it without overriding anything. The ad service is not rebuilt here.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
}
