/*
 * Plays one whole two-player game by touch, repeating playerMove and runUntilPlayer until the end
 * dialog shows. It then checks the caption against the player's place, the games count in
 * Statistic and the preferences, and the dialog's two buttons. Two layout tests start four-player
 * games in portrait and landscape and check that piles, deck, hands and the pass button stay on
 * screen and do not overlap. A last test drives the menu and the back key.
 */
package ua.Cydetix.GameDurak;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * A game against the computer played by touch on the game screen, and the screen's layout.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-port")
public class GameTableTest extends GameDriver {
	@Test
	public void playsAGameByTouchToTheEndAndCountsIt() throws Exception {
		start();
		assertTrue(runUntilPlayer());
		// six each, though the computer may have opened already
		assertEquals(12, gv.players[0].koloda.getCount() + gv.players[1].koloda.getCount() + gv.attackKoloda.getCount());
		// A 36-card deck minus the twelve cards dealt and the face-up trump card leaves 23.
		assertEquals(36 - 12 - 1, gv.mainKoloda.getCount());
		assertNotNull(gv.trumpCard);
		Stat_position old = Statistic.getStat(0, 2);
		int games = old == null ? 0 : old.count_games;

		int moves = 0;
		do {
			playerMove();
			// The screenshot is saved on the third move, once cards lie on the table.
			if (++moves == 3)
				save("game_portrait");
			assertTrue("the game never ends", moves < 200);
		} while (runUntilPlayer());
		Dialog d = endDialog();
		int pos = gv.players[0].pos;
		String caption = ((TextView) d.findViewById(R.id.tv_dlg_prompt_text2)).getText().toString();
		// Place 0 is the loser, place 1 the first out, and any other place shows the draw caption.
		assertEquals(activity.getString(pos == 0 ? R.string.lose : pos == 1 ? R.string.win : R.string.drawdlg), caption);
		assertEquals(games + 1, Statistic.getStat(0, 2).count_games);
		assertEquals(games + 1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("stat02cg", 0));

		// Yes deals a new game, No closes the screen.
		((Button) d.findViewById(R.id.bt_dlg_ok2)).performClick();
		assertFalse(d.isShowing());
		assertEquals(6, gv.players[0].koloda.getCount());
		assertEquals(0, gv.attackKoloda.getCount());
		((Button) d.findViewById(R.id.bt_dlg_cancel2)).performClick();
		assertTrue(activity.isFinishing());
	}

	/** Everything GameView places from tableRect and the card size lies on screen and apart. */
	void checkLayout() {
		int w = gv.getWidth(), h = gv.getHeight();
		Rect screenRect = new Rect(0, 0, w, h);
		// The band where dropped cards land runs from four card heights plus 9 pixels above the
		// bottom to 1.3 card heights plus 5 pixels above it; the piles take six card widths.
		Rect band = new Rect(0, h - Card.HEIGHT * 4 + 9, w, (int) (h - Card.HEIGHT * 1.3 - 5));
		Rect piles = new Rect(0, gv.attackKoloda.rect.top, Card.WIDTH * 6, gv.deffendKoloda.rect.bottom);
		assertTrue("piles " + piles + " in the drop band " + band, band.contains(piles));
		Koloda deck = gv.mainKoloda;
		// The deck is counted as a card height wide and a card width plus a third of a height plus
		// 4 pixels tall.
		Rect deckArt = new Rect(deck.rect.left, deck.rect.top, deck.rect.left + Card.HEIGHT,
				deck.rect.top + Card.WIDTH + Card.HEIGHT / 3 + 4);
		assertTrue(screenRect.contains(deckArt));
		assertFalse("deck over piles", Rect.intersects(deckArt, piles));
		Rect hand = gv.players[0].koloda.rect;
		assertEquals(h, hand.bottom);
		assertFalse(Rect.intersects(hand, piles));
		assertTrue("deck over the hand", deckArt.bottom <= hand.top);
		for (int i = 1; i < gv.players.length; i++) {
			Rect r = gv.players[i].koloda.rect;
			assertTrue(screenRect.contains(r));
			assertFalse(Rect.intersects(r, piles));
			assertFalse(Rect.intersects(r, deckArt));
			assertFalse(Rect.intersects(r, hand));
		}
		// The button rectangles are read after a draw, the same way press() reads them.
		draw();
		Rect button = gv.passButton.rect;
		assertTrue(screenRect.contains(button));
		assertFalse("button over piles", Rect.intersects(button, piles));
		assertFalse("button over deck", Rect.intersects(button, deckArt));
		assertTrue("button over hand", button.bottom <= hand.top);
	}

	/** Four players: the layout fits, then a few moves for the screenshot. */
	void layoutFits(boolean portrait, String shot) throws Exception {
		Setting.count_players = 4;
		start();
		// The screen qualifiers decide whether DrawMaster lays out in portrait.
		assertEquals(portrait, DrawMaster.portrait);
		checkLayout();
		// Plays at most three moves and stops early if the game has ended.
		for (int i = 0; i < 3 && runUntilPlayer(); i++)
			playerMove();
		runUntilPlayer();
		save(shot);
	}

	@Test
	public void portraitLayoutFits() throws Exception {
		layoutFits(true, "game_portrait_4");
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp-land")
	public void landscapeLayoutFits() throws Exception {
		layoutFits(false, "game_landscape");
	}

	@Test
	public void menuAndBackDoWhatTheyName() throws Exception {
		start();
		ShadowActivity sa = shadowOf(activity);
		sa.clickMenuItem(Setting.MENU_STAT);
		assertEquals(StatActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
		sa.clickMenuItem(Setting.MENU_SETTINGS);
		assertEquals(GraficsSettingsActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());

		runUntilPlayer();
		Koloda oldHand = gv.players[0].koloda;
		sa.clickMenuItem(Setting.MENU_NEW_GAME);
		((Button) ShadowDialog.getLatestDialog().findViewById(R.id.bt_dlg_ok)).performClick();
		// A new deal replaces the hand's Koloda object instead of refilling the old one.
		assertNotSame("a new game is dealt", oldHand, gv.players[0].koloda);

		// Back only shows the exit dialog; the screen closes after its OK button is pressed.
		activity.onBackPressed();
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		assertFalse(activity.isFinishing());
		((Button) exit.findViewById(R.id.bt_dlg_ok)).performClick();
		assertTrue(activity.isFinishing());
	}
}
