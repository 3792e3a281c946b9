/*
 * A title-less dialog showing the ad layout at the top of the screen. NOT_TOUCH_MODAL passes
 * touches outside the dialog to the windows behind it, and with dimming cleared the game stays
 * visible and playable.
 */
package ua.Cydetix.GameDurak;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public class DialogAd extends Dialog {

	protected DialogAd(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		// Window features must be requested before setContentView, otherwise Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.ad_layout);
		Window window=getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		window.setGravity(Gravity.TOP);
	}
				
}
