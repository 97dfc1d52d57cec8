/*
 * Shows a license agreement dialog once and remembers acceptance in the default shared
 * preferences, under a key that includes the agreement version. DisplayEULA returns true at once
 * if that key is already set. Otherwise it shows the dialog and returns false, and the caller's
 * callback runs only later, when the user accepts. Declining finishes the calling activity.
 */
package norroNor.EULA;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norroNor.anglesandlevels.R;

public class EULADisplay
{
	/**
	 * Raising this number gives a new key, for example "EULA_ACCEPTED_3", so every user is asked
	 * to accept again.
	 */
	public static final int _EULAVersion = 2;
	private static final String _EULAKey = "EULA_ACCEPTED_";
	private static final String _EULATitle = "EULA Agreement";
	private FinalizeEULA _callback;
	private Activity _activity;
	private SharedPreferences _prefs;
	
	private EULADisplay(Activity a, FinalizeEULA callback)
	{
		_activity = a;
		_callback = callback;
		_prefs = PreferenceManager.getDefaultSharedPreferences(a);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(a)
			.setTitle(_EULATitle)
			.setMessage(R.string.EULA)
			.setPositiveButton(R.string.EULA_Accept, new DialogInterface.OnClickListener(){

				public void onClick(DialogInterface dialog, int which)
				{
					acceptEULA();
					dialog.dismiss();
				}
			})
			.setNegativeButton(R.string.EULA_Cancel, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					_activity.finish();
				}
			});
		builder.create().show();
	}
	
	protected void acceptEULA()
	{
		SharedPreferences.Editor editor = _prefs.edit();
		editor.putBoolean(_EULAKey + String.valueOf(_EULAVersion), true);
		// commit writes synchronously, so the flag is stored before the callback runs.
		editor.commit();
		if(_callback != null)
			_callback.onAcceptEULA();
	}

	public static boolean DisplayEULA(final Activity a, FinalizeEULA callback)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
		boolean bAccepted = prefs.getBoolean(_EULAKey + String.valueOf(_EULAVersion), false);
		if(bAccepted)
		{
			return true;
		}
		
		// The constructor shows the dialog as a side effect, and the instance is not kept.
		new EULADisplay(a, callback);
		return false;
	}
}
