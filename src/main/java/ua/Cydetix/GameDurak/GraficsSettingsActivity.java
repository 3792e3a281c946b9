/*
 * Preference screen for graphics options, shown full screen with no title bar. A click on the
 * "fon" preference opens a background-selection dialog. The dialog's yes button copies its
 * selected value into Setting.back_ground, saves it under "fon" in the default shared preferences
 * and closes the dialog.
 */
package ua.Cydetix.GameDurak;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

public class GraficsSettingsActivity extends PreferenceActivity {
	Preference myPref;
	DurakDialogSelectFon dlgFon;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window flags and the no-title feature are set before any content is added, because a
		// feature request made after content exists is rejected.
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.grafics_settings);
		
		myPref = findPreference ("fon");
		
		myPref.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
				public boolean onPreferenceClick(Preference preference)
				{
					show_select_fon();
					// Returning true marks the click as handled.
					return true;
				}
		});
	}
	
	
	OnClickListener onSelectFon = new OnClickListener() {
		public void onClick(View v) {
			Setting.back_ground = dlgFon.selected;
			save_background();
			dlgFon.dismiss();
		}
	};	
	
	private void show_select_fon(){
			// A fresh dialog is built on each click, and onSelectFon reads dlgFon, so the listener
			// always sees the most recently opened dialog.
			dlgFon = new DurakDialogSelectFon(this, true, null);

			dlgFon.setOnYesListener(onSelectFon);

			dlgFon.show();
	}
		
	
	private void save_background() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("fon", Setting.back_ground);
		// The value is stored as an int; MainActivity reads it back with getInt("fon", 2).
		editor.commit();
	}	
	
	
	
}
