/*
 * Shows a screen of game statistics read from Statistic and lets the user clear them. onCreate
 * inflates the statistika layout and then runs four groups of views, suffixed _p, _r, _k and _l.
 * For each group it looks up the views, applies the shared DrawMaster typeface if one exists, and
 * fills the count and percentage cells from Statistic.getStat, with first argument 0, 1, 2 and 3
 * respectively. The reset button opens a confirmation dialog that is built once and reused.
 * Confirming resets Statistic through the default SharedPreferences and refills all four groups,
 * so the setValues methods also run after onCreate.
 */
package ua.Cydetix.GameDurak;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

/**
 * Keeps one field per on-screen cell instead of a collection, so each of the four groups repeats
 * the same lookup, styling and fill code with its own suffix and its own getStat first argument.
 */
public class StatActivity extends Activity {
    
	/**
	 * Labels of the first group, looked up in loadViewsBorders_p and only restyled, never given
	 * text here; stat_tv_11 to 19, 21 to 29 and 31 to 39 play the same part for the other three
	 * groups.
	 */
	private TextView stat_tv_1;
    private TextView stat_tv_2;
    private TextView stat_tv_3;
    private TextView stat_tv_4;
    private TextView stat_tv_5;
    private TextView stat_tv_6;
    private TextView stat_tv_7;
    private TextView stat_tv_8;
    private TextView stat_tv_9;
    private TextView stat_tv_11;
    private TextView stat_tv_12;
    private TextView stat_tv_13;
    private TextView stat_tv_14;
    private TextView stat_tv_15;
    private TextView stat_tv_16;
    private TextView stat_tv_17;
    private TextView stat_tv_18;
    private TextView stat_tv_19;
    private TextView stat_tv_21;
    private TextView stat_tv_22;
    private TextView stat_tv_23;
    private TextView stat_tv_24;
    private TextView stat_tv_25;
    private TextView stat_tv_26;
    private TextView stat_tv_27;
    private TextView stat_tv_28;
    private TextView stat_tv_29;
    private TextView stat_tv_31;
    private TextView stat_tv_32;
    private TextView stat_tv_33;
    private TextView stat_tv_34;
    private TextView stat_tv_35;
    private TextView stat_tv_36;
    private TextView stat_tv_37;
    private TextView stat_tv_38;
    private TextView stat_tv_39;
    
    /**
     * Value cells filled by setValues_p. The digit 2, 3 or 4 matches the second argument passed to
     * getStat. cg, cw and cd receive count_games, count_wins and count_draws as they stand, while
     * pw and pd receive win and draw percentages of count_games.
     */
    private TextView tv_2_cg_p;
    private TextView tv_2_cw_p;
    private TextView tv_2_pw_p;
    private TextView tv_2_cd_p;
    private TextView tv_2_pd_p;
    private TextView tv_3_cg_p;
    private TextView tv_3_cw_p;
    private TextView tv_3_pw_p;
    private TextView tv_3_cd_p;
    private TextView tv_3_pd_p;
    private TextView tv_4_cg_p;
    private TextView tv_4_cw_p;
    private TextView tv_4_pw_p;
    private TextView tv_4_cd_p;
    private TextView tv_4_pd_p;
    
    /**
     * Same fifteen-cell layout for setValues_r, filled from getStat(1, n).
     */
    private TextView tv_2_cg_r;
    private TextView tv_2_cw_r;
    private TextView tv_2_pw_r;
    private TextView tv_2_cd_r;
    private TextView tv_2_pd_r;
    private TextView tv_3_cg_r;
    private TextView tv_3_cw_r;
    private TextView tv_3_pw_r;
    private TextView tv_3_cd_r;
    private TextView tv_3_pd_r;
    private TextView tv_4_cg_r;
    private TextView tv_4_cw_r;
    private TextView tv_4_pw_r;
    private TextView tv_4_cd_r;
    private TextView tv_4_pd_r;
    
    /**
     * Same fifteen-cell layout for setValues_k, filled from getStat(2, n).
     */
    private TextView tv_2_cg_k;
    private TextView tv_2_cw_k;
    private TextView tv_2_pw_k;
    private TextView tv_2_cd_k;
    private TextView tv_2_pd_k;
    private TextView tv_3_cg_k;
    private TextView tv_3_cw_k;
    private TextView tv_3_pw_k;
    private TextView tv_3_cd_k;
    private TextView tv_3_pd_k;
    private TextView tv_4_cg_k;
    private TextView tv_4_cw_k;
    private TextView tv_4_pw_k;
    private TextView tv_4_cd_k;
    private TextView tv_4_pd_k;
    
    /**
     * Same fifteen-cell layout for setValues_l, filled from getStat(3, n).
     */
    private TextView tv_2_cg_l;
    private TextView tv_2_cw_l;
    private TextView tv_2_pw_l;
    private TextView tv_2_cd_l;
    private TextView tv_2_pd_l;
    private TextView tv_3_cg_l;
    private TextView tv_3_cw_l;
    private TextView tv_3_pw_l;
    private TextView tv_3_cd_l;
    private TextView tv_3_pd_l;
    private TextView tv_4_cg_l;
    private TextView tv_4_cw_l;
    private TextView tv_4_pw_l;
    private TextView tv_4_cd_l;
    private TextView tv_4_pd_l;
    
    /**
     * One title view per group, looked up with that group's labels and only restyled.
     */
    private TextView tv_title_p;
    private TextView tv_title_r;
    private TextView tv_title_k;
    private TextView tv_title_l;
    
    /**
     * Opens the reset prompt; also restyled by setTypeFace_p, so it must be bound before that
     * runs.
     */
    Button bt_reset;
    /**
     * Null until the first tap on the reset button, then kept and shown again on later taps.
     */
    DurakDialogPromt resetPromtDialog;

    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window flags and the title request below must come before setContentView; Android
		// rejects requestWindowFeature once content has been added.
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
								
		setContentView(R.layout.statistika);

		// Bound here, ahead of the styling calls, because setTypeFace_p dereferences bt_reset.
		bt_reset = (Button) findViewById(R.id.stat_bt_reset);
		bt_reset.setOnClickListener(onReset);
		
		// All lookups run before styling and filling, since those steps call methods on these
		// fields and any field still null would throw a NullPointerException.
		loadViews_p();
		loadViews_r();
		loadViews_k();
		loadViews_l();
		
		loadViewsBorders_p();
		loadViewsBorders_r();
		loadViewsBorders_k();
		loadViewsBorders_l();
		
		setTypeFace_p();
		setTypeFace_r();
		setTypeFace_k();
		setTypeFace_l();
		
		// Values are read last, from whatever Statistic holds when the screen is created; nothing
		// here refreshes them on resume, only resetStat does.
		setValues_p();
		setValues_r();
		setValues_k();
		setValues_l();						
    }
	
	/**
	 * Applies DrawMaster.mTypeface to the reset button, stat_tv_1 to 9, the fifteen _p value cells
	 * and the first title. When the typeface is null the whole block is skipped and the layout's
	 * own fonts stay. It is the only styling method that touches bt_reset.
	 */
	private void setTypeFace_p() {
		if( DrawMaster.mTypeface != null ) {
    		
    		bt_reset.setTypeface(DrawMaster.mTypeface);
    		
    		stat_tv_1.setTypeface(DrawMaster.mTypeface);
    		stat_tv_2.setTypeface(DrawMaster.mTypeface);
    		stat_tv_3.setTypeface(DrawMaster.mTypeface);
    		stat_tv_4.setTypeface(DrawMaster.mTypeface);
    		stat_tv_5.setTypeface(DrawMaster.mTypeface);
    		stat_tv_6.setTypeface(DrawMaster.mTypeface);
    		stat_tv_7.setTypeface(DrawMaster.mTypeface);
    		stat_tv_8.setTypeface(DrawMaster.mTypeface);
    		stat_tv_9.setTypeface(DrawMaster.mTypeface);
        
    		tv_2_cg_p.setTypeface(DrawMaster.mTypeface);
    		tv_2_cw_p.setTypeface(DrawMaster.mTypeface);
    		tv_2_pw_p.setTypeface(DrawMaster.mTypeface);
    		tv_2_cd_p.setTypeface(DrawMaster.mTypeface);
    		tv_2_pd_p.setTypeface(DrawMaster.mTypeface);
    		tv_3_cg_p.setTypeface(DrawMaster.mTypeface);
    		tv_3_cw_p.setTypeface(DrawMaster.mTypeface);
    		tv_3_pw_p.setTypeface(DrawMaster.mTypeface);
			tv_3_cd_p.setTypeface(DrawMaster.mTypeface);
			tv_3_pd_p.setTypeface(DrawMaster.mTypeface);
			tv_4_cg_p.setTypeface(DrawMaster.mTypeface);
			tv_4_cw_p.setTypeface(DrawMaster.mTypeface);
			tv_4_pw_p.setTypeface(DrawMaster.mTypeface);
			tv_4_cd_p.setTypeface(DrawMaster.mTypeface);
			tv_4_pd_p.setTypeface(DrawMaster.mTypeface);
			
			tv_title_p.setTypeface(DrawMaster.mTypeface);
    	}
	}
	
	/**
	 * Same styling as setTypeFace_p for the second group (stat_tv_11 to 19, the _r cells and its
	 * title), also skipped entirely when no shared typeface is set.
	 */
	private void setTypeFace_r() {
		if( DrawMaster.mTypeface != null ) {
        
    		stat_tv_11.setTypeface(DrawMaster.mTypeface);
    		stat_tv_12.setTypeface(DrawMaster.mTypeface);
    		stat_tv_13.setTypeface(DrawMaster.mTypeface);
    		stat_tv_14.setTypeface(DrawMaster.mTypeface);
    		stat_tv_15.setTypeface(DrawMaster.mTypeface);
    		stat_tv_16.setTypeface(DrawMaster.mTypeface);
    		stat_tv_17.setTypeface(DrawMaster.mTypeface);
    		stat_tv_18.setTypeface(DrawMaster.mTypeface);
    		stat_tv_19.setTypeface(DrawMaster.mTypeface);
        
    		tv_2_cg_r.setTypeface(DrawMaster.mTypeface);
    		tv_2_cw_r.setTypeface(DrawMaster.mTypeface);
    		tv_2_pw_r.setTypeface(DrawMaster.mTypeface);
    		tv_2_cd_r.setTypeface(DrawMaster.mTypeface);
    		tv_2_pd_r.setTypeface(DrawMaster.mTypeface);
    		tv_3_cg_r.setTypeface(DrawMaster.mTypeface);
    		tv_3_cw_r.setTypeface(DrawMaster.mTypeface);
    		tv_3_pw_r.setTypeface(DrawMaster.mTypeface);
			tv_3_cd_r.setTypeface(DrawMaster.mTypeface);
			tv_3_pd_r.setTypeface(DrawMaster.mTypeface);
			tv_4_cg_r.setTypeface(DrawMaster.mTypeface);
			tv_4_cw_r.setTypeface(DrawMaster.mTypeface);
			tv_4_pw_r.setTypeface(DrawMaster.mTypeface);
			tv_4_cd_r.setTypeface(DrawMaster.mTypeface);
			tv_4_pd_r.setTypeface(DrawMaster.mTypeface);
			
			tv_title_r.setTypeface(DrawMaster.mTypeface);
    	}
	}
	
	/**
	 * Same styling for the third group (stat_tv_21 to 29, the _k cells and its title), skipped
	 * when DrawMaster.mTypeface is null.
	 */
	private void setTypeFace_k() {
		if( DrawMaster.mTypeface != null ) {
        
    		stat_tv_21.setTypeface(DrawMaster.mTypeface);
    		stat_tv_22.setTypeface(DrawMaster.mTypeface);
    		stat_tv_23.setTypeface(DrawMaster.mTypeface);
    		stat_tv_24.setTypeface(DrawMaster.mTypeface);
    		stat_tv_25.setTypeface(DrawMaster.mTypeface);
    		stat_tv_26.setTypeface(DrawMaster.mTypeface);
    		stat_tv_27.setTypeface(DrawMaster.mTypeface);
    		stat_tv_28.setTypeface(DrawMaster.mTypeface);
    		stat_tv_29.setTypeface(DrawMaster.mTypeface);
        
    		tv_2_cg_k.setTypeface(DrawMaster.mTypeface);
    		tv_2_cw_k.setTypeface(DrawMaster.mTypeface);
    		tv_2_pw_k.setTypeface(DrawMaster.mTypeface);
    		tv_2_cd_k.setTypeface(DrawMaster.mTypeface);
    		tv_2_pd_k.setTypeface(DrawMaster.mTypeface);
    		tv_3_cg_k.setTypeface(DrawMaster.mTypeface);
    		tv_3_cw_k.setTypeface(DrawMaster.mTypeface);
    		tv_3_pw_k.setTypeface(DrawMaster.mTypeface);
			tv_3_cd_k.setTypeface(DrawMaster.mTypeface);
			tv_3_pd_k.setTypeface(DrawMaster.mTypeface);
			tv_4_cg_k.setTypeface(DrawMaster.mTypeface);
			tv_4_cw_k.setTypeface(DrawMaster.mTypeface);
			tv_4_pw_k.setTypeface(DrawMaster.mTypeface);
			tv_4_cd_k.setTypeface(DrawMaster.mTypeface);
			tv_4_pd_k.setTypeface(DrawMaster.mTypeface);
			
			tv_title_k.setTypeface(DrawMaster.mTypeface);
    	}
	}
	
	/**
	 * Same styling for the fourth group (stat_tv_31 to 39, the _l cells and its title), skipped
	 * when DrawMaster.mTypeface is null.
	 */
	private void setTypeFace_l() {
		if( DrawMaster.mTypeface != null ) {
        
    		stat_tv_31.setTypeface(DrawMaster.mTypeface);
    		stat_tv_32.setTypeface(DrawMaster.mTypeface);
    		stat_tv_33.setTypeface(DrawMaster.mTypeface);
    		stat_tv_34.setTypeface(DrawMaster.mTypeface);
    		stat_tv_35.setTypeface(DrawMaster.mTypeface);
    		stat_tv_36.setTypeface(DrawMaster.mTypeface);
    		stat_tv_37.setTypeface(DrawMaster.mTypeface);
    		stat_tv_38.setTypeface(DrawMaster.mTypeface);
    		stat_tv_39.setTypeface(DrawMaster.mTypeface);
        
    		tv_2_cg_l.setTypeface(DrawMaster.mTypeface);
    		tv_2_cw_l.setTypeface(DrawMaster.mTypeface);
    		tv_2_pw_l.setTypeface(DrawMaster.mTypeface);
    		tv_2_cd_l.setTypeface(DrawMaster.mTypeface);
    		tv_2_pd_l.setTypeface(DrawMaster.mTypeface);
    		tv_3_cg_l.setTypeface(DrawMaster.mTypeface);
    		tv_3_cw_l.setTypeface(DrawMaster.mTypeface);
    		tv_3_pw_l.setTypeface(DrawMaster.mTypeface);
			tv_3_cd_l.setTypeface(DrawMaster.mTypeface);
			tv_3_pd_l.setTypeface(DrawMaster.mTypeface);
			tv_4_cg_l.setTypeface(DrawMaster.mTypeface);
			tv_4_cw_l.setTypeface(DrawMaster.mTypeface);
			tv_4_pw_l.setTypeface(DrawMaster.mTypeface);
			tv_4_cd_l.setTypeface(DrawMaster.mTypeface);
			tv_4_pd_l.setTypeface(DrawMaster.mTypeface);
			
			tv_title_l.setTypeface(DrawMaster.mTypeface);
    	}
	}

	/**
	 * Binds the first group's labels and title to ids in the statistika layout. findViewById
	 * returns null for an id absent from the inflated layout, and that would only surface later as
	 * a NullPointerException in setTypeFace_p.
	 */
	private void loadViewsBorders_p() {
		stat_tv_1 = (TextView) findViewById(R.id.stat_tv_1);
        stat_tv_2 = (TextView) findViewById(R.id.stat_tv_2);
        stat_tv_3 = (TextView) findViewById(R.id.stat_tv_3);
        stat_tv_4 = (TextView) findViewById(R.id.stat_tv_4);
        stat_tv_5 = (TextView) findViewById(R.id.stat_tv_5);
        stat_tv_6 = (TextView) findViewById(R.id.stat_tv_6);
        stat_tv_7 = (TextView) findViewById(R.id.stat_tv_7);
        stat_tv_8 = (TextView) findViewById(R.id.stat_tv_8);
        stat_tv_9 = (TextView) findViewById(R.id.stat_tv_9);
        
        tv_title_p = (TextView) findViewById(R.id.stat_title_podkid);
	}
	
	/**
	 * Binds the second group's labels and the title with id stat_title_perevod; these fields are
	 * used only by setTypeFace_r.
	 */
	private void loadViewsBorders_r() {
		stat_tv_11 = (TextView) findViewById(R.id.stat_tv_11);
        stat_tv_12 = (TextView) findViewById(R.id.stat_tv_12);
        stat_tv_13 = (TextView) findViewById(R.id.stat_tv_13);
        stat_tv_14 = (TextView) findViewById(R.id.stat_tv_14);
        stat_tv_15 = (TextView) findViewById(R.id.stat_tv_15);
        stat_tv_16 = (TextView) findViewById(R.id.stat_tv_16);
        stat_tv_17 = (TextView) findViewById(R.id.stat_tv_17);
        stat_tv_18 = (TextView) findViewById(R.id.stat_tv_18);
        stat_tv_19 = (TextView) findViewById(R.id.stat_tv_19);
        
        tv_title_r = (TextView) findViewById(R.id.stat_title_perevod);
	}
	
	/**
	 * Binds the third group's labels and the title with id stat_title_pika; these fields are used
	 * only by setTypeFace_k.
	 */
	private void loadViewsBorders_k() {
		stat_tv_21 = (TextView) findViewById(R.id.stat_tv_21);
        stat_tv_22 = (TextView) findViewById(R.id.stat_tv_22);
        stat_tv_23 = (TextView) findViewById(R.id.stat_tv_23);
        stat_tv_24 = (TextView) findViewById(R.id.stat_tv_24);
        stat_tv_25 = (TextView) findViewById(R.id.stat_tv_25);
        stat_tv_26 = (TextView) findViewById(R.id.stat_tv_26);
        stat_tv_27 = (TextView) findViewById(R.id.stat_tv_27);
        stat_tv_28 = (TextView) findViewById(R.id.stat_tv_28);
        stat_tv_29 = (TextView) findViewById(R.id.stat_tv_29);
        
        tv_title_k = (TextView) findViewById(R.id.stat_title_pika);
	}
	
	/**
	 * Binds the fourth group's labels and the title with id stat_title_pika_perev; these fields
	 * are used only by setTypeFace_l.
	 */
	private void loadViewsBorders_l() {
		stat_tv_31 = (TextView) findViewById(R.id.stat_tv_31);
        stat_tv_32 = (TextView) findViewById(R.id.stat_tv_32);
        stat_tv_33 = (TextView) findViewById(R.id.stat_tv_33);
        stat_tv_34 = (TextView) findViewById(R.id.stat_tv_34);
        stat_tv_35 = (TextView) findViewById(R.id.stat_tv_35);
        stat_tv_36 = (TextView) findViewById(R.id.stat_tv_36);
        stat_tv_37 = (TextView) findViewById(R.id.stat_tv_37);
        stat_tv_38 = (TextView) findViewById(R.id.stat_tv_38);
        stat_tv_39 = (TextView) findViewById(R.id.stat_tv_39);
        
        tv_title_l = (TextView) findViewById(R.id.stat_title_pika_perev);
	}
	
	/**
	 * Binds the _r value cells. The ids put the column before the digit (stat_tv_cg_2_r) while the
	 * fields put the digit first (tv_2_cg_r), so a renamed id must be matched on both sides.
	 */
	private void loadViews_r() {
		
		tv_2_cg_r = (TextView) findViewById(R.id.stat_tv_cg_2_r);
		tv_2_cw_r = (TextView) findViewById(R.id.stat_tv_cw_2_r);
		tv_2_pw_r = (TextView) findViewById(R.id.stat_tv_pw_2_r);
		tv_2_cd_r = (TextView) findViewById(R.id.stat_tv_cd_2_r);
		tv_2_pd_r = (TextView) findViewById(R.id.stat_tv_pd_2_r);
		tv_3_cg_r = (TextView) findViewById(R.id.stat_tv_cg_3_r);
		tv_3_cw_r = (TextView) findViewById(R.id.stat_tv_cw_3_r);
		tv_3_pw_r = (TextView) findViewById(R.id.stat_tv_pw_3_r);
		tv_3_cd_r = (TextView) findViewById(R.id.stat_tv_cd_3_r);
		tv_3_pd_r = (TextView) findViewById(R.id.stat_tv_pd_3_r);
		tv_4_cg_r = (TextView) findViewById(R.id.stat_tv_cg_4_r);
		tv_4_cw_r = (TextView) findViewById(R.id.stat_tv_cw_4_r);
		tv_4_pw_r = (TextView) findViewById(R.id.stat_tv_pw_4_r);
		tv_4_cd_r = (TextView) findViewById(R.id.stat_tv_cd_4_r);
		tv_4_pd_r = (TextView) findViewById(R.id.stat_tv_pd_4_r);
	}
	
	/**
	 * Binds the _k value cells, with the same id-to-field naming swap as loadViews_r.
	 */
	private void loadViews_k() {
		
		tv_2_cg_k = (TextView) findViewById(R.id.stat_tv_cg_2_k);
		tv_2_cw_k = (TextView) findViewById(R.id.stat_tv_cw_2_k);
		tv_2_pw_k = (TextView) findViewById(R.id.stat_tv_pw_2_k);
		tv_2_cd_k = (TextView) findViewById(R.id.stat_tv_cd_2_k);
		tv_2_pd_k = (TextView) findViewById(R.id.stat_tv_pd_2_k);
		tv_3_cg_k = (TextView) findViewById(R.id.stat_tv_cg_3_k);
		tv_3_cw_k = (TextView) findViewById(R.id.stat_tv_cw_3_k);
		tv_3_pw_k = (TextView) findViewById(R.id.stat_tv_pw_3_k);
		tv_3_cd_k = (TextView) findViewById(R.id.stat_tv_cd_3_k);
		tv_3_pd_k = (TextView) findViewById(R.id.stat_tv_pd_3_k);
		tv_4_cg_k = (TextView) findViewById(R.id.stat_tv_cg_4_k);
		tv_4_cw_k = (TextView) findViewById(R.id.stat_tv_cw_4_k);
		tv_4_pw_k = (TextView) findViewById(R.id.stat_tv_pw_4_k);
		tv_4_cd_k = (TextView) findViewById(R.id.stat_tv_cd_4_k);
		tv_4_pd_k = (TextView) findViewById(R.id.stat_tv_pd_4_k);
	}
	
	/**
	 * Binds the _l value cells, with the same id-to-field naming swap as loadViews_r.
	 */
	private void loadViews_l() {
		
		tv_2_cg_l = (TextView) findViewById(R.id.stat_tv_cg_2_l);
		tv_2_cw_l = (TextView) findViewById(R.id.stat_tv_cw_2_l);
		tv_2_pw_l = (TextView) findViewById(R.id.stat_tv_pw_2_l);
		tv_2_cd_l = (TextView) findViewById(R.id.stat_tv_cd_2_l);
		tv_2_pd_l = (TextView) findViewById(R.id.stat_tv_pd_2_l);
		tv_3_cg_l = (TextView) findViewById(R.id.stat_tv_cg_3_l);
		tv_3_cw_l = (TextView) findViewById(R.id.stat_tv_cw_3_l);
		tv_3_pw_l = (TextView) findViewById(R.id.stat_tv_pw_3_l);
		tv_3_cd_l = (TextView) findViewById(R.id.stat_tv_cd_3_l);
		tv_3_pd_l = (TextView) findViewById(R.id.stat_tv_pd_3_l);
		tv_4_cg_l = (TextView) findViewById(R.id.stat_tv_cg_4_l);
		tv_4_cw_l = (TextView) findViewById(R.id.stat_tv_cw_4_l);
		tv_4_pw_l = (TextView) findViewById(R.id.stat_tv_pw_4_l);
		tv_4_cd_l = (TextView) findViewById(R.id.stat_tv_cd_4_l);
		tv_4_pd_l = (TextView) findViewById(R.id.stat_tv_pd_4_l);
	}
	
	/**
	 * Binds the _p value cells. It runs first in onCreate, but its order relative to the other
	 * lookups does not matter, since each method writes only its own fields.
	 */
	private void loadViews_p() {
		
		tv_2_cg_p = (TextView) findViewById(R.id.stat_tv_cg_2_p);
		tv_2_cw_p = (TextView) findViewById(R.id.stat_tv_cw_2_p);
		tv_2_pw_p = (TextView) findViewById(R.id.stat_tv_pw_2_p);
		tv_2_cd_p = (TextView) findViewById(R.id.stat_tv_cd_2_p);
		tv_2_pd_p = (TextView) findViewById(R.id.stat_tv_pd_2_p);
		tv_3_cg_p = (TextView) findViewById(R.id.stat_tv_cg_3_p);
		tv_3_cw_p = (TextView) findViewById(R.id.stat_tv_cw_3_p);
		tv_3_pw_p = (TextView) findViewById(R.id.stat_tv_pw_3_p);
		tv_3_cd_p = (TextView) findViewById(R.id.stat_tv_cd_3_p);
		tv_3_pd_p = (TextView) findViewById(R.id.stat_tv_pd_3_p);
		tv_4_cg_p = (TextView) findViewById(R.id.stat_tv_cg_4_p);
		tv_4_cw_p = (TextView) findViewById(R.id.stat_tv_cw_4_p);
		tv_4_pw_p = (TextView) findViewById(R.id.stat_tv_pw_4_p);
		tv_4_cd_p = (TextView) findViewById(R.id.stat_tv_cd_4_p);
		tv_4_pd_p = (TextView) findViewById(R.id.stat_tv_pd_4_p);
	}
	
	/**
	 * Fills the first group's three rows from getStat(0, 2), getStat(0, 3) and getStat(0, 4). If
	 * the first lookup returns null, the method returns without touching any cell, so the previous
	 * text stays, whether that is the layout default or the values from before a reset.
	 */
	private void setValues_p() {
		Stat_position tStat = Statistic.getStat(0, 2);
		if( tStat != null ) {
			// Concatenating with "" turns the count into a String, so setText gets text instead of
			// an int that TextView would treat as a resource id.
			tv_2_cg_p.setText("" + tStat.count_games);
			tv_2_cw_p.setText("" + tStat.count_wins);
			tv_2_cd_p.setText("" + tStat.count_draws);
			// With zero games both percentage cells show "0" instead of dividing by zero.
			if( tStat.count_games != 0 ) {
				// Multiplying before dividing keeps integer counts from truncating to 0. For
				// example, 2 wins in 3 games give 200 / 3 = 66, shown without a percent sign,
				// while 2 / 3 * 100 would give 0.
				tv_2_pw_p.setText("" + tStat.count_wins *100/ tStat.count_games );
				tv_2_pd_p.setText("" + tStat.count_draws *100/ tStat.count_games);
			} else {
				tv_2_pw_p.setText("0");
				tv_2_pd_p.setText("0");
			}
			
			
			// tStat is reused for the next row; the cell fields are chosen by hand, so each
			// getStat second argument must stay paired with the matching tv_3 or tv_4 fields.
			tStat = Statistic.getStat(0, 3);
			tv_3_cg_p.setText("" + tStat.count_games);
			tv_3_cw_p.setText("" + tStat.count_wins);
			tv_3_cd_p.setText("" + tStat.count_draws);
			if( tStat.count_games != 0 ) {
				tv_3_pw_p.setText("" + tStat.count_wins *100/ tStat.count_games);
				tv_3_pd_p.setText("" + tStat.count_draws *100/ tStat.count_games);
			} else {
				tv_3_pw_p.setText("0");
				tv_3_pd_p.setText("0");
			}
		
			tStat = Statistic.getStat(0, 4);
			tv_4_cg_p.setText("" + tStat.count_games);
			tv_4_cw_p.setText("" + tStat.count_wins);
			tv_4_cd_p.setText("" + tStat.count_draws);
			if( tStat.count_games != 0 ) {
				tv_4_pw_p.setText("" + tStat.count_wins *100/ tStat.count_games );
				tv_4_pd_p.setText("" + tStat.count_draws *100/ tStat.count_games);
			} else {
				tv_4_pw_p.setText("0");
				tv_4_pd_p.setText("0");
			}
		}
	}
	
	/**
	 * Same fill as setValues_p for the second group, reading getStat(1, 2), (1, 3) and (1, 4). A
	 * null first lookup leaves every _r cell as it was.
	 */
	private void setValues_r() {
		Stat_position tStat = Statistic.getStat(1, 2);
		if( tStat != null ) {
			tv_2_cg_r.setText("" + tStat.count_games);
			tv_2_cw_r.setText("" + tStat.count_wins);
			tv_2_cd_r.setText("" + tStat.count_draws);
			// Zero games gives "0" in both percentage cells; otherwise the integer share of
			// count_games is shown, for example 1 draw in 4 games gives 100 / 4 = 25.
			if( tStat.count_games != 0 ) {
				tv_2_pw_r.setText("" + tStat.count_wins *100/ tStat.count_games );
				tv_2_pd_r.setText("" + tStat.count_draws *100/ tStat.count_games);
			} else {
				tv_2_pw_r.setText("0");
				tv_2_pd_r.setText("0");
			}
			
			// Same pattern for the second row; the shared tStat variable now holds getStat(1, 3).
			tStat = Statistic.getStat(1, 3);
			tv_3_cg_r.setText("" + tStat.count_games);
			tv_3_cw_r.setText("" + tStat.count_wins);
			tv_3_cd_r.setText("" + tStat.count_draws);
			if( tStat.count_games != 0 ) {
				tv_3_pw_r.setText("" + tStat.count_wins *100 / tStat.count_games );
				tv_3_pd_r.setText("" + tStat.count_draws *100/ tStat.count_games);
			} else {
				tv_3_pw_r.setText("0");
				tv_3_pd_r.setText("0");
			}
		
			tStat = Statistic.getStat(1, 4);
			tv_4_cg_r.setText("" + tStat.count_games);
			tv_4_cw_r.setText("" + tStat.count_wins);
			tv_4_cd_r.setText("" + tStat.count_draws);
			if( tStat.count_games != 0 ) {
				tv_4_pw_r.setText("" + tStat.count_wins *100/ tStat.count_games );
				tv_4_pd_r.setText("" + tStat.count_draws *100/ tStat.count_games);
			} else {
				tv_4_pw_r.setText("0");
				tv_4_pd_r.setText("0");
			}
		}
	}
	
	/**
	 * Same fill for the third group, reading getStat(2, 2), (2, 3) and (2, 4). A null first lookup
	 * leaves every _k cell unchanged.
	 */
	private void setValues_k() {
		Stat_position tStat = Statistic.getStat(2, 2);
		if( tStat != null ) {
			tv_2_cg_k.setText("" + tStat.count_games);
			tv_2_cw_k.setText("" + tStat.count_wins);
			tv_2_cd_k.setText("" + tStat.count_draws);
			// The percentage is rounded down by integer division when the counts are integers; 5
			// wins in 7 games give 500 / 7 = 71.
			if( tStat.count_games != 0 ) {
				tv_2_pw_k.setText("" + tStat.count_wins *100/ tStat.count_games );
				tv_2_pd_k.setText("" + tStat.count_draws *100/ tStat.count_games);
			} else {
				tv_2_pw_k.setText("0");
				tv_2_pd_k.setText("0");
			}
			
			// Same pattern for the second row of this group; tStat now holds getStat(2, 3).
			tStat = Statistic.getStat(2, 3);
			tv_3_cg_k.setText("" + tStat.count_games);
			tv_3_cw_k.setText("" + tStat.count_wins);
			tv_3_cd_k.setText("" + tStat.count_draws);
			if( tStat.count_games != 0 ) {
				tv_3_pw_k.setText("" + tStat.count_wins *100/ tStat.count_games );
				tv_3_pd_k.setText("" + tStat.count_draws *100/ tStat.count_games);
			} else {
				tv_3_pw_k.setText("0");
				tv_3_pd_k.setText("0");
			}
		
			tStat = Statistic.getStat(2, 4);
			tv_4_cg_k.setText("" + tStat.count_games);
			tv_4_cw_k.setText("" + tStat.count_wins);
			tv_4_cd_k.setText("" + tStat.count_draws);
			if( tStat.count_games != 0 ) {
				tv_4_pw_k.setText("" + tStat.count_wins *100/ tStat.count_games );
				tv_4_pd_k.setText("" + tStat.count_draws *100/ tStat.count_games);
			} else {
				tv_4_pw_k.setText("0");
				tv_4_pd_k.setText("0");
			}
		}
	}
	
	/**
	 * Same fill for the fourth group, reading getStat(3, 2), (3, 3) and (3, 4). A null first
	 * lookup leaves every _l cell unchanged.
	 */
	private void setValues_l() {
		Stat_position tStat = Statistic.getStat(3, 2);
		if( tStat != null ) {
			tv_2_cg_l.setText("" + tStat.count_games);
			tv_2_cw_l.setText("" + tStat.count_wins);
			tv_2_cd_l.setText("" + tStat.count_draws);
			// Zero games shows "0" for both percentages; otherwise count times 100 is divided by
			// count_games, as in the other groups.
			if( tStat.count_games != 0 ) {
				tv_2_pw_l.setText("" + tStat.count_wins *100/ tStat.count_games );
				tv_2_pd_l.setText("" + tStat.count_draws *100/ tStat.count_games);
			} else {
				tv_2_pw_l.setText("0");
				tv_2_pd_l.setText("0");
			}
			
			// Same pattern for the second row of this group; tStat now holds getStat(3, 3).
			tStat = Statistic.getStat(3, 3);
			tv_3_cg_l.setText("" + tStat.count_games);
			tv_3_cw_l.setText("" + tStat.count_wins);
			tv_3_cd_l.setText("" + tStat.count_draws);
			if( tStat.count_games != 0 ) {
				tv_3_pw_l.setText("" + tStat.count_wins *100/ tStat.count_games );
				tv_3_pd_l.setText("" + tStat.count_draws *100/ tStat.count_games);
			} else {
				tv_3_pw_l.setText("0");
				tv_3_pd_l.setText("0");
			}
		
			// Last row of the last group; setValues_l is also the last refresh step in resetStat.
			tStat = Statistic.getStat(3, 4);
			tv_4_cg_l.setText("" + tStat.count_games);
			tv_4_cw_l.setText("" + tStat.count_wins);
			tv_4_cd_l.setText("" + tStat.count_draws);
			if( tStat.count_games != 0 ) {
				tv_4_pw_l.setText("" + tStat.count_wins *100/ tStat.count_games );
				tv_4_pd_l.setText("" + tStat.count_draws *100/ tStat.count_games);
			} else {
				tv_4_pw_l.setText("0");
				tv_4_pd_l.setText("0");
			}
		}
	}
	
	/**
	 * Attached to bt_reset in onCreate. A tap only opens the prompt; nothing is reset until the
	 * prompt's yes action fires.
	 */
	OnClickListener onReset = new OnClickListener() {
		@Override
		public void onClick(View v) {
			showResetPromt();
		}
	};
	
	/**
	 * Builds the prompt on first use, sets its caption and yes action once, then shows it. Later
	 * calls reuse the same dialog, so changes to the caption or listener belong inside the null
	 * check.
	 */
	private void showResetPromt() {
		if( resetPromtDialog == null ) {
			resetPromtDialog = new DurakDialogPromt(this, true, null );
			resetPromtDialog.setCaption(R.string.statresetpromt);
			resetPromtDialog.setOnYesListener(onResetClick);
		}
		resetPromtDialog.show();
	}
	
	/**
	 * Registered as the prompt's yes action in showResetPromt, so resetStat can run only after the
	 * dialog has been created.
	 */
	OnClickListener onResetClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			resetStat();
		}
	};
	
	/**
	 * Clears the statistics and redraws the screen.
	 */
	private void resetStat() {
		// resetPromtDialog is not null here, because this path is reached only through the
		// dialog's yes listener.
		resetPromtDialog.cancel();
		// Hands the app's default SharedPreferences to Statistic.reset. The redraw below reads
		// through Statistic.getStat, not from the preferences directly.
		Statistic.reset(PreferenceManager.getDefaultSharedPreferences(this));
		// Refills all four groups so the screen shows the values that exist after the reset. If a
		// group's first getStat returns null, its old numbers remain visible.
		setValues_p();
		setValues_r();
		setValues_k();
		setValues_l();
	}
	
}
