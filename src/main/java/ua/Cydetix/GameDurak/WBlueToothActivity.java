/*
 * Runs a Bluetooth card game between up to four devices, where one device hosts and the others
 * join as clients. After Bluetooth is checked and enabled, the user picks host or client. The host
 * starts a BlueToothServer, keeps the slot list in btplayers, and sends each joining device a
 * "DRST" settings line. A client starts a BlueToothClient, connects to a device chosen in
 * DeviceListActivity, shows the received settings and can request another slot. Both services
 * report back through mHandler, which splits incoming bytes into "DR"-prefixed commands;
 * onRecievMsg dispatches these to GameView, and outgoing commands go through sendBTMessage.
 */
package ua.Cydetix.GameDurak;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class WBlueToothActivity extends FragmentActivity {
	
	/**
	 * Turns on the Log.e trace in onActivityResult and in the handler's state-change branch.
	 */
	private static final boolean D = true;

    // Key names 
    public static final String DEVICE_NAME = "device_name";
    /**
     * Key under which the connection services put the remote device's address in the device-name
     * message; the host uses it to tell players apart.
     */
    public static final String BT_ADRRESS = "bluetooth_adrress";
    public static final String TOAST = "toast";
    private static final int REQUEST_CONNECT_DEVICE = 3;
    private static final int REQUEST_ENABLE_BT = 4;
    /**
     * Terminator for every command; onRecievMsg rejects any piece that does not end with it.
     */
    public static final String STR_CMD_END = ";";
    /**
     * Prefix of every command. It is also the separator used to split a received buffer back into
     * single commands.
     */
    public static final String STR_GAME_STRING = "DR";
    
    private static final String TAG = "BluetoothChat";
    
    /**
     * Name of the last device reported through the device-name message. A client later shows it as
     * the host's name.
     */
    private String mConnectedDeviceName = null;
	private BluetoothAdapter mBluetoothAdapter = null;
	private BlueToothClient mServiceClient = null;
	private BlueToothServer mServerService = null;
	
	/**
	 * Local adapter address and name, set in prepareBlueTooth and again before a client connects.
	 * The name fills the host's own slot in the create dialog.
	 */
	public static String blueToothAdress;
	public static String blueToothName;
	
	public int btplayerPos = 1;
	/**
	 * True once at least one remote device is connected. It decides whether the host's start
	 * button is shown and whether a start click does anything.
	 */
	private boolean isAnyconnect = false;
	
	/**
	 * Host-side slot list. Index 0 is always the host with pos 1, and joined clients follow with
	 * pos 2 to 4.
	 */
	public ArrayList<Player> btplayers = new ArrayList<Player>();
	/**
	 * Value passed to GameView.prepareClient. onSelectSlot sets it to the spinner position plus
	 * one.
	 */
	private int client_bt_pos = 1;
	
	private ArrayAdapter<String> countplAdapter, slotAdapter, count_cards_Adapter;
	
	FrameLayout frame_layout;
	GameView gameView;
	Dialog btDialog,  createGameBtdialog, connectDialog;
	Button btserver, btclient, btCancelBluetooth;    

	private Button btCreateBtGame, btStartBlueToothGame;
	/**
	 * Player count chosen by the host, or received from the host in a "DRST" command. It is kept
	 * between 2 and 4.
	 */
	private int countBTplayers;
	Spinner spCountPlayers, spSlot, spCount_cards;
	CheckBox cb_pika, cb_redirect;
	DurakDialogPromt dlgNewGame, dlgExit;
	TextView tvTotalPlayers, tvPlayers, tvCnSlot;
	TextView tvcnPl1, tvcnPl2, tvserver, tvserverName;
	TextView tvredirect, tvFirstTurn, tvcnPika, tvRedirect2, tvFirstTurn2, tvcnPika2;
	TextView tvSlot1, tvSlot2, tvSlot3, tvSlot4, tvSlotState1, tvSlotState2, tvSlotState3, tvSlotState4; 
	private boolean REDIRECT, FIVECARDS;
	/**
	 * Game settings that are sent over the wire. Redirect and pika are stored as 0 or 1, and
	 * count_cards as 36 or 52.
	 */
	private int sett_redirect, sett_pika, sett_first_turn, sett_count_players, sett_count_cards;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flags and requestWindowFeature must come before setContentView, or Android
        // rejects the title change.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.game_layout);
        
        frame_layout = (FrameLayout) findViewById(R.id.FrameLayout1);
        gameView = (GameView) findViewById(R.id.gameView1);
        
        // Starts the setup flow straight away. If Bluetooth is off, the dialog appears only after
        // the enable request returns.
        showbtDialog();
    }
    
	@Override
	protected void onDestroy() {
        // Both services can exist at once, because a cancelled host dialog can leave a client
        // service and the reverse. Each is stopped on its own.
        if (mServerService != null) {
            mServerService.stop();
        }
        if (mServiceClient != null) {
            mServiceClient.stop();
        }
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Tells GameView the activity is no longer in the foreground. onResume sets it back to
		// true.
		gameView.infront = false;
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean b = prefs.getBoolean("low_q", false);
		
		// The quality flag is compared with the stored one, so DrawMaster reloads only when it
		// really changed.
		if (b!=Setting.low_quality){
			Setting.low_quality = b;
			DrawMaster.onChangeQuality();	
		}
		b = prefs.getBoolean("trumb_r", true);
		
		// The trump-side setting changes how the player's hand is sorted. The hand is re-sorted
		// and redrawn only on a change.
		if (b!=Setting.trumb_right){
			Setting.trumb_right = b;
			gameView.sortPlayerKoloda();
			gameView.invalidate();	
		}
		
		Setting.animation = prefs.getBoolean("anim", true);
		Setting.draw_game_table = prefs.getBoolean("drawgametable", true);
		Setting.back_ground = prefs.getInt("fon", 2);
		
		// Background 1 uses DrawMaster's drawable and 2 uses the tile resource. Any other value
		// leaves the current background as it is. onRotate repeats this switch.
		switch (Setting.back_ground) {
		case 1:
			frame_layout.setBackgroundDrawable(DrawMaster.getBackgroud());
			break;
		case 2:
			frame_layout.setBackgroundResource(R.drawable.tile_fon_2);
			break;

		default:
			break;
		}
		gameView.infront = true;
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The log tag holds the request code and the message holds the result code.
        if (D) Log.e("requestCode=" + requestCode, "resultCode=" +resultCode);
        switch (requestCode) {
        case REQUEST_CONNECT_DEVICE:
            // When DeviceListActivity returns with a device to connect
            if (resultCode == Activity.RESULT_OK) {
                // Get the device MAC address
                String address = data.getExtras()
                                     .getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                // Get the BLuetoothDevice object
                BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                // Attempt to connect to the device
                
                gameView.game_type = GameView.GAME_TYPE_BT_CLIENT;
                
                // The local address is refreshed here because the client identifies itself by it
                // in "DRSL" commands and looks for it in "DRST" slot lists.
                blueToothAdress = mBluetoothAdapter.getAddress();
                blueToothName = mBluetoothAdapter.getName();
                // mServiceClient was created in onClientClick before scan() launched the device
                // list, so it exists by the time this result arrives.
                mServiceClient.connect(device);
            }
            // Backing out of the device list returns to the host/client choice instead of leaving
            // the activity.
            if (resultCode == RESULT_CANCELED){
            	showbtDialog();
            }
            
            break;
        case REQUEST_ENABLE_BT:
            // When the request to enable Bluetooth returns
            if (resultCode == Activity.RESULT_OK) {
                // Bluetooth is now enabled, so show the connection dialog
                showbtDialog();
            } else {
                // User did not enable Bluetooth or an error occurred
                Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
                // Bluetooth is required, so refusing to enable it closes the activity.
                finish();
            }
            break;
        default:
            break;
        }
    }
	
	/**
	 * Shows the host/client choice only when prepareBlueTooth succeeds. When it starts the enable
	 * request instead, onActivityResult calls this method again. The dialog is built once and
	 * reused until onClientClick or a connection sets btDialog to null.
	 */
	private void showbtDialog() {
		
		
		if (prepareBlueTooth()){
			if (btDialog == null) {
				btDialog = new Dialog(this);
				btDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				btDialog.setContentView(R.layout.dialog_start_bluetooth);

				btserver = (Button) btDialog.findViewById(R.id.btserverbt);
				btserver.setOnClickListener(onServerClick);
				btserver.setTypeface(DrawMaster.mTypeface);
				
				btclient = (Button) btDialog.findViewById(R.id.btclientbt);
				btclient.setOnClickListener(onClientClick);	
				btclient.setTypeface(DrawMaster.mTypeface);
				
				btCancelBluetooth = (Button) btDialog.findViewById(R.id.btCancelBT);
				btCancelBluetooth.setOnClickListener(onCancelBT);	
				btCancelBluetooth.setTypeface(DrawMaster.mTypeface);
				
				Window w = btDialog.getWindow();
				w.setBackgroundDrawable(null);
				w.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				w.setGravity(Gravity.CENTER);

				btDialog.setOnCancelListener(onCancelBt);
			}
			btDialog.show();
		}
	}
	
	/**
	 * Cancelling the first dialog, for example with Back, leaves the activity, just like its
	 * cancel button.
	 */
	OnCancelListener onCancelBt = new OnCancelListener() {
		
		@Override
		public void onCancel(DialogInterface arg0) {
			btDialog.dismiss();
			finish();
		}
	};
	
	OnClickListener onCancelBT = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			btDialog.dismiss();
			finish();	
		}
	};
	
	/**
	 * Choosing host moves on to the game-creation dialog. No service is started until the create
	 * button is pressed there.
	 */
	OnClickListener onServerClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			btDialog.dismiss();
			showCreateGameBtdialog();
		}
	};
	
	private void scan() {
        // Launch the DeviceListActivity to see devices and do scan
        Intent serverIntent = new Intent(this, DeviceListActivity.class);
        startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
	}
	OnClickListener onClientClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
            // A new client service is built on every click and reports to mHandler. It is started
            // only while its state is STATE_NONE.
            mServiceClient = new BlueToothClient(getBaseContext(), mHandler);

            if (mServiceClient != null) {
                if (mServiceClient.getState() == BlueToothServer.STATE_NONE) {
                	mServiceClient.start();
                }
            }

            
            
            gameView.game_type = GameView.GAME_TYPE_BT_CLIENT;
            
            // Opens DeviceListActivity; its result comes back in onActivityResult as
            // REQUEST_CONNECT_DEVICE.
            scan();
			
			btDialog.dismiss();
			// Clearing the reference makes the next showbtDialog build a fresh dialog.
			btDialog = null;
		}
	};
	
	
	/**
	 * Builds the host's dialog on first use, then rebinds its views every time. isAnyconnect is
	 * reset first, so the start button stays hidden until a client joins.
	 */
	private void showCreateGameBtdialog() {
		
		isAnyconnect = false;
		
		if (createGameBtdialog == null) {
			createGameBtdialog = new Dialog(this);
			createGameBtdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			createGameBtdialog.setContentView(R.layout.dialog_create_bluetooth);
			
			Window w = createGameBtdialog.getWindow();
			w.setBackgroundDrawable(null);
			w.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			w.setGravity(Gravity.CENTER);

			createGameBtdialog.setOnCancelListener(onCancelBtServer);
		}
		
		loadViewsCreateDlg();
		setViewValues();
		
        
		
		createGameBtdialog.show();
		
	}
	
	/**
	 * Backing out of game creation stops any service that is running and drops the dialog so it is
	 * rebuilt next time. It then returns to the host/client choice.
	 */
	OnCancelListener onCancelBtServer = new OnCancelListener() {
		
		@Override
		public void onCancel(DialogInterface dialog) {
			
            if (mServiceClient != null) {
            	mServiceClient.stop();
            	mServiceClient = null;
            }
            
            if (mServerService != null) {
            	mServerService.stop();
            	mServerService = null;
            }
            
			
			createGameBtdialog.dismiss();
			createGameBtdialog = null;
			showbtDialog();
			
		}
	};
	
	/**
	 * Returns the localized "yes" text for true and "no" for false.
	 */
	private String boolToString(boolean f){
		String str;
		Resources res = getResources();
		
		str = res.getString(R.string.yes);
		if (!f) {str = res.getString(R.string.no);};
		
		return str;
	}
	private void setViewValues() {
	
		cb_pika.setChecked(Setting.pika_imba);
		cb_redirect.setChecked(Setting.can_redirect);
	}
	
	/**
	 * Client side: shows the settings received from the host and hands them to GameView together
	 * with the player count and client_bt_pos. A card count of 36 means cards start at 6; any
	 * other count starts at 2.
	 */
	private void setConectViews() {
		tvRedirect2.setText(boolToString(sett_redirect == 1));
		tvFirstTurn2.setText("" + sett_first_turn);
		tvcnPika2.setText(boolToString(sett_pika == 1));
		gameView.prepareClient(countBTplayers, sett_redirect, sett_pika, sett_first_turn, client_bt_pos);
		Setting.min_card_value = (sett_count_cards == 36)? 6 : 2;
	}
	
	/**
	 * Binds every view of the create dialog and fills both spinners. The player spinner lists
	 * counts from 2, so a stored count of 3 selects position 1. The cards spinner selects position
	 * 0 for a 36-card deck and 1 otherwise. Does nothing while the dialog is null.
	 */
	private void loadViewsCreateDlg() {
		TextView tv;
		String [] countsStr;
		String [] countCards;
		Resources res;
		
		if (createGameBtdialog != null) {
			tv = (TextView) createGameBtdialog.findViewById(R.id.tvCountCards_create_bt);
			tv.setTypeface(DrawMaster.mTypeface);
			
			
			tvSlot1 = (TextView) createGameBtdialog.findViewById(R.id.lbSlot1);
			tvSlot1.setTypeface(DrawMaster.mTypeface);
			
			tvSlot2 = (TextView) createGameBtdialog.findViewById(R.id.lbSlot2);
			tvSlot2.setTypeface(DrawMaster.mTypeface);
			
			tvSlot3 = (TextView) createGameBtdialog.findViewById(R.id.lbSlot3);
			tvSlot3.setTypeface(DrawMaster.mTypeface);
			
			tvSlot4 = (TextView) createGameBtdialog.findViewById(R.id.lbSlot4);
			tvSlot4.setTypeface(DrawMaster.mTypeface);
			
			tvSlotState1 = (TextView) createGameBtdialog.findViewById(R.id.lbSlotState1);
			tvSlotState1.setTypeface(DrawMaster.mTypeface);
			
			tvSlotState2 = (TextView) createGameBtdialog.findViewById(R.id.lbSlotState2);
			tvSlotState2.setTypeface(DrawMaster.mTypeface);

			tvSlotState3 = (TextView) createGameBtdialog.findViewById(R.id.lbSlotState3);
			tvSlotState3.setTypeface(DrawMaster.mTypeface);

			tvSlotState4 = (TextView) createGameBtdialog.findViewById(R.id.lbSlotState4);
			tvSlotState4.setTypeface(DrawMaster.mTypeface);
			
			tvTotalPlayers = (TextView) createGameBtdialog.findViewById(R.id.lbcrcountplayers);
			tvTotalPlayers.setTypeface(DrawMaster.mTypeface);
			
			cb_pika = (CheckBox) createGameBtdialog.findViewById(R.id.create_bt_chb_pika);
			cb_redirect = (CheckBox) createGameBtdialog.findViewById(R.id.create_bt_chb_redirect);
			
			res = getResources();
			
			spCountPlayers = (Spinner) createGameBtdialog.findViewById(R.id.spCountPlayers);
			countsStr = res.getStringArray(R.array.arraycounts);
			countplAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, countsStr);
			countplAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spCountPlayers.setAdapter(countplAdapter);
			spCountPlayers.setSelection(Setting.count_players -2);	
			
			spCount_cards = (Spinner) createGameBtdialog.findViewById(R.id.spCountCards);
			countCards = res.getStringArray(R.array.count_cards);
			count_cards_Adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, countCards);
			count_cards_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spCount_cards.setAdapter(count_cards_Adapter);
			spCount_cards.setSelection((Setting.min_card_value == 6)? 0 : 1);
			
			btStartBlueToothGame = (Button) createGameBtdialog.findViewById(R.id.btBTCreateGame);
			btStartBlueToothGame.setOnClickListener(onStartBTGame);
			btStartBlueToothGame.setTypeface(DrawMaster.mTypeface);
			btStartBlueToothGame.setVisibility((!isAnyconnect) ? View.INVISIBLE : View.VISIBLE);
			
			btCreateBtGame = (Button) createGameBtdialog.findViewById(R.id.btcrCreateGame);
			btCreateBtGame.setOnClickListener(onCreateBTGame);
			btCreateBtGame.setTypeface(DrawMaster.mTypeface);
			btCreateBtGame.setEnabled(true);
			
			// Slot 1 is the host itself, labelled with the local adapter name.
			tvSlotState1.setText(blueToothName);
			spCountPlayers.setEnabled(true);
			
			setupVisible();
		}	
	}
	
	
	/**
	 * Spinner position 0 means 2 players, so position 2 gives 4. The cards spinner maps position 0
	 * to 36 and every other position to 52. The final updatePlayers call sets slot visibility for
	 * the current count before any selection event arrives.
	 */
	private void setupVisible() {
		spCountPlayers.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				countBTplayers = position + 2;
				updatePlayers();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				
			}
		});
		
		spCount_cards.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				sett_count_cards = (position==0)?36:52;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				
			}
		});
		
		updatePlayers();		
	}

	/**
	 * Hides the rows for slots 3 and 4 when the count is below them. For example, a count of 3
	 * shows slot 3 and hides slot 4.
	 */
	private void updatePlayers() {
		if (countBTplayers<4) {
			tvSlot4.setVisibility(View.INVISIBLE);
			tvSlotState4.setVisibility(View.INVISIBLE);
		} else {
			tvSlot4.setVisibility(View.VISIBLE);
			tvSlotState4.setVisibility(View.VISIBLE);
		}
		
		if (countBTplayers<3) {
			tvSlot3.setVisibility(View.INVISIBLE);
			tvSlotState3.setVisibility(View.INVISIBLE);
		} else {
			tvSlot3.setVisibility(View.VISIBLE);
			tvSlotState3.setVisibility(View.VISIBLE);
		}
	}

	OnClickListener onCreateBTGame = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The server service is given the chosen player count and reports to mHandler. It is
			// started only from STATE_NONE.
			mServerService = new BlueToothServer(getBaseContext(), mHandler, countBTplayers);
			if (mServerService != null) {
				if (mServerService.getState() == BlueToothServer.STATE_NONE) {
					mServerService.start();
				}
			}
			
			
			// The slot list is rebuilt with the host alone at pos 1. Joining clients are appended
			// by the handler's device-name branch.
			if (btplayers.size()!=0) btplayers.clear();
			Player you = new Player(mBluetoothAdapter.getName(),Player.TYPE_BT_SERVER,Koloda.DRAW_ARC);
			you.name = mBluetoothAdapter.getName();
			you.btAdrress = mBluetoothAdapter.getAddress();
			you.pos = 1;
			btplayers.add(you);
			
			gameView.game_type = GameView.GAME_TYPE_BT_SERVER;
			// Asks to make the device discoverable, so clients can find it during their scan.
			ensureDiscoverable();
			
	        // The settings are locked once hosting begins, because each joining client is sent
	        // them in the "DRST" command.
	        btCreateBtGame.setEnabled(false);
	        spCountPlayers.setEnabled(false);
	        spCount_cards.setEnabled(false);
	        cb_pika.setEnabled(false);
	        cb_redirect.setEnabled(false);
	        btCreateBtGame.setVisibility(View.INVISIBLE);
		}
	};
	OnClickListener onStartBTGame = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Does nothing until a client has joined. The server state is set to connected before
			// the game starts.
			if (isAnyconnect) {
				mServerService.setState(BlueToothServer.STATE_CONNECTED);
				if (connectDialog != null) {
					connectDialog.dismiss(); connectDialog = null;
				}
				if (createGameBtdialog != null) {
					createGameBtdialog.dismiss(); createGameBtdialog = null;
				}
				
				int i;
				
				for (i = 0; i < btplayers.size(); i++){
					Log.e("btplayers " + i," "+btplayers.get(i).name + " / "+btplayers.get(i).type + 
							" / "+btplayers.get(i).pos + " / "+btplayers.get(i).btAdrress);
				}
				
				// Builds the seat array by slot. Index i holds the player whose pos is i+1, and
				// slots no client took are filled with bots. For example, with 4 seats and one
				// client at pos 3, index 1 and 3 are bots and index 2 is the client.
				Player [] players = new Player[countBTplayers];
				players[0] = new Player(mBluetoothAdapter.getName(),Player.TYPE_BT_SERVER,Koloda.DRAW_LINE);
				players[0].btAdrress = mBluetoothAdapter.getAddress();
				
				for (i = 1; i < countBTplayers; i++){
					
					for (int j = 1; j < btplayers.size(); j++){
						if (btplayers.get(j).pos == i+1) {
							players[i] = btplayers.get(j);
							// Joined clients are marked before the game starts. The host at index 0
							// is TYPE_BT_SERVER.
							players[i].type = Player.TYPE_BT_CLIENT;
							// Setting j to the list size ends the inner search after the first
							// match.
							j = btplayers.size();
						}
					}
					// free slot
					if (players[i] == null) {
						players[i] = new Player("",Player.TYPE_BOT,Koloda.DRAW_ARC);
						players[i].btAdrress = "";
					};
				}
				
				
				
				// The sett_* values were captured by loadServerSettigs when the last client
				// joined, and sett_count_cards by the cards spinner.
				gameView.newGame(players,
						sett_redirect == 1,
						sett_pika == 1,
						sett_first_turn,
						sett_count_cards);
			}
		}
	};
	


	
	
	/**
	 * Receives events from both connection services. msg.what picks the kind and arg1 holds either
	 * the new state or the byte count. The message numbers must match those the services send.
	 */
	private final Handler mHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        switch (msg.what) {
	        case 1:
	            // connection state changed
	            if(D) Log.e(TAG,"MESSAGE_STATE_CHANGE: " + msg.arg1);
	            switch (msg.arg1) {
	            // A client opens the settings dialog, while the host waits for the device-name
	            // message instead.
	            case BlueToothServer.STATE_CONNECTED:
	            	isAnyconnect = true;
	            	
	                // The host does not open the client dialog; it waits for the device-name
	                // message, which adds the player and sends the settings.
	                if (gameView.game_type != GameView.GAME_TYPE_BT_SERVER) {
	                	showConnectDlg();
	                }
	                				
					if (btDialog != null){
						btDialog.dismiss(); btDialog = null;
					}
	                break;
	            default:
	                break;
	            }
	            break;
	        case 3:
	            break;
	        case 2:
	            // arg1 holds how many bytes of the buffer are valid. The text is split on "DR" and
	            // each non-empty piece gets the prefix back, so "DRPS;DRTK;" becomes "DRPS;" and
	            // "DRTK;". The empty piece before the first "DR" is skipped.
	            byte[] readBuf = (byte[]) msg.obj;

	            // construct a string from the valid bytes in the buffer
	            String readMessage = new String(readBuf, 0, msg.arg1);
	            String [] arrStr = readMessage.split(STR_GAME_STRING);
	            
	            Log.e(	"MESSAGE_READ from server" , readMessage);
	            
	            for (int i = 0; i < arrStr.length; i++) {
					if (arrStr[i].length()>0) onRecievMsg(STR_GAME_STRING +arrStr[i]);
				}
	            
	           
	            break;
	        case 21:
	            // Same parsing as the branch above: a byte buffer of arg1 valid bytes, split into
	            // "DR" commands.
	            byte[] readBufs = (byte[]) msg.obj;

	            // construct a string from the valid bytes in the buffer
	            String readMessages = new String(readBufs, 0, msg.arg1);
	            String [] arrStrs = readMessages.split(STR_GAME_STRING);				              
	            
	            Log.e(	"MESSAGE_READ FROM_CLIENT " , readMessages);
	            
	            for (int i = 0; i < arrStrs.length; i++) {
					if (arrStrs[i].length()>0) onRecievMsg(STR_GAME_STRING+arrStrs[i]);
				}
	            
	            break;
	        case 4:
	            // save the connected device's name
	            mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
	            
	            Toast.makeText(getApplicationContext(), "Connected to "
	                           + mConnectedDeviceName, Toast.LENGTH_SHORT).show();
	            
	            Log.e(	"MESSAGE_DEVICE_NAME",mConnectedDeviceName + " \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd") ;
	            
	            // Only the host keeps the player list. Devices are matched by address, so a
	            // reconnecting device is not added twice.
	            if (gameView.game_type == GameView.GAME_TYPE_BT_SERVER) {
	            	String btadrress = msg.getData().getString(BT_ADRRESS);
	            	boolean exists = false;

	            	Log.e(	"MESSAGE_DEVICE_NAME", btadrress + " \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
       	
	            	for (int i = 0; i < btplayers.size(); i++) {
	            		if ( btplayers.get(i).btAdrress.equals(btadrress) ) exists = true;
	            	}
	            	
	            	Log.e(	"exists", (exists)?"\ufffd\ufffd":"\ufffd\ufffd\ufffd") ;
	            	
	            	if (!exists) {
	            		
	            		Player newplayer = new Player(mConnectedDeviceName,Player.TYPE_BT_CLIENT,Koloda.DRAW_ARC);
	            		newplayer.btAdrress = btadrress;
	            		// A new client takes the slot after the last entry, so the first joiner
	            		// gets pos 2. onConnectClient then sends the full slot list and settings
	            		// to the connected clients.
	            		newplayer.pos = btplayers.size() +1;
	            		btplayers.add(newplayer);
	            		updateListPlayers();

	            		onConnectClient();		            		
	            	}
	            }	
	            break;
	        case 5:
	            Toast.makeText(getApplicationContext(), msg.getData().getString(TOAST),
	                           Toast.LENGTH_SHORT).show();
	            break;
	            
	        case 6:
	        	// connection lost
	        	if (mServiceClient != null) {
	        		 mServiceClient.stop();
	        		 mServiceClient = null;
	        		 mServiceClient = new BlueToothClient(getBaseContext(), mHandler);
	        	}	
	        	
	        	if (mServerService!=null) {
		            if (mServerService.getState() == BlueToothServer.STATE_NONE) {
		            	mServerService.start();
		            }
	        	}
	        	
	        	// Clears the join flag and closes the client dialog. The host's start button keeps
	        	// its current visibility.
	        	isAnyconnect = false;
	        	
	        	if (connectDialog != null) {
	        		connectDialog.dismiss(); connectDialog = null;
	        	}

	        	break;	            
            	
	        default:
	        	break;
	        }
	    }
	};
	
	/**
	 * Cancelling the client dialog stops the client service, so nothing further is sent or
	 * received.
	 */
	OnCancelListener onCancalConnectBT = new OnCancelListener() {
		
		@Override
		public void onCancel(DialogInterface dialog) {
            if (mServiceClient != null) {
            	mServiceClient.stop();
            	mServiceClient = null;
            }
			
            connectDialog.dismiss();
            connectDialog = null;    	
			
		}
	};
	
	/**
	 * Writes each joined client's name into the row for its pos, starting at index 1 to skip the
	 * host. Rows with no client show "open", but only for slots within the player count, because
	 * rows 3 and 4 may be hidden.
	 */
	private void updateListPlayers() {
		
		
		int i;
		boolean emptyslot2 = true,emptyslot3 = true,emptyslot4 = true;
		
		for (i = 1; i < btplayers.size(); i++) {
			switch (btplayers.get(i).pos) {
			case 2:
				tvSlotState2.setText(btplayers.get(i).name);
				emptyslot2 = false;
				break;
			case 3:
				tvSlotState3.setText(btplayers.get(i).name);
				emptyslot3 = false;
				break;
			case 4:
				tvSlotState4.setText(btplayers.get(i).name);
				emptyslot4 = false;
				break;
			default:
				break;
			}
		}
		
		if (emptyslot2) tvSlotState2.setText(R.string.open);
		if (emptyslot3 && countBTplayers > 2) tvSlotState3.setText(R.string.open);
		if (emptyslot4 && countBTplayers > 3) tvSlotState4.setText(R.string.open);	
		
	}
	
	/**
	 * Sends "DRST" plus the count, "~", the slots as comma-separated "address>pos", then
	 * "~cards~redirect~pika~firstturn;". For example: "DRST3~A>2,B>3~36~1~0~6;". It reads index 1
	 * without a check, so it must run only after at least one client is in btplayers. The start
	 * button is shown afterwards.
	 */
	private void onConnectClient() {
		StringBuffer str = new StringBuffer();
		
		loadServerSettigs();
		
		// players count, then the slot list "address>pos", then the game settings
		str.append(STR_GAME_STRING + "ST" + countBTplayers + "~");
		str.append(btplayers.get(1).btAdrress + ">" + btplayers.get(1).pos);
		
		for (int i = 2; i < btplayers.size(); i++) {
			str.append("," + btplayers.get(i).btAdrress + ">" + btplayers.get(i).pos);
		}
		
		str.append("~" + sett_count_cards + "~" + sett_redirect + "~" + sett_pika + "~" + sett_first_turn);
		
		sendBTMessage(str.toString() + STR_CMD_END);
		
		isAnyconnect = true;
		btStartBlueToothGame.setVisibility((!isAnyconnect) ? View.INVISIBLE : View.VISIBLE);
	}
	
	/**
	 * Copies the host's check boxes and stored first-turn value into the fields that go on the
	 * wire, as 1 or 0.
	 */
	private void loadServerSettigs() {
		sett_count_players = countBTplayers;
		sett_first_turn = Setting.first_turn_cards;
		sett_pika = (cb_pika.isChecked()) ? 1 : 0;
		sett_redirect = (cb_redirect.isChecked()) ? 1 : 0;
	}
	
	
	/**
	 * Spinner entries start at slot 2, so position 0 sends "DRSL<address>>2;". client_bt_pos is
	 * set to position+1, one below the slot number sent.
	 */
	AdapterView.OnItemSelectedListener onSelectSlot = new AdapterView.OnItemSelectedListener() {
	    public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
	        
	    	sendBTMessage(STR_GAME_STRING + "SL" +
	    					mBluetoothAdapter.getAddress() + ">" + (selectedItemPosition+2) +
	    					WBlueToothActivity.STR_CMD_END);
	    	
	    	client_bt_pos = selectedItemPosition + 1;
	    }

	    public void onNothingSelected(AdapterView<?> parent) {
	    }

	};

	
	
	/**
	 * Builds and shows the client dialog only when none is open, so repeated connect events do not
	 * stack dialogs.
	 */
	private void showConnectDlg() {
		
		if (connectDialog == null) {
			connectDialog = new Dialog(this);
			connectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			connectDialog.setContentView(R.layout.dialog_client_bluetooth);

			setupTextViews();
			
			Window w = connectDialog.getWindow();
			w.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			w.setGravity(Gravity.CENTER);
			connectDialog.setOnCancelListener(onCancalConnectBT);
			connectDialog.show();
		}
		
	}
	
	private void setupTextViews() {
		tvcnPl1 = (TextView) connectDialog.findViewById(R.id.lbcnPlayers);
		tvcnPl2 = (TextView) connectDialog.findViewById(R.id.lbcnPlayersTotal);
		tvserver = (TextView) connectDialog.findViewById(R.id.lbcnServerName);
		tvserverName = (TextView) connectDialog.findViewById(R.id.lbcnServerName2);
		tvCnSlot = (TextView) connectDialog.findViewById(R.id.lbcnPos);
		tvredirect = (TextView) connectDialog.findViewById(R.id.lbcnredirect);
		tvRedirect2 = (TextView) connectDialog.findViewById(R.id.lbcnredirect2);
		tvFirstTurn = (TextView) connectDialog.findViewById(R.id.lbcnfirstturn);
		tvFirstTurn2 = (TextView) connectDialog.findViewById(R.id.lbcnfirstturn2);
		tvcnPika = (TextView) connectDialog.findViewById(R.id.lbcnpika);
		tvcnPika2 = (TextView) connectDialog.findViewById(R.id.lbcnpika2);
		
		tvredirect.setTypeface(DrawMaster.mTypeface);
		tvRedirect2.setTypeface(DrawMaster.mTypeface);
		tvFirstTurn.setTypeface(DrawMaster.mTypeface);
		tvFirstTurn2.setTypeface(DrawMaster.mTypeface);
		tvcnPika.setTypeface(DrawMaster.mTypeface);
		tvcnPika2.setTypeface(DrawMaster.mTypeface);

		tvcnPl1.setTypeface(DrawMaster.mTypeface);
		tvcnPl2.setTypeface(DrawMaster.mTypeface);
		
		tvserver.setTypeface(DrawMaster.mTypeface);
		tvserverName.setTypeface(DrawMaster.mTypeface);
		tvCnSlot.setTypeface(DrawMaster.mTypeface);
		
		// The slot spinner gets its items only when the "DRST" command arrives, in
		// onRecieveSettings.
		spSlot = (Spinner) connectDialog.findViewById(R.id.spcnPos);
		spSlot.setOnItemSelectedListener(onSelectSlot);
		
	}
	
    /**
     * Asks for discoverability only when the adapter is not already connectable and discoverable.
     * The extra requests 300 seconds.
     */
    private void ensureDiscoverable() {
        if (mBluetoothAdapter.getScanMode() !=
            BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
            startActivity(discoverableIntent);
        }
    }
	

	
	/**
	 * Sends through the service that matches GameView's game type. Empty messages are dropped. Any
	 * other game type sends nothing.
	 */
	public void sendBTMessage(String message) {
		
		Log.e("sendBTMessage", message);
		
        // A client that is not connected only shows a toast and sends nothing.
        if (gameView.game_type == GameView.GAME_TYPE_BT_CLIENT) {
        	if (mServiceClient.getState() != BlueToothServer.STATE_CONNECTED) {
                Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT).show();
                return;
            }
            // Check that there's actually something to send
            if (message.length() > 0) {
                byte[] send = message.getBytes();
                mServiceClient.write(send);
            }
        } 
        
        if (gameView.game_type == GameView.GAME_TYPE_BT_SERVER) {   
        	Log.e("send from server to client", message);
            // Check that there's actually something to send
            if (message.length() > 0) {
                // Get the message bytes and tell the server service to write
                byte[] send = message.getBytes();
                
                // Unlike the client branch, the host writes without checking the connection state.
                mServerService.write(send);
            }
        	
        }	
     }	
	
	
	/**
	 * Handles one command. Its first four characters select the handler and the rest is the
	 * payload. The checks run one after another rather than as else-if, and a known prefix matches
	 * at most one of them. Unknown four-letter codes that pass the length and ";" test are
	 * ignored.
	 */
	private void onRecievMsg(String msg) {
		
		// Every command must be longer than its four-letter code and end with ";". Anything else
		// is answered with "DRRP;" so the sender repeats its state.
		if (msg.length() > 4 && msg.substring(msg.length()-1, msg.length()).equals(";")) {
			// right
			if (msg.substring(0,4).equals("DRRP")) {
				// the other side asks to repeat the game state
				gameView.sendGameState();
			}	
			
			if (msg.substring(0,4).equals("DRST")) {
				// game settings from the server
				if (msg.length() > 6) {
					// The count is the single character after "DRST"; values outside 2 to 4 drop
					// the whole command. Index 6 skips the "~" after the count, and the final ";"
					// is cut. For example, "DRST3~A>2~36~1~0~6;" gives "A>2~36~1~0~6".
					int count = parseDigit(msg.substring(4, 5));
					if (count >= 2 && count <= 4) {
						countBTplayers = count;
						onRecieveSettings(msg.substring(6, msg.length()-1));
					}
				}

			}
			
			if (msg.substring(0,4).equals("DRSL")) {
				// a client changed its slot
				onRecieveChangeSlot(msg.substring(4, msg.length()));
			}
			
			if (msg.substring(0,4).equals("DRGS")) {
				// game state
				if (connectDialog != null) {
					connectDialog.dismiss(); connectDialog = null;
				}	
				
				if (!msg.substring(msg.length()-1, msg.length()).equals(";")) {
					// incomplete message, ask to repeat it
					sendBTMessage("DRRP;");
					return;
				}
				
				// The host's settings are applied to GameView before the state is loaded.
				gameView.can_redirect = (sett_redirect == 1);
				gameView.is_pika = (sett_pika == 1);
				
				gameView.onRecieveGameState(msg.substring(4, msg.length()));
				
			}
			
			if (msg.substring(0,4).equals("DRPS")) {
				// remote player PASS
				gameView.onPassBtPlayer();
			}
			
			if (msg.substring(0,4).equals("DRTK")) {
				// remote player TAKE
				gameView.onTakeBtPlayer();
			}
			
			if (msg.substring(0,4).equals("DRMV")) {
				// remote player MOVE
				String [] args = msg.substring(4, msg.length()-1).split("~");
				
				String card = args[0];
				boolean wasredir = false;
				if (args.length>1) {
					wasredir = (args[1].equals("1"));
				}
				gameView.onMoveBtPlayer(card, wasredir);
			}
			
			if (msg.substring(0,4).equals("DRGO")) {
				// GameOver results
				
				String results = msg.substring(4, msg.length()-1);
				gameView.onRecieveGameResults(results);
				
			}			   

		} else {
			// something wrong
			sendBTMessage("DRRP;");
			// A piece that is too short or lacks ";" is answered with "DRRP;", asking the other
			// side to resend its game state.
			return;
		}	
		
		
		
	}

	/**
	 * Returns true only when an adapter exists and is on, and records its address and name. With
	 * no adapter it shows a toast and returns false. When the adapter is off it starts the enable
	 * request and returns false; onActivityResult picks up from there.
	 */
	private boolean prepareBlueTooth(){
		
        // Get local Bluetooth adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // If the adapter is null, then Bluetooth is not supported
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
            return false;
        } 
        
        // If BT is not on, request that it be enabled.
        // showbtDialog() will then be called during onActivityResult
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            return false;
            
        } else {
            
            blueToothAdress = mBluetoothAdapter.getAddress();
            blueToothName = mBluetoothAdapter.getName();
            return true;
        }
		
	}

	
	/**
	 * Parses a number with Integer.decode, returning -1 for text that is not a number, so callers
	 * can range-check a single result.
	 */
	private int parseDigit(String s) {
		try {
			return Integer.decode(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
	
	/**
	 * Host side: slots is "address>N;". The address length is taken from the local adapter's
	 * address, so a 17-character address needs at least 19 characters. N must be 2 to
	 * countBTplayers. The client swaps with whoever holds N. For example, with A at 2 and B at 3,
	 * A asking for 3 leaves B at 2 and A at 3.
	 */
	public void onRecieveChangeSlot(String slots) {
		
		if (slots.length() < mBluetoothAdapter.getAddress().length()+2) return;
		
		String clientAdrress = slots.substring(0, mBluetoothAdapter.getAddress().length());
		String spos = slots.substring(
				mBluetoothAdapter.getAddress().length()+1, 
				mBluetoothAdapter.getAddress().length()+2);
		int oldpos;
		
		int newpos = parseDigit(spos);
		if (newpos < 2 || newpos > countBTplayers) return;
		
		// Index 0 is the host and is never moved. The inner loop runs before this client's own pos
		// changes, so it sends the other holder of newpos to oldpos.
		for (int i = 1; i < btplayers.size(); i++) {
			if (btplayers.get(i).btAdrress.equals(clientAdrress)){  
				oldpos = btplayers.get(i).pos;
				for (int j = 1; j < btplayers.size(); j++){
					if (btplayers.get(j).pos == newpos) btplayers.get(j).pos = oldpos;
				}
				btplayers.get(i).pos = newpos;
				updateListPlayers();
			}
		}

	}
	
	/**
	 * Client side: arr is the "DRST" payload without count and ";", as
	 * "slots~cards~redirect~pika~firstturn". The spinner offers slots 2 up to the player count.
	 * This device's slot is found by searching for its own address and reading the digit after
	 * ">". For example, "X>3~..." selects position 1.
	 */
	private void onRecieveSettings(String arr) {
		
		String [] slots2 = {"2"};
		String [] slots3 = {"2","3"};
		String [] slots4 = {"2","3","4"};
		
		switch (countBTplayers) {
		case 2:
			slotAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, slots2);
			
			break;
		case 3:
			slotAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, slots3);
			break;
		case 4: 
			slotAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, slots4);
			break;
		}
		
		// countBTplayers was checked to be 2 to 4 in onRecievMsg before this call, so one of the
		// switch cases has set the adapter.
		slotAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spSlot.setAdapter(slotAdapter);
		
		tvserverName.setText(mConnectedDeviceName);
		tvcnPl2.setText("" + countBTplayers);
		
		int pos = arr.indexOf(mBluetoothAdapter.getAddress());
		
		// find the slot assigned to this device
		if (pos >= 0 && arr.length() > pos+mBluetoothAdapter.getAddress().length()+2){
			pos += mBluetoothAdapter.getAddress().length()+1;
			int mypos = parseDigit(arr.substring(pos, pos+1));
			if (mypos >= 2 && mypos <= countBTplayers) {
				spSlot.setSelection(mypos - 2);
			}
		}
		
		String [] strs = arr.split("~");
		
		// Fields 1 to 4 after splitting on "~" are card count, redirect, pika and first turn. A
		// missing or bad field is logged, and the fields parsed so far keep their new values.
		try {
			sett_count_cards = Integer.decode(strs[1]);
			sett_redirect = Integer.decode(strs[2]);
			sett_pika = Integer.decode(strs[3]);
			sett_first_turn = Integer.decode(strs[4]);
		} catch (Exception e) {
			Log.e("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd !! \ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", e.toString());
			
		}
		
		// The settings are shown and passed to GameView even when parsing stopped early.
		setConectViews();
				
	}
		
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

    	menu.add(0, Setting.MENU_SETTINGS, 0, getResources().getString(R.string.settings)).setIcon(R.drawable.menu_settings);
    	menu.add(0, Setting.MENU_NEW_GAME, 0, getResources().getString(R.string.newgame)).setIcon(R.drawable.menu_newgame);
    	menu.add(0, Setting.MENU_STAT, 0, getResources().getString(R.string.statistic)).setIcon(R.drawable.menu_stat);
    	menu.add(0, Setting.MENU_EXIT, 0, getResources().getString(R.string.exit)).setIcon(R.drawable.menu_exit);
        
        return super.onCreateOptionsMenu(menu);
    }    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Items built in onCreateOptionsMenu are handled here; any other id goes to the default
        // handling.
        switch (item.getItemId()) {
        
        case Setting.MENU_NEW_GAME:
        	askStartNewGame();
        	
            break;       
        case Setting.MENU_SETTINGS:
        	show_settings();
            break;
        case Setting.MENU_EXIT:
        	showaskforexit();
        	break;
        case Setting.MENU_STAT:
        	show_stat();
        	break;
        default: 
           result = super.onOptionsItemSelected(item);
        }
        
		return result;
	}
    private void show_stat(){
    	Intent intent = new Intent();
    	
    	intent.setClass(this, StatActivity.class);
	
    	startActivity(intent);
    }
	
	private void show_settings() {
    	Intent intent = new Intent();
    	
    	intent.setClass(this, GraficsSettingsActivity.class);
	    
    	startActivity(intent);		

	}

	/**
	 * A new game uses GameView's current players and the last known sett_* values, without
	 * renegotiating over Bluetooth.
	 */
	private OnClickListener onNewGame  = new OnClickListener() {
		@Override
		public void onClick(View v) {
			gameView.newGame(gameView.players, 
					sett_redirect == 1, 
					sett_pika == 1, 
					sett_first_turn, 
					sett_count_cards);
			
			dlgNewGame.dismiss();
		}
	};
	/**
	 * A new confirm dialog is made on each request; only "yes" starts the game.
	 */
	private void askStartNewGame() {
		dlgNewGame = new DurakDialogPromt(this, true, null);
		
		dlgNewGame.setCaption(R.string.newgamepromt);
		dlgNewGame.setOnYesListener(onNewGame);
		
		dlgNewGame.show();
	}
	OnClickListener onExit = new OnClickListener() {
		@Override
		public void onClick(View v) {
			dlgExit.dismiss();
			finish();
		}
	};
	private void showaskforexit() {
		dlgExit = new DurakDialogPromt(this, true, null);
		
		dlgExit.setCaption(R.string.exitpromt);
		dlgExit.setOnYesListener(onExit);
		
		dlgExit.show();
	}
	@Override
	public void onBackPressed() {
		// Back asks before leaving instead of closing the activity at once.
		showaskforexit();
	}
	
	/**
	 * Reapplies the background chosen in onResume, using the same mapping of 1 and 2.
	 */
	public void onRotate(){
		
		switch (Setting.back_ground) {
		case 1:
			frame_layout.setBackgroundDrawable(DrawMaster.getBackgroud());
			break;
		case 2:
			frame_layout.setBackgroundResource(R.drawable.tile_fon_2);
			break;

		default:
			break;
		}
		
	}

}
