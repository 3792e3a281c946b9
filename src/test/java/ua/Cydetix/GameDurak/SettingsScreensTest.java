/*
 * Exercises settings end to end. Values written through the settings screen, or straight into the
 * default shared preferences, reach the static Setting fields when an activity is set up or
 * resumed. From there they shape a new game, its background, the menu language and the statistics
 * screen. Because Setting keeps static state, each test starts from the values set before it.
 * Helpers click a preference by key, join TextView texts into one string, and compare top-left
 * pixels of a tile resource and the game frame's background.
 */
package ua.Cydetix.GameDurak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Settings, background, language, statistics and rules, used from the screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsScreensTest {

	/**
	 * Default shared preferences of the test application, the store the background dialog writes
	 * and the screens read back.
	 */
	private SharedPreferences prefs;

	/**
	 * Static Setting fields outlive a single test, so they are reset here; the unparsable-counts
	 * test relies on 3 and 6 as the old values.
	 */
	@Before
	public void defaults() {
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		Setting.language = "default";
		Setting.count_players = 3;
		Setting.min_card_value = 6;
		Setting.can_redirect = false;
		Setting.pika_imba = false;
		Setting.back_ground = 2;
	}

	@Test
	public void settingsReachTheNextGameAndItsBackground() {
		// Kept as a controller so that pausing and resuming it later reloads what the settings
		// screen stored.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ListView list = settings.getListView();
		// The two switches are toggled by clicking. The list values are set directly, since
		// clicking a ListPreference opens a picker dialog.
		clickPreference(list, "perevod");
		clickPreference(list, "pika");
		((ListPreference) settings.findPreference("count_pl")).setValue("4");
		((ListPreference) settings.findPreference("count_cards")).setValue("52");
		clickPreference(list, "fon");
		// Choosing the old tile and confirming stores 1 under fon.
		DurakDialogSelectFon fon = (DurakDialogSelectFon) ShadowDialog.getLatestDialog();
		fon.findViewById(R.id.bt_fon_old).performClick();
		fon.findViewById(R.id.bt_dlg_ok).performClick();
		assertEquals(1, prefs.getInt("fon", 0));

		main.pause().resume();
		assertEquals(4, Setting.count_players);
		// A 52-card deck is read back as a lowest card value of 2.
		assertEquals(2, Setting.min_card_value);
		assertTrue(Setting.can_redirect && Setting.pika_imba);

		WAndroidActivity game = Robolectric.buildActivity(WAndroidActivity.class).setup().get();
		GameView view = (GameView) game.findViewById(R.id.gameView1);
		assertEquals(4, view.players.length);
		// six cards each from a deck of 52, the trump card aside
		assertEquals(52 - 4 * 6 - 1, view.mainKoloda.getCount());
		// Redirect and the spades rule together give the combined game type.
		assertEquals(Setting.TYPE_PEREVODNOY_PIKOVIY, view.getGameType());
		// Comparing the top-left pixel of the tile with that of the frame background shows which
		// tile was applied, without comparing whole bitmaps.
		assertEquals(tileColor(R.drawable.tile_fon_1), backgroundColor(game));
		// Each test that sets up WAndroidActivity passes its GameView to GameDriver.stop before
		// returning.
		GameDriver.stop(view);
	}

	@Test
	public void backgroundOtherThanOneOrTwoKeepsTheCurrentOne() {
		prefs.edit().putInt("fon", 2).commit();
		ActivityController<WAndroidActivity> game = Robolectric.buildActivity(WAndroidActivity.class).setup();
		assertEquals(tileColor(R.drawable.tile_fon_2), backgroundColor(game.get()));
		// A fon of 3 with a pause and resume must leave the very same Drawable object on the
		// frame, so any value other than 1 or 2 leaves the background untouched.
		prefs.edit().putInt("fon", 3).commit();
		View frame = game.get().findViewById(R.id.FrameLayout1);
		Object before = frame.getBackground();
		game.pause().resume();
		assertSame(before, frame.getBackground());
		GameDriver.stop((GameView) game.get().findViewById(R.id.gameView1));
	}

	@Test
	public void unparsableCountsKeepTheOldValues() {
		// Non-numeric counts must not replace the values from before; setup of the main activity
		// keeps 3 players and a lowest card of 6, and no exception reaches the test.
		prefs.edit().putString("count_pl", "four").putString("count_cards", "many").commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(3, Setting.count_players);
		assertEquals(6, Setting.min_card_value);
	}

	@Test
	public void savedLanguageShowsOnTheScreens() {
		// Both the menu and the statistics screen show Russian text, so the saved language applies
		// to each screen on its own setup.
		prefs.edit().putString("lang", "ru").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Игра с Android", ((Button) main.findViewById(R.id.bt_main_android)).getText().toString());
		StatActivity stat = Robolectric.buildActivity(StatActivity.class).setup().get();
		assertEquals("Подкидной", ((TextView) stat.findViewById(R.id.stat_title_podkid)).getText().toString());
	}

	@Test
	public void statisticsShowCountsAndPercentagesAndReset() {
		// The 03 keys feed the three-player row: 3 games, 2 wins and 1 loss, loaded into Statistic
		// before the screen is built.
		prefs.edit().putInt("stat03cg", 3).putInt("stat03cw", 2).putInt("stat03cd", 1).commit();
		Statistic.load(prefs);
		StatActivity stat = Robolectric.buildActivity(StatActivity.class).setup().get();
		// Percentages are truncated: 2 of 3 gives 66 and 1 of 3 gives 33.
		assertEquals("3 2 66 1 33", row(stat, R.id.stat_tv_cg_3_p, R.id.stat_tv_cw_3_p, R.id.stat_tv_pw_3_p,
				R.id.stat_tv_cd_3_p, R.id.stat_tv_pd_3_p));
		// no game played: percentages are 0
		assertEquals("0 0", row(stat, R.id.stat_tv_pw_2_p, R.id.stat_tv_pd_2_p));

		// Reset first asks through DurakDialogPromt with the statresetpromt text; only confirming
		// clears the row.
		stat.findViewById(R.id.stat_bt_reset).performClick();
		DurakDialogPromt ask = (DurakDialogPromt) ShadowDialog.getLatestDialog();
		assertEquals(stat.getString(R.string.statresetpromt),
				((TextView) ask.findViewById(R.id.tv_dlg_prompt_text)).getText().toString());
		ask.findViewById(R.id.bt_dlg_ok).performClick();
		assertEquals("0 0 0", row(stat, R.id.stat_tv_cg_3_p, R.id.stat_tv_cw_3_p, R.id.stat_tv_pw_3_p));
		// The default of -1 shows that the key was written as 0, not removed.
		assertEquals(0, prefs.getInt("stat03cg", -1));
	}

	@Test
	public void rulesShowInTheGameFont() {
		Rules_Activity rules = Robolectric.buildActivity(Rules_Activity.class).setup().get();
		TextView text = (TextView) rules.findViewById(R.id.rules_textView);
		assertTrue(text.getText().toString().startsWith("DURAK: RULES OF THE GAME\n"));
		// A typeface other than Typeface.DEFAULT shows that a custom font was set on the rules
		// text.
		assertNotEquals(Typeface.DEFAULT, text.getTypeface());
	}

	/**
	 * Walks the preference adapter for the item with the given key and clicks it through the
	 * ListView, the way a tap would reach it; a missing key fails with AssertionError.
	 */
	private static void clickPreference(ListView list, String key) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.preference.Preference p = (android.preference.Preference) list.getAdapter().getItem(i);
			if (key.equals(p.getKey())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError("no preference " + key);
	}

	/**
	 * Joins the texts with single spaces and no leading space; texts 3, 2 and 66 give "3 2 66".
	 */
	private static String row(android.app.Activity a, int... ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids)
			s.append(s.length() == 0 ? "" : " ").append(((TextView) a.findViewById(id)).getText());
		return s.toString();
	}

	/**
	 * Decodes the drawable resource and returns its top-left pixel as an ARGB int.
	 */
	private static int tileColor(int id) {
		return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), id).getPixel(0, 0);
	}

	/**
	 * Reads the same pixel from the bitmap behind the game frame's background; the cast fails if
	 * that background is not a BitmapDrawable.
	 */
	private static int backgroundColor(WAndroidActivity game) {
		return ((BitmapDrawable) game.findViewById(R.id.FrameLayout1).getBackground()).getBitmap().getPixel(0, 0);
	}
}
