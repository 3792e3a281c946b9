/*
 * A title-less, centred dialog showing the shared dialog layout with no window background, so only
 * the layout's own drawables are seen; no buttons are wired here.
 */
package ua.Cydetix.GameDurak;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;

public class DurakDialog extends Dialog {

	protected DurakDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window=getWindow();
		window.setGravity(Gravity.CENTER);
		this.setContentView(R.layout.dialog);
		window.setBackgroundDrawable(null);
	}

	
}
