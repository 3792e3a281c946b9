/*
 * A yes/no prompt over the shared dialog layout, using DrawMaster.mTypeface when it is loaded. No
 * only dismisses the dialog. Yes does only what the caller passes to setOnYesListener, so that
 * listener must dismiss the dialog itself if needed.
 */
package ua.Cydetix.GameDurak;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class DurakDialogPromt extends Dialog {
	
	private Button btYes, btNo;
	private TextView tvCaption;
	
	private View.OnClickListener onCancelClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			DurakDialogPromt.this.dismiss();
		}
	};
	
	protected DurakDialogPromt(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window=getWindow();
		window.setGravity(Gravity.CENTER);
		this.setContentView(R.layout.dialog);
		window.setBackgroundDrawable(null);
		loadVies();
	}

	private void loadVies() 
	{
		btYes=(Button)findViewById(R.id.bt_dlg_ok);
		btNo=(Button)findViewById(R.id.bt_dlg_cancel);
		tvCaption=(TextView)findViewById(R.id.tv_dlg_prompt_text);
		if(DrawMaster.mTypeface!=null){
			btYes.setTypeface(DrawMaster.mTypeface);
			btNo.setTypeface(DrawMaster.mTypeface);
			tvCaption.setTypeface(DrawMaster.mTypeface);
		}
		btNo.setOnClickListener(onCancelClick);
	}
	
	/**
	 * A null text leaves the caption unchanged, so the layout's default text stays.
	 */
	public void setCaption(String text){
		if(text!=null)
			tvCaption.setText(text);
	}
	
	public void setCaption(int resID){
		tvCaption.setText(resID);
	}
	
	public void setOnYesListener(View.OnClickListener onClick){
		btYes.setOnClickListener(onClick);
	}
	
}
