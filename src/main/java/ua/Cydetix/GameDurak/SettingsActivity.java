/*
 * A preference screen built from R.xml.settings. Clicking the "fon" entry opens a
 * DurakDialogSelectFon instead of a standard editor. When that dialog is confirmed, its selected
 * value goes into Setting.back_ground and is written to default shared preferences under "fon",
 * the key WAndroidActivity.onResume reads back.
 */
package ua.Cydetix.GameDurak;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class SettingsActivity extends PreferenceActivity 
{
	Preference myPref;
	DurakDialogSelectFon dlgFon;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		myPref = findPreference("fon");
        // Returning true tells the framework the click was handled, so no default preference
        // action runs.
        myPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                  public boolean onPreferenceClick(Preference preference) {
                	  show_select_fon();
                	  return true;                   	  
                  }
        });
	}
	
	private void show_select_fon()
	{
		// A new dialog is made on each click and kept in a field so onSelectFon can read its
		// selection and dismiss it.
		dlgFon = new DurakDialogSelectFon(this, true, null );
		dlgFon.setOnYesListener(onSelectFon);					
		dlgFon.show();		
	}
	
	private void save_background()
	{  
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("fon", Setting.back_ground);
		// commit writes synchronously, so the value is stored before the dialog closes and the
		// game screen resumes.
		editor.commit();
	}    
	
    View.OnClickListener onSelectFon = new View.OnClickListener() {
    public void onClick(View arg0) {
    	Setting.back_ground = dlgFon.selected;
    	save_background();
    	dlgFon.dismiss();
        }
    };	

}
