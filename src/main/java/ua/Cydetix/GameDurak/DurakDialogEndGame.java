/*
 * The game-over dialog: a caption, an image and two buttons, using DrawMaster.mTypeface when it
 * has been loaded. The no button dismisses the dialog and finishes the host activity. The yes
 * action, the caption and the image are supplied by the caller through the setters.
 */
package ua.Cydetix.GameDurak;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class DurakDialogEndGame extends Dialog {
	
	private Button btYes, btNo;
	private TextView tvCaption;
	private ImageView im_view;
	
	public final static int WIN=0;
	public final static int DRAW=1;
	public final static int LOSE=2;

	private View.OnClickListener onCancelClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The cast requires the constructor's context to be an Activity; any other context
			// throws ClassCastException on click.
			DurakDialogEndGame.this.dismiss();
			((Activity)mContext).finish();
		}
	};
	
	private Context mContext;
	
	protected DurakDialogEndGame(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window=getWindow();
		window.setGravity(Gravity.CENTER);
		this.setContentView(R.layout.dialog_gameover);
		window.setBackgroundDrawable(null);
		// loadVies must come after setContentView, because findViewById searches the content that
		// was set. mContext is assigned afterwards, which is enough because it is read only on
		// click.
		loadVies();
		mContext=context;
	}

	private void loadVies() 
	{
		btYes=(Button)findViewById(R.id.bt_dlg_ok2);
		btNo=(Button)findViewById(R.id.bt_dlg_cancel2);
		tvCaption=(TextView)findViewById(R.id.tv_dlg_prompt_text2);
		btNo.setOnClickListener(onCancelClick);
		im_view=(ImageView)findViewById(R.id.im_dlg_gameover);
		if(DrawMaster.mTypeface!=null){
			btYes.setTypeface(DrawMaster.mTypeface);
			btNo.setTypeface(DrawMaster.mTypeface);
			tvCaption.setTypeface(DrawMaster.mTypeface);
		}
	}
	
	public void setCaption(String text){
		if(text!=null)
			tvCaption.setText(text);
	}
	
	/**
	 * resID must be a string resource; the image setter expects a drawable resource.
	 */
	public void setCaption(int resID){
		tvCaption.setText(resID);
	}
	
	public void setImage(int resID){
		im_view.setImageResource(resID);
	}
	
	public void setOnYesListener(View.OnClickListener onClick){
		btYes.setOnClickListener(onClick);
	}
	
}
