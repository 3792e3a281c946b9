/*
 * Main menu screen. onCreate applies any saved language to the resources before inflating the
 * layout, then loads statistics and a custom font and wires five buttons to the game, Bluetooth,
 * settings, offer wall and rules screens. On every resume, and when the settings screen returns,
 * it copies preferences into the static Setting fields. A changed language instead schedules a
 * relaunch and ends the process, so the whole app restarts under the new locale.
 */
package ua.Cydetix.GameDurak;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;

import java.util.Locale;

import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;

public class MainActivity extends Activity {
	Button btAndroid;
	Button btBlueTooth;
	Button btSettings;
	Button btSponsors;
	Button btHelp;

	SharedPreferences prefs;
	Typeface typeface;
	/**
	 * Request code that lets onActivityResult recognise the settings screen's return.
	 */
	private final int ACT_ID_SETTINGS = 0;
	
	static final String mAppId = "YOUR_SPONSORPAY_APP_ID";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
		// The no-title feature is requested before setContentView, which the platform requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Setting.language = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("lang", "default");
		// The saved language applies before the first screen is laid out.
		if (!Setting.language.equals("default")) {
			Configuration conf = getResources().getConfiguration();
			conf.locale = new Locale(Setting.language);
			getResources().updateConfiguration(conf, getResources().getDisplayMetrics());
		}
		setContentView(R.layout.main);

		// Statistics are loaded once per process, from the default shared preferences.
		Statistic.load(PreferenceManager.getDefaultSharedPreferences(this));
		// Loaded once and shared by all five buttons.
		typeface = Typeface.createFromAsset(getAssets(), "fonts/favorit.ttf");
		loadButtons();

	}

	private void loadButtons() {
		btAndroid = (Button) findViewById(R.id.bt_main_android);
		btBlueTooth = (Button) findViewById(R.id.bt_main_bluetooth);
		btSettings = (Button) findViewById(R.id.bt_main_settings);
		btSponsors = (Button) findViewById(R.id.bt_main_sponsors);
		btHelp = (Button) findViewById(R.id.bt_main_help);

		btAndroid.setTypeface(typeface);
		btBlueTooth.setTypeface(typeface);
		btSettings.setTypeface(typeface);
		btSponsors.setTypeface(typeface);
		btHelp.setTypeface(typeface);

		btAndroid.setOnClickListener(onWAndroid);
		btBlueTooth.setOnClickListener(onBlueTooth);
		btSettings.setOnClickListener(onSettings);
		btSponsors.setOnClickListener(onSponsors);
		btHelp.setOnClickListener(onHelp);
	}

	OnClickListener onBlueTooth = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(getBaseContext(), WBlueToothActivity.class);
			startActivity(intent);
		}
	};

	OnClickListener onWAndroid = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(getBaseContext(), WAndroidActivity.class);
			startActivity(intent);
		}
	};

	OnClickListener onSettings = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(getBaseContext(), SettingsActivity.class);
			// Started for a result so onActivityResult can reload the preferences when settings
			// closes.
			startActivityForResult(intent, ACT_ID_SETTINGS);
		}
	};

	OnClickListener onSponsors = new OnClickListener() {
		public void onClick(View v) {
			// Open the SponsorPay offer wall
			int REQUEST_CODE = 0xFF;
			
			startActivityForResult(
					SponsorPayPublisher.getIntentForOfferWallActivity(
							getApplicationContext(), "zero", false, mAppId),
					REQUEST_CODE);
		}
	};

	OnClickListener onHelp = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(getBaseContext(), Rules_Activity.class);
			startActivity(intent);

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The platform delivers results before onResume, so after settings the preferences are
		// read twice.
		switch (requestCode) {
		case ACT_ID_SETTINGS:
			reload_preferances();
			break;
		}
	}

	private void reload_preferances() {
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String lang = prefs.getString("lang", "default");
		// A language change skips reading the other settings and restarts the app, since the
		// locale is only applied in onCreate.
		if (!lang.equals(Setting.language)) {
			Setting.language = lang;
			restartApplication();
		} else {
			Setting.low_quality = prefs.getBoolean("low_q",
					Setting.low_quality);
			Setting.vibrate = prefs.getBoolean("vibr", Setting.vibrate);
			Setting.animation = prefs.getBoolean("anim",
					Setting.animation);
			Setting.trumb_right = prefs.getBoolean("trumb_r", Setting.trumb_right);
			
			try {
				// The default is the current value as a string. A value that fails to decode is
				// ignored and the previous count is kept.
				Setting.count_players = Integer.decode(prefs.getString("count_pl",
						"" + Setting.count_players));
			} catch (NumberFormatException e) {
			
			}

			try {
				// The default string follows the current setting: minimum value 2 gives "52",
				// anything else "36". A parsed 52 maps to minimum value 2, and any other number
				// maps to 6.
				int cc = Integer.decode(
						prefs.getString("count_cards",
								Setting.min_card_value == 2 ? "52" : "36"))
								.intValue();
				Setting.min_card_value = (cc == 52 ? 2 : 6);
			} catch (NumberFormatException e) {
				
			}
			
			// The stored boolean picks the first-turn size: true gives 5 cards and false gives 6.
			// The default reflects the current setting.
			int first = prefs.getBoolean("first_turn",
					Setting.first_turn_cards == 5) ? 5 : 6;
			Setting.first_turn_cards = first;
			Setting.can_redirect = prefs.getBoolean("perevod", Setting.can_redirect);
			Setting.pika_imba = prefs.getBoolean("pika", Setting.pika_imba);		
			// Unlike the other fields, the fallback here is the fixed value 2 rather than the
			// current setting.
			Setting.back_ground = prefs.getInt("fon", 2);
		}
	}
	
	// schedules a relaunch in one second and kills the process to apply the new language
	private void restartApplication() {
		// Wraps a copy of the launching intent and fires it through the RTC alarm one second
		// later. System.exit then ends the process, so static state resets and onCreate reads the
		// new "lang" on relaunch.
		PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(getIntent()), 0);
		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);
		System.exit(1);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the menu, so changes made elsewhere, such as the background
		// picked in the graphics settings, reach Setting here.
		reload_preferances();
		
		Log.e("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd :", ""+Setting.count_players);
	}
}
