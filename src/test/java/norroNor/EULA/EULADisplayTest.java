/*
 * Tests the licence dialog shown from the home screen: accepting stores a key for the current
 * licence version and loads the banner ad, declining closes home, and only a key for that exact
 * version skips the dialog. Ad requests are counted from the log, which shows when the ad loads
 * relative to the dialog.
 */
package norroNor.EULA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.norroNor.Program.MainActivity;
import com.norroNor.anglesandlevels.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EULADisplayTest {
	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static int adsAskedFor() {
		// AdView.loadAd writes one log entry under this tag, so the count is the number of ad
		// requests so far.
		return ShadowLog.getLogsForTag("AdView").size();
	}

	@Test
	public void firstStartAsksAndAcceptStoresTheKeyAndLoadsTheAdALaterStartAsksNothing() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("EULA Agreement", shadowOf(dialog).getTitle());
		assertEquals(home.getString(R.string.EULA), shadowOf(dialog).getMessage());
		assertEquals("Accept", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("Decline", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// No ad is requested while the dialog awaits an answer.
		assertEquals(0, adsAskedFor());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs queued main-thread work so the button's handling finishes before the key and the ad
		// count are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(prefs().getBoolean("EULA_ACCEPTED_2", false));
		assertEquals(1, adsAskedFor());
		assertFalse(dialog.isShowing());

		Robolectric.buildActivity(MainActivity.class).setup();
		// The latest dialog is still the first one, so the second start showed none, yet it still
		// requested an ad.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(2, adsAskedFor());
	}

	@Test
	public void declineFinishesTheHomeScreen() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
		assertFalse(prefs().getBoolean("EULA_ACCEPTED_2", false));
		assertEquals(0, adsAskedFor());
	}

	@Test
	public void onlyTheKeyOfThisVersionSkipsTheDialog() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		prefs().edit().putBoolean("EULA_ACCEPTED_1", true).commit();
		// DisplayEULA returns false when it has to show the dialog and true when the current
		// version's key is stored.
		assertFalse(EULADisplay.DisplayEULA(activity, null));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// Clears the recorded dialogs so any new one would be seen.
		ShadowAlertDialog.reset();
		prefs().edit().putBoolean("EULA_ACCEPTED_" + EULADisplay._EULAVersion, true).commit();
		assertTrue(EULADisplay.DisplayEULA(activity, null));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
