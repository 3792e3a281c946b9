package ua.Cydetix.GameDurak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Hosting and joining a Bluetooth game; the test plays the other device over the socket streams. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlueToothTest {
	private static final String HOST = "00:11:22:33:44:55", CLIENT = "00:11:22:33:44:66", CLIENT2 = "00:11:22:33:44:77";
	// A state line as the host sends it: 52 cards, the client (seat 1) holds 0,14,28,42,5,19 and attacks.
	private static final String STATE = "40~Host>6>/" + CLIENT + "Client>0,14,28,42,5,19>~~~1~314~5~0~-1~0~1;";

	private BluetoothAdapter adapter;
	private WBlueToothActivity activity;

	@Before
	public void setUp() {
		adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
	}

	@After
	public void restoreSettings() {
		if (activity != null)
			GameDriver.stop(activity.gameView);
		// Settings are static and outlive a test: give the next test class the defaults.
		Setting.count_players = 3;
		Setting.min_card_value = 6;
	}

	@Test
	public void hostDealsToTheClientAndFollowsItsMoves() throws Exception {
		// The host picks 52 cards while the last deck was 36: the state's card numbers follow its choice.
		Setting.min_card_value = 6;
		Dialog create = hostGame(2, 1);
		BluetoothSocket client = shadowOf(serverSocket()).deviceConnected(device(CLIENT, "Client"));
		until(() -> "Client".equals(text(create, R.id.lbSlotState2)));
		assertTrue(read(client, ";").matches("DRST2~" + CLIENT + ">2.*~52~0~0~6;"));
		shot(create.getWindow().getDecorView(), "bt_create_game.png");

		create.findViewById(R.id.btBTCreateGame).performClick();
		GameView gv = activity.gameView;
		assertEquals(2, Setting.min_card_value);
		assertEquals(6, gv.players[1].koloda.getCount());
		assertTrue(read(client, ";").matches("DRGS.*/" + CLIENT + "Client>" + gv.players[1].koloda + ">.*"));

		// The client attacks: its card goes onto the table and the host has to defend.
		gv.whosmove = gv.whosattack = 1; gv.whosdeff = 0; gv.game_state = GameView.MODE_BT_ATACK;
		Card card = gv.players[1].koloda.getCard(0);
		feed(client, "DRMV" + card.suit + card.value + "~0;");
		until(() -> gv.attackKoloda.getCount() == 1);
		assertTrue(card.equals(gv.attackKoloda.getCard(0)));
		assertEquals(5, gv.players[1].koloda.getCount());
		assertEquals(GameView.MODE_PLAYERDEFF, gv.game_state);
		// The host takes; the client's pass ends the round and the host picks the card up.
		shot(gv, "bt_host_game.png");
		tap(gv, gv.takeButton.rect.centerX(), gv.takeButton.rect.centerY());
		assertEquals(GameView.MODE_BT_ATACK, gv.game_state);
		feed(client, "DRPS;");
		until(() -> gv.attackKoloda.getCount() == 0 && gv.players[0].koloda.contains(card));

		// The host attacks; the client's take is marked and the host may add cards.
		Card hostCard = gv.players[0].koloda.getCard(0);
		gv.players[0].koloda.removeCard(hostCard); gv.attackKoloda.addCard(hostCard);
		gv.whosmove = gv.whosattack = 0; gv.whosdeff = 1; gv.game_state = GameView.MODE_BT_DEFF;
		feed(client, "DRTK;");
		until(() -> gv.deffPlayerTake);
		assertEquals(GameView.MODE_PLAYERATACK, gv.game_state);
		assertEquals("Take", gv.players[1].message);
	}

	@Test
	public void hostLeftHoldingCardsLosesAndTellsTheClientItWon() throws Exception {
		Dialog create = hostGame(2, 1);
		BluetoothSocket client = shadowOf(serverSocket()).deviceConnected(device(CLIENT, "Client"));
		until(() -> "Client".equals(text(create, R.id.lbSlotState2)));
		create.findViewById(R.id.btBTCreateGame).performClick();
		GameView gv = activity.gameView;
		GameDriver.stop(gv);

		// The client attacked with its last card from an empty deck and the host took.
		GameDriver.set(gv.players[0].koloda, "26 39");
		GameDriver.set(gv.players[1].koloda, "");
		GameDriver.set(gv.attackKoloda, "05");
		GameDriver.set(gv.mainKoloda, "");
		gv.trumpCard = null;
		gv.deffPlayerTake = true;
		gv.whosmove = gv.whosattack = 1; gv.whosdeff = 0; gv.game_state = GameView.MODE_BT_ATACK;
		feed(client, "DRPS;");
		until(() -> gv.dlg_game_over != null);
		assertEquals(activity.getString(R.string.lose), ((TextView) gv.dlg_game_over.findViewById(R.id.tv_dlg_prompt_text2)).getText().toString());
		// the host, still holding cards, is not listed: the client alone is placed, first
		assertTrue(read(client, "DRGO" + CLIENT + ";").endsWith("DRGO" + CLIENT + ";"));
	}

	@Test
	public void clientJoinsGetsItsHandAndDragsACard() throws Exception {
		BluetoothSocket host = joinGame();
		feed(host, "DRST2~" + CLIENT + ">2," + CLIENT + ">2~52~1~0~6;");
		until(() -> "Host".equals(text(activity.connectDialog, R.id.lbcnServerName2)));
		assertEquals("2", text(activity.connectDialog, R.id.lbcnPlayersTotal));
		assertEquals("Yes", text(activity.connectDialog, R.id.lbcnredirect2));
		assertEquals(2, Setting.min_card_value);
		shot(activity.connectDialog.getWindow().getDecorView(), "bt_connect.png");

		feed(host, "DRGS" + STATE);
		GameView gv = activity.gameView;
		until(() -> gv.players[1].koloda.getCount() == 6);
		assertNull(activity.connectDialog);
		assertEquals("28,14,19,0,5,42", gv.players[1].koloda.toString());
		shot(activity.getWindow().getDecorView(), "bt_client_game.png");

		// Any card opens the attack on an empty table; it goes to the host as DRMV.
		read(host, "DRSL");
		Card card = gv.players[1].koloda.getCard(2);
		touch(gv, MotionEvent.ACTION_DOWN, card.x + 5, card.y + 5);
		touch(gv, MotionEvent.ACTION_MOVE, gv.screenWidth / 2f, gv.screenHeight / 2f);
		touch(gv, MotionEvent.ACTION_UP, gv.screenWidth / 2f, gv.screenHeight / 2f);
		assertTrue(read(host, ";").endsWith("DRMV" + card.suit + card.value + "~0;"));
		assertEquals(1, gv.attackKoloda.getCount());
	}

	@Test
	public void clientKeepsItsStateOnShortOrMalformedLinesAndAsksForARepeat() throws Exception {
		BluetoothSocket host = joinGame();
		feed(host, "DRST2~" + CLIENT + ">2~52~0~0~6;");
		until(() -> "2".equals(text(activity.connectDialog, R.id.lbcnPlayersTotal)));
		feed(host, "DRGS" + STATE);
		GameView gv = activity.gameView;
		until(() -> gv.players[1].koloda.getCount() == 6);

		// Too few fields, a letter for a seat, a seat out of range; then a command without its ';'.
		String bad = STATE.replace("0,14,28,42,5,19", "1,2");
		feed(host, "DRGS40~Host>6>;DRGS" + bad.replace("~1~314", "~x~314") + "DRGS" + bad.replace("~0~1;", "~0~7;") + "DRPS");
		assertTrue(read(host, "DRRP;").endsWith("DRRP;"));
		assertEquals("28,14,19,0,5,42", gv.players[1].koloda.toString());
		assertEquals(GameView.MODE_BT_ATACK, gv.game_state);
		assertEquals(1, gv.whosattack);
	}

	@Test
	public void hostSwapsSlotsOnRequestAndAnswersABrokenCommand() throws Exception {
		Dialog create = hostGame(3, 0);
		BluetoothSocket[] clients = twoClientsJoin(create);
		BluetoothSocket b = clients[1];

		feed(clients[0], "DRSL" + CLIENT + ">3;");
		until(() -> "Ann".equals(text(create, R.id.lbSlotState3)));
		assertEquals("Bob", text(create, R.id.lbSlotState2));

		feed(b, "DRPS");
		assertTrue(read(b, "DRRP;").endsWith("DRRP;"));
	}

	@Test
	public void threePlayersWithTwoClientsEachSeeTheOtherAndTheRoundGoesOn() throws Exception {
		Dialog create = hostGame(3, 0);
		BluetoothSocket[] clients = twoClientsJoin(create);
		BluetoothSocket a = clients[0], b = clients[1];
		create.findViewById(R.id.btBTCreateGame).performClick();
		GameView host = activity.gameView;
		GameDriver.stop(host);

		// Ann attacks Bob with one card; Bob takes, so Ann must be told that she may throw in.
		Card card = host.players[1].koloda.getCard(0);
		host.players[1].koloda.removeCard(card);
		host.attackKoloda.addCard(card);
		host.whosmove = host.whosattack = 1; host.whosdeff = 2; host.game_state = GameView.MODE_BT_DEFF;
		idle();
		read(a, "");
		feed(b, "DRTK;");
		String state = read(a, ";");
		String[] fields = state.split("~");
		assertEquals(GameView.MODE_BT_ATACK + "", fields[6]);
		assertEquals("1;", fields[10]);
		// a client that could not read a command asks for a repeat, and gets the state again
		feed(a, "DRRP;");
		assertEquals(state, read(a, ";"));

		// Ann's phone reads that state: Bob by his name and card count, and Ann as the attacker.
		BluetoothSocket link = joinGame();
		feed(link, "DRST3~" + CLIENT + ">2," + CLIENT2 + ">3~36~0~0~6;");
		until(() -> "3".equals(text(activity.connectDialog, R.id.lbcnPlayersTotal)));
		feed(link, state);
		GameView gv = activity.gameView;
		until(() -> gv.players[1].koloda.getCount() == 5);
		assertEquals("Bob", gv.players[2].name);
		assertEquals(6, gv.players[2].koloda.count_card_forDraw);
		assertEquals(GameView.MODE_BT_ATACK, gv.game_state);
		assertEquals(1, gv.whosattack);
		shot(activity.getWindow().getDecorView(), "bt_client_three.png");
	}

	private Dialog hostGame(int players, int deckItem) {
		Setting.count_players = players;
		shadowOf(adapter).setAddress(HOST);
		adapter.setName("Host");
		activity = Robolectric.buildActivity(WBlueToothActivity.class).setup().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.btserverbt).performClick();
		idle();
		Dialog create = ShadowDialog.getLatestDialog();
		((Spinner) create.findViewById(R.id.spCountCards)).setSelection(deckItem);
		idle();
		create.findViewById(R.id.btcrCreateGame).performClick();
		return create;
	}

	/** Ann joins the hosted game for three in slot 2, then Bob in slot 3. */
	private BluetoothSocket[] twoClientsJoin(Dialog create) throws Exception {
		BluetoothSocket a = shadowOf(serverSocket()).deviceConnected(device(CLIENT, "Ann"));
		until(() -> "Ann".equals(text(create, R.id.lbSlotState2)));
		BluetoothSocket b = shadowOf(serverSocket()).deviceConnected(device(CLIENT2, "Bob"));
		until(() -> "Bob".equals(text(create, R.id.lbSlotState3)));
		return new BluetoothSocket[] { a, b };
	}

	/** Join, choose the host in the device list, and return the host's end of the link. */
	private BluetoothSocket joinGame() throws Exception {
		shadowOf(adapter).setAddress(CLIENT);
		adapter.setName("Client");
		BluetoothDevice host = device(HOST, "Host");
		shadowOf(adapter).setBondedDevices(Collections.singleton(host));
		activity = Robolectric.buildActivity(WBlueToothActivity.class).setup().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.btclientbt).performClick();

		Intent list = shadowOf(activity).getNextStartedActivityForResult().intent;
		Activity chooser = Robolectric.buildActivity(DeviceListActivity.class, list).setup().get();
		ListView view = chooser.findViewById(android.R.id.list);
		assertEquals("Host\n" + HOST, view.getItemAtPosition(0));
		view.performItemClick(view.getChildAt(0), 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		Intent result = shadowOf(chooser).getResultIntent();
		assertEquals(HOST, result.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
		shadowOf(activity).receiveResult(list, Activity.RESULT_OK, result);

		until(() -> activity.connectDialog != null);
		return host.createRfcommSocketToServiceRecord(BlueToothServer.GAME_UUID);
	}

	private BluetoothDevice device(String address, String name) {
		BluetoothDevice device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		return device;
	}

	private BluetoothServerSocket serverSocket() throws Exception {
		return (BluetoothServerSocket) field(field(field(activity, "mServerService"), "mAcceptThread"), "mServerSocket");
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; the links read on their own threads. */
	private static void until(BooleanSupplier condition) throws Exception {
		GameDriver.until("timed out", condition);
	}

	private static void feed(BluetoothSocket socket, String text) throws Exception {
		shadowOf(socket).getInputStreamFeeder().write(text.getBytes());
	}

	/** What the app wrote to the other device, read until it holds the marker. */
	private static String read(BluetoothSocket socket, String marker) throws Exception {
		InputStream in = shadowOf(socket).getOutputStreamSink();
		StringBuilder sb = new StringBuilder();
		until(() -> {
			try {
				byte[] b = new byte[in.available()];
				sb.append(new String(b, 0, in.read(b, 0, b.length)));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return sb.indexOf(marker) >= 0;
		});
		return sb.toString();
	}

	private static void touch(View v, int action, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private static void tap(View v, float x, float y) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
	}

	/** Draws the view (which also lays out the cards) and writes it to target/screens. */
	private static void shot(View v, String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/" + name)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
