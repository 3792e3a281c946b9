/*
 * Shows the game rules screen. onCreate makes the window fullscreen with no title bar, inflates
 * the layout, reads the raw resource named "durakrules" into one string through readRawTextFile,
 * and puts it in the TextView with a font loaded from assets.
 */
package ua.Cydetix.GameDurak;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Rules_Activity extends Activity {

	TextView tv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Both window calls come before setContentView, since requestWindowFeature must run before
		// any content is added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.rules_layout);

		tv = (TextView)findViewById(R.id.rules_textView);
		Context context = getBaseContext();
		// The resource id is looked up by name at runtime. getIdentifier returns 0 when nothing
		// matches, and openRawResource then throws Resources.NotFoundException.
		String str = readRawTextFile(context,getResources().getIdentifier("durakrules", "raw", "ua.Cydetix.GameDurak"));
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/favorit.ttf");
		tv.setText(str);
		tv.setTypeface(tf);

	}

	/**
	 * Reads the resource line by line and appends '\n' after each line, so the result ends with a
	 * newline. On an IOException it logs the error and returns the text gathered so far.
	 */
	public String readRawTextFile(Context ctx, int resId)
	{
		InputStream inputStream = ctx.getResources().openRawResource(resId);      

		InputStreamReader inputreader = new InputStreamReader(inputStream);
		BufferedReader buffreader = new BufferedReader(inputreader);
		String line;
		StringBuilder text = new StringBuilder();

		try {
			while (( line = buffreader.readLine()) != null) {
				Log.e("txt",line);
				text.append(line);
				text.append('\n');
			}
		} catch (IOException e) {
			Log.e("rules","read data: \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd!" + e.getMessage(), e);
		} finally {
			// The close in finally releases the resource stream whether or not reading failed; an
			// error while closing is ignored.
			try {
				buffreader.close();
			} catch (IOException e) {
			}
		}
		return text.toString();
	}	
}
