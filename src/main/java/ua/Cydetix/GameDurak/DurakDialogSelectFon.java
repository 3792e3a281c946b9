/*
 * A dialog for choosing between two backgrounds with a pair of toggles that are kept mutually
 * exclusive. selected ends up as 1 or 2 to match the checked toggle. The caller's yes listener is
 * expected to read selected and apply it; no simply dismisses the dialog.
 */
package ua.Cydetix.GameDurak;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

public class DurakDialogSelectFon extends Dialog {
	
	private Button btYes, btNo;
	private ToggleButton btfon1,btfon2;
	/**
	 * Initialised from Setting.back_ground when the dialog is constructed. A value other than 1 or
	 * 2 checks neither toggle and is kept until a toggle changes.
	 */
	public int selected=Setting.back_ground;
	
	private View.OnClickListener onCancelClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			DurakDialogSelectFon.this.dismiss();
		}
	};
	
	protected DurakDialogSelectFon(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window=getWindow();
		window.setGravity(Gravity.CENTER);
		this.setContentView(R.layout.select_background_dlg);
		window.setBackgroundDrawable(null);
		loadVies();
	}

	private void loadVies() 
	{
		btYes=(Button)findViewById(R.id.bt_dlg_ok);
		btNo=(Button)findViewById(R.id.bt_dlg_cancel);
		btfon1=(ToggleButton)findViewById(R.id.bt_fon_old);
		btfon2=(ToggleButton)findViewById(R.id.bt_fon_new);
		if(DrawMaster.mTypeface!=null){
			btYes.setTypeface(DrawMaster.mTypeface);
			btNo.setTypeface(DrawMaster.mTypeface);
			btfon1.setTypeface(DrawMaster.mTypeface);
			btfon2.setTypeface(DrawMaster.mTypeface);
		}
		btNo.setOnClickListener(onCancelClick);
		btfon1.setOnCheckedChangeListener(onCheckFon1);
		btfon2.setOnCheckedChangeListener(onCheckFon2);
		
		// setChecked fires the change listeners registered just above, which set the other toggle
		// and selected. Registering them first is what keeps selected in step with the toggle that
		// starts checked.
		if(Setting.back_ground==1)
		{
			btfon1.setChecked(true);
			btfon2.setChecked(false);
		}
		if(Setting.back_ground==2)
		{
			btfon2.setChecked(true);
			btfon1.setChecked(false);
		}
	}

	public void setOnYesListener(View.OnClickListener onClick){
		btYes.setOnClickListener(onClick);
	}
	
	
	CompoundButton.OnCheckedChangeListener onCheckFon1=new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The two listeners call each other, and the chain ends because setChecked notifies
			// only on a real change. Tapping the checked fon1 unchecks it, checks fon2 and sets
			// selected to 2, so the pair always has exactly one toggle on.
			btfon2.setChecked(!isChecked);
			selected=isChecked?1:2;
		}
	};

	CompoundButton.OnCheckedChangeListener onCheckFon2=new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			btfon1.setChecked(!isChecked);
			selected=!isChecked?1:2;
		}
	};
	
}
