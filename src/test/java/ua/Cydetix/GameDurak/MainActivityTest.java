/*
 * Drives the main menu under Robolectric with native graphics. The launch intent that the package
 * manager resolves for the app is used to build and set up the launcher activity, which is then
 * cast to MainActivity. Its window is drawn into a PNG under target/screens. Each menu button is
 * then checked for its label, its shared typeface and what it starts. Three buttons start plain
 * activities, while settings and sponsors start for a result and are checked with their request
 * codes.
 */
package ua.Cydetix.GameDurak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;

import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: launches the manifest's launcher activity, writes what the main menu shows to
 * target/screens/main.png and checks that each of its five buttons opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	@Test
	public void mainMenuShowsFiveButtonsThatOpenTheirScreens() throws Exception {
		// Resolving the launcher through the package manager also checks the manifest: if the
		// launcher is not MainActivity, the cast below throws ClassCastException.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("ua.Cydetix.GameDurak");
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		MainActivity main = (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();

		View root = main.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size so that the whole window is drawn; a
		// zero width or height would make createBitmap throw.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(shot));
		// The boolean from mkdirs is ignored, so an existing folder is fine; a real failure shows
		// up as the stream's exception.
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/main.png")) {
			// PNG is lossless, so the quality value of 100 has no effect.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		// The getNext calls consume recorded starts, so each click's start is read before the next
		// click.
		ShadowActivity shadow = shadowOf(main);
		assertOpens(main, R.id.bt_main_android, "Android game", WAndroidActivity.class.getName());
		assertOpens(main, R.id.bt_main_bluetooth, "Bluetooth", WBlueToothActivity.class.getName());
		assertOpens(main, R.id.bt_main_help, "Help", Rules_Activity.class.getName());

		click(main, R.id.bt_main_settings, "Settings");
		ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
		assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
		assertEquals(0, settings.requestCode);

		click(main, R.id.bt_main_sponsors, "Sponsors");
		ShadowActivity.IntentForResult offers = shadow.getNextStartedActivityForResult();
		assertEquals(SponsorPayPublisher.ACTION_OFFER_WALL, offers.intent.getAction());
		assertEquals(0xFF, offers.requestCode);
	}

	/**
	 * Clicks the button and compares the next started intent's target class with the expected
	 * screen; if nothing was started, getNextStartedActivity returns null and the test fails with
	 * a NullPointerException.
	 */
	private static void assertOpens(MainActivity main, int id, String label, String screen) {
		click(main, id, label);
		assertEquals(screen, shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Checks the label and that the button holds the very same Typeface object as the activity's
	 * typeface field (identity, not equality) before clicking.
	 */
	private static void click(MainActivity main, int id, String label) {
		Button button = (Button) main.findViewById(id);
		assertEquals(label, button.getText().toString());
		assertSame(main.typeface, button.getTypeface());
		button.performClick();
	}
}
