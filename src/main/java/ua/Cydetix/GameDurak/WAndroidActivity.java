/*
 * The main game screen, which hosts GameView inside a FrameLayout. onCreate starts a game from
 * Setting values. onResume copies preferences (quality, trump side, table, animation, background)
 * into Setting, reacts only to changed values, and then marks the view as in front; onPause clears
 * that flag. Menu choices and the back key route new game and exit through DurakDialogPromt
 * confirmations, while statistics and settings open their own activities.
 */
package ua.Cydetix.GameDurak;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class WAndroidActivity extends FragmentActivity
{
	private GameView gameView;
	FrameLayout frame_layout;

	DurakDialogPromt dlgNewGame;
	DurakDialogPromt dlgExit;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to run before setContentView on the next line.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.game_layout);				
		
		frame_layout = (FrameLayout)findViewById(R.id.FrameLayout1);
		gameView = (GameView) findViewById(R.id.gameView1);				
		// The game type is always TYPE_PODKIDNOY; player count, first-turn cards, redirect, spade
		// rule and lowest card value come from Setting.
		gameView.newGame(Setting.TYPE_PODKIDNOY, Setting.count_players, Setting.first_turn_cards, Setting.can_redirect, Setting.pika_imba, Setting.min_card_value );
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	protected void onPause()
	{
		// Cleared before the activity leaves the foreground so the view knows it is hidden.
		gameView.infront = false;
		super.onPause();
	}
	
	@Override
    protected void onResume() 
	{
        super.onResume();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		boolean lowq = prefs.getBoolean("low_q", false);
		// DrawMaster rebuilds its quality-dependent resources only when the stored flag actually
		// differs, not on every resume.
		if( lowq != Setting.low_quality )
		{
			Setting.low_quality = lowq;
			DrawMaster.onChangeQuality();
		}
		
		boolean trumb_pos = prefs.getBoolean("trumb_r", true);
		// Flipping the trump side re-sorts the player's hand and forces a redraw.
		if( trumb_pos != Setting.trumb_right )
		{
			Setting.trumb_right = trumb_pos;
			gameView.sortPlayerKoloda();
			gameView.invalidate();
		}
		
		Setting.draw_game_table = prefs.getBoolean("drawgametable", true);

		Setting.animation = prefs.getBoolean("anim", true);
		
		// Re-read on each resume, so a choice made in SettingsActivity applies on return. Values
		// other than 1 or 2 leave the current background in place.
		Setting.back_ground = prefs.getInt("fon", 2);
		switch( Setting.back_ground )
		{
			case 1:
				frame_layout.setBackgroundDrawable(DrawMaster.getBackgroud());				
				break;
			case 2:
				frame_layout.setBackgroundResource(R.drawable.tile_fon_2);				
				break;
		}
        
		// Set last, after all preferences have been applied.
		gameView.infront = true;				
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Item ids come from Setting.MENU_*, which onOptionsItemSelected switches on.
		MenuItem mi = menu.add(0, Setting.MENU_SETTINGS, 0, getResources().getString(R.string.settings));
		mi.setIcon(R.drawable.menu_settings);		
		mi = menu.add(0,Setting.MENU_NEW_GAME, 0, getResources().getString(R.string.newgame));
		mi.setIcon(R.drawable.menu_newgame);
		mi = menu.add(0,Setting.MENU_STAT, 0, getResources().getString(R.string.statistic));		
		mi.setIcon(R.drawable.menu_stat);
		mi = menu.add(0,Setting.MENU_EXIT, 0, getResources().getString(R.string.exit));
		mi.setIcon(R.drawable.menu_exit);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
		case Setting.MENU_NEW_GAME:
			askStartNewGame();
			return true;
		case Setting.MENU_EXIT:
			showaskforexit();
			return true;
		case Setting.MENU_STAT:
			show_stat();
			return true;				
		case Setting.MENU_SETTINGS:
			show_settings();
			return true;				   
		default:								
			// Ids not listed above go to the framework's default handling.
			return super.onOptionsItemSelected(item);
		}			

	}
	
	private void show_stat()
	{		
		Intent intent = new Intent();		
		intent.setClass(this, StatActivity.class);
		startActivity(intent);		
	}
	
	private void show_settings()
	{		
		Intent intent = new Intent();		
		intent.setClass(this, GraficsSettingsActivity.class);
		startActivity(intent);		
	}

	private void askStartNewGame()
	{
		// A new dialog is built on each request and kept in a field so onNewGame can dismiss it.
		dlgNewGame = new DurakDialogPromt(WAndroidActivity.this,true,null);		
		dlgNewGame.setCaption(R.string.newgamepromt);
		dlgNewGame.setOnYesListener(onNewGame);
		dlgNewGame.show();
	}
	
	private View.OnClickListener onNewGame = new View.OnClickListener() {
      public void onClick(View arg0) {
	        // Uses the same arguments as onCreate, so the new game picks up the current Setting
	        // values.
	        gameView.newGame(Setting.TYPE_PODKIDNOY, Setting.count_players, Setting.first_turn_cards, Setting.can_redirect, Setting.pika_imba, Setting.min_card_value );
	        dlgNewGame.dismiss();
          }
	};	
	
	View.OnClickListener onExit = new View.OnClickListener() {
	      public void onClick(View arg0) {
	    	  // The dialog is dismissed before finish so it is closed before the activity is torn
	    	  // down.
	    	  dlgExit.dismiss();
	    	  finish();
	          }
	};	
	
	private void showaskforexit()
	{
		dlgExit = new DurakDialogPromt(WAndroidActivity.this,true,null);		
		dlgExit.setCaption(R.string.exitpromt);
		dlgExit.setOnYesListener(onExit);
		dlgExit.show();
	}
	
    @Override
    public void onBackPressed()
    {
    	// The back key never leaves directly; it always asks for confirmation first.
    	showaskforexit();	    	
    }	
    
    /**
     * Reapplies the background for Setting.back_ground using the same mapping as onResume.
     */
    public void onRotate()
    {    	    	
		switch( Setting.back_ground )
		{
			case 1:
				frame_layout.setBackgroundDrawable(DrawMaster.getBackgroud());				
				break;
			case 2:
				frame_layout.setBackgroundResource(R.drawable.tile_fon_2);				
				break;
		}    	
    }    
}
