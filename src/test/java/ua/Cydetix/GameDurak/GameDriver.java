package ua.Cydetix.GameDurak;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the game screen and plays it by touch as the player would.
 */
public abstract class GameDriver {
	ActivityController<WAndroidActivity> controller;
	WAndroidActivity activity;
	GameView gv;
	Bitmap screen;

	@Before
	public void setUp() {
		Setting.count_players = 2;
		Setting.first_turn_cards = 6;
		Setting.can_redirect = false;
		Setting.pika_imba = false;
		Setting.min_card_value = 6;
		Setting.animation = true;
		Setting.trumb_right = true;
		// a move cancelled by stop() never cleared it
		ILikeToMovit.isMoving = false;
	}

	@After
	public void tearDown() {
		stop(gv);
	}

	/**
	 * Cancels the game's running move and pause: their threads outlive the test and would play
	 * on in the next one through ILikeToMovit's shared fields.
	 */
	static void stop(GameView gv) {
		if (gv == null)
			return;
		if (gv.task != null)
			gv.task.cancel(true);
		if (gv.sleep != null)
			((AsyncTask<?, ?, ?>) gv.sleep).cancel(true);
	}

	void start() {
		controller = Robolectric.buildActivity(WAndroidActivity.class).setup();
		activity = controller.get();
		gv = (GameView) activity.findViewById(R.id.gameView1);
		screen = Bitmap.createBitmap(gv.getWidth(), gv.getHeight(), Bitmap.Config.ARGB_8888);
	}

	void draw() {
		screen.eraseColor(0);
		activity.findViewById(R.id.FrameLayout1).draw(new Canvas(screen));
	}

	/** Runs the computers' turns until the player must act or the end dialog shows. */
	boolean runUntilPlayer() throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (endDialog() != null)
				return false;
			if (!ILikeToMovit.isMoving && (gv.game_state == GameView.MODE_PLAYERATACK || gv.game_state == GameView.MODE_PLAYERDEFF))
				return true;
			Thread.sleep(10);
		}
		fail("the computer did not hand the move back, state " + gv.game_state);
		return false;
	}

	/** Runs the main looper until the condition holds, while other threads go on. */
	static void until(String what, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		for (shadowOf(Looper.getMainLooper()).idle(); !done.getAsBoolean(); shadowOf(Looper.getMainLooper()).idle()) {
			assertTrue(what, System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	Dialog endDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return (d instanceof DurakDialogEndGame && d.isShowing()) ? d : null;
	}

	void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		gv.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Drags a card of the player's hand to the middle of the given place. */
	void drag(Card card, Rect place) {
		draw();
		float x = card.x + 3, y = card.y + Card.HEIGHT / 2;
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_MOVE, (x + place.centerX()) / 2, (y + place.centerY()) / 2);
		touch(MotionEvent.ACTION_MOVE, place.centerX(), place.centerY());
		touch(MotionEvent.ACTION_UP, place.centerX(), place.centerY());
	}

	void press(GameButton b) {
		draw();
		assertEquals(GameButton.STATE_UNPRESSED, b.state);
		touch(MotionEvent.ACTION_DOWN, b.rect.centerX(), b.rect.centerY());
		touch(MotionEvent.ACTION_UP, b.rect.centerX(), b.rect.centerY());
	}

	Rect nextPlace(Koloda k) {
		int x = k.getCount() * Card.WIDTH;
		return new Rect(x, k.rect.top, x + Card.WIDTH, k.rect.top + Card.HEIGHT);
	}

	/** The player's weakest card that passes the test, or null. */
	Card pick(Koloda hand, Card toBeat) {
		Card best = null;
		for (int i = 0; i < hand.getCount(); i++) {
			Card c = hand.getCard(i);
			boolean ok = toBeat != null ? c.moreThen(toBeat)
					: gv.attackKoloda.getCount() == 0 || gv.attackKoloda.contains(c) || gv.deffendKoloda.contains(c);
			if (ok && (best == null || c.getPower() < best.getPower()))
				best = c;
		}
		return best;
	}

	/** One action of the player: attack, throw in, pass, cover or take. */
	void playerMove() {
		Koloda hand = gv.players[0].koloda;
		if (gv.game_state == GameView.MODE_PLAYERATACK) {
			int open = gv.attackKoloda.getCount() - gv.deffendKoloda.getCount();
			Card c = pick(hand, null);
			if (gv.attackKoloda.getCount() == 0 || (c != null && gv.attackKoloda.getCount() < gv.getMaxCards()
					&& (gv.deffPlayerTake ? !gv.enoghtCard() : open == 0 && gv.players[gv.whosdeff].koloda.getCount() > 0))) {
				drag(c, nextPlace(gv.attackKoloda));
				// a throw-in that ends the round refills the hand at once
				assertFalse("the attack card was taken from the hand", find(hand, "" + c.suit + c.value) != null);
			} else
				press(gv.passButton);
		} else {
			Card c = pick(hand, gv.attackKoloda.getCard(gv.deffendKoloda.getCount()));
			if (c != null) {
				drag(c, nextPlace(gv.deffendKoloda));
				assertFalse("the cover was taken from the hand", find(hand, "" + c.suit + c.value) != null);
			} else
				press(gv.takeButton);
		}
	}

	void save(String name) throws Exception {
		draw();
		new File("target/screens").mkdirs();
		FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png");
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}


	/** Cards in the code's own text form, suit digit then value: "314" is the ace of hearts. */
	static Koloda set(Koloda k, String cards) {
		k.clear();
		for (String c : cards.split(" "))
			if (c.length() > 0)
				k.addCard(new Card(c));
		return k;
	}

	static Card find(Koloda k, String card) {
		Card c = new Card(card);
		for (int i = 0; i < k.getCount(); i++)
			if (k.getCard(i).equals(c))
				return k.getCard(i);
		return null;
	}

	/** Lays a position: the hands, the table, the deck and the trump ("3" is a bare trump suit). */
	void position(String[] hands, String attack, String defence, String deck, String trump) {
		for (int i = 0; i < hands.length; i++) {
			set(gv.players[i].koloda, hands[i]);
			gv.players[i].pos = 0;
			gv.players[i].message = "";
		}
		set(gv.attackKoloda, attack);
		set(gv.deffendKoloda, defence);
		set(gv.mainKoloda, deck);
		gv.trumpCard = trump.length() > 1 ? new Card(trump) : null;
		Card.setTrump(gv.trumpCard != null ? gv.trumpCard.suit : Integer.parseInt(trump));
		gv.deffPlayerTake = false;
		gv.playerpass = false;
		gv.passes = 0;
	}

	void turn(int attacker, int defender, int state) {
		gv.whosmove = gv.whosattack = attacker;
		gv.whosdeff = defender;
		gv.game_state = state;
	}

	/** Drags the player's card onto the attack pile, or onto the defence pile when defending. */
	void play(String card) {
		Card c = find(gv.players[0].koloda, card);
		assertNotNull(card, c);
		drag(c, nextPlace(gv.game_state == GameView.MODE_PLAYERDEFF ? gv.deffendKoloda : gv.attackKoloda));
	}

	static String cards(Koloda k) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < k.getCount(); i++)
			b.append(i > 0 ? " " : "").append(k.getCard(i).suit).append(k.getCard(i).value);
		return b.toString();
	}
}
