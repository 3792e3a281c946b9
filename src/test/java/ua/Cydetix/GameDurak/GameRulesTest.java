/*
 * Checks the game's rules at two levels: card comparison and Koloda's card choices are called
 * directly, and the play rules run on a live game screen. For the live tests, startQuiet lets the
 * computer's opening turns finish, position() and turn() then overwrite hands, table, deck, trump
 * and whose move it is, and play() or press() acts by touch. runUntilPlayer then idles the main
 * looper while the game's own threads make the computer's answer, until the player must act again
 * or the end dialog shows. The assertions read piles, hands, turn indexes and messages from the
 * GameView. Card's trump and isPikaImba are static, so the first test sets them itself and puts
 * isPikaImba back.
 */
package ua.Cydetix.GameDurak;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The rules the game rests on. Cards are written suit digit then value (0 spades, 1 clubs,
 * 2 diamonds, 3 hearts): "27" is the seven of diamonds. Positions are laid on a running game and
 * played on by touch, so the computer answers through the game's own turns.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-port")
public class GameRulesTest extends GameDriver {

	/**
	 * Returns the card in text form, suit digit then value, and passes null through so a missing
	 * pick compares as null.
	 */
	static String s(Card c) {
		return c == null ? null : "" + c.suit + c.value;
	}

	static Card c(String card) {
		return new Card(card);
	}

	@Test
	public void cardBeatsBySuitAndTrumpAndKeepsTheSpadeRule() {
		// The assertions below treat suit 3 (hearts) as the trump for this setting.
		Card.setTrump(Card.SHIRVA);
		Card.isPikaImba = false;
		assertTrue(c("29").moreThen(c("27")));
		assertFalse(c("27").moreThen(c("29")));
		// A card of another, non-trump suit never beats, even an ace on a six.
		assertFalse("another suit", c("114").moreThen(c("26")));
		assertTrue("a trump beats any other suit", c("36").moreThen(c("014")));
		assertFalse(c("014").moreThen(c("36")));
		assertTrue(c("37").moreThen(c("36")));
		// With isPikaImba on, a spade falls only to a higher spade, so even the trump ace fails on
		// 06, while a trump still beats other suits (36 on 114).
		Card.isPikaImba = true;
		assertFalse("no trump on a spade", c("314").moreThen(c("06")));
		assertTrue(c("07").moreThen(c("06")));
		assertFalse(c("06").moreThen(c("07")));
		assertTrue(c("36").moreThen(c("114")));
		Card.isPikaImba = false;
	}

	@Test
	public void kolodaPicksTheWeakestFittingCard() {
		Card.setTrump(Card.SHIRVA);
		Koloda hand = set(new Koloda(), "29 27 36 212");
		// getMinCardBySuite prefers the same suit over a trump: 27 and 29 beat 26, and 7 is the
		// lower, so 36 stays in hand.
		assertEquals("the lowest of the suit before a trump", "27", s(hand.getMinCardBySuite(c("26"))));
		assertEquals("the pick leaves the hand", "29 36 212", cards(hand));
		assertEquals("no clubs: the trump", "36", s(hand.getMinCardBySuite(c("18"))));
		// 314 is the highest trump, so nothing in the hand beats it.
		assertNull(hand.getMinCardBySuite(c("314")));

		Koloda table = set(new Koloda(), "19 06");
		// GetMinNoByValue returns an index, not a card: the table holds a nine and a six, 39, 29
		// and 36 match, and the non-trump 29 at index 1 wins over the trumps.
		assertEquals("a value on the table, non-trump first", 1, set(new Koloda(), "39 29 014 36").GetMinNoByValue(table));
		assertEquals(-1, set(new Koloda(), "07 18").GetMinNoByValue(table));
		// 111 is the lowest here because the trump 36 ranks above every non-trump, 213 included.
		assertEquals("a trump counts high", "111", s(set(new Koloda(), "36 213 111").getMinCard()));
	}

	/**
	 * Lets the computer finish any opening move so position() lays its cards on a game that is
	 * waiting for the player.
	 */
	void startQuiet() throws InterruptedException {
		start();
		runUntilPlayer();
	}

	@Test
	public void computerThrowsInByValueNoTrumpToATakerThenOpensWithItsWeakest() throws Exception {
		startQuiet();
		// The computer attacks with 28 against an empty deck and a bare heart trump; when the
		// player takes, it throws in 18 by value but keeps the trump 38.
		position(new String[] { "07 110 212 313", "38 18 013" }, "28", "", "", "3");
		turn(1, 0, GameView.MODE_PLAYERDEFF);
		press(gv.takeButton);
		assertTrue(runUntilPlayer());
		// Four cards in hand, plus the 28 taken and the thrown-in 18, make six.
		assertEquals(6, gv.players[0].koloda.getCount());
		assertNotNull("the taker gets the table", find(gv.players[0].koloda, "28"));
		assertNotNull(find(gv.players[0].koloda, "18"));
		// after a take the same attacker opens again, with its weakest card, not the trump
		assertEquals(1, gv.whosattack);
		assertEquals(0, gv.whosdeff);
		assertEquals("013", cards(gv.attackKoloda));
		assertEquals("38", cards(gv.players[1].koloda));
		assertEquals(GameView.MODE_PLAYERDEFF, gv.game_state);
	}

	@Test
	public void computerCoversWithItsWeakestFittingCardOrTakesASpade() throws Exception {
		startQuiet();
		// The computer holds two diamonds, a trump six and a spade, with trump suit 3 from the
		// card 310.
		position(new String[] { "26 17 08 314", "29 27 36 012" }, "", "", "16 19", "310");
		turn(0, 1, GameView.MODE_PLAYERATACK);
		play("26");
		assertTrue(runUntilPlayer());
		// 27 is the lowest diamond above 6, chosen before 29 and the trump.
		assertEquals("27", cards(gv.deffendKoloda));
		play("17");
		assertTrue(runUntilPlayer());
		assertEquals("no clubs: the lowest trump", "27 36", cards(gv.deffendKoloda));
		assertEquals("29 012", cards(gv.players[1].koloda));

		for (boolean pika : new boolean[] { false, true }) {
			// Both the view's flag and Card's static flag are set, so the rule holds on both sides
			// of the turn.
			gv.is_pika = Card.isPikaImba = pika;
			position(new String[] { "06 18 19", "05 37 38" }, "", "", "16 110", "310");
			turn(0, 1, GameView.MODE_PLAYERATACK);
			play("06");
			assertTrue(runUntilPlayer());
			assertEquals(GameView.MODE_PLAYERATACK, gv.game_state);
			// Without the spade rule the computer trumps 06 with 37. With it, its only spade 05 is
			// too low, so it takes, shows the take message and hands the player back the attack to
			// throw in.
			assertEquals(pika ? "" : "37", cards(gv.deffendKoloda));
			assertEquals(pika, gv.deffPlayerTake);
			assertEquals(pika ? activity.getString(R.string.take) : "", gv.players[1].message);
		}
	}

	@Test
	public void computerRedirectsOnlyWhenTheNextDefenderCanAnswer() throws Exception {
		startQuiet();
		gv.can_redirect = true;
		// The computer can pass 29 on with its 19 of the same value, and the player, who becomes
		// the defender, would still hold three cards for the two attack cards.
		position(new String[] { "29 18 110 212", "211 19 36 07" }, "", "", "16 17", "310");
		turn(0, 1, GameView.MODE_PLAYERATACK);
		play("29");
		assertTrue(runUntilPlayer());
		// After the redirect the roles swap: the computer attacks with both nines and the player
		// defends.
		assertEquals("29 19", cards(gv.attackKoloda));
		assertEquals(1, gv.whosattack);
		assertEquals(0, gv.whosdeff);
		assertEquals(GameView.MODE_PLAYERDEFF, gv.game_state);
		assertEquals(activity.getString(R.string.redirect), gv.players[1].message);

		// two attack cards to one card in hand: the computer covers instead
		position(new String[] { "29 18", "211 19 36 07" }, "", "", "16 17", "310");
		turn(0, 1, GameView.MODE_PLAYERATACK);
		play("29");
		assertTrue(runUntilPlayer());
		// 211 is the only diamond above 9, so the computer covers with it and keeps 19.
		assertEquals("211", cards(gv.deffendKoloda));
		assertEquals(1, gv.whosdeff);
	}

	@Test
	public void firstDefenceStopsAtFirstTurnCardsThenTheOpenerDrawsFirst() throws Exception {
		startQuiet();
		gv.first_turn_cards = 5;
		gv.firstdefence = true;
		// Four beaten pairs lie on the table; with first_turn_cards at 5, the player's 06 is the
		// last card this first round allows.
		position(new String[] { "06 07 113 212", "09 211 313 112 110" }, "26 16 27 17", "29 19 28 18", "38 114", "314");
		turn(0, 1, GameView.MODE_PLAYERATACK);
		play("06");
		assertTrue(runUntilPlayer());
		// the fifth card ended the round though the player still holds a seven
		assertEquals(6, gv.getMaxCards());
		// The computer covered 06 with 09 and, as the new attacker, opens with 110, the lowest of
		// its non-trump cards.
		assertEquals("the defender opens the next round with its weakest", "110", cards(gv.attackKoloda));
		assertEquals(1, gv.whosattack);
		assertEquals(0, gv.whosdeff);
		// the opener draws the deck and the trump card; nothing is left for the defender
		Koloda hand = gv.players[0].koloda;
		// The player kept three cards and draws 38, 114 and the trump card 314 to make six.
		assertEquals(6, hand.getCount());
		for (String card : new String[] { "07", "38", "114", "314" })
			assertNotNull(card, find(hand, card));
		assertNull(gv.trumpCard);
		assertEquals(0, gv.mainKoloda.getCount());
		assertEquals("211 313 112", cards(gv.players[1].koloda));
	}

	@Test
	public void afterATakeTheTakerDrawsLastAndThePlayerAfterItAttacks() throws Exception {
		Setting.count_players = 3;
		startQuiet();
		// The deck of six plus the trump card 38 make seven cards to draw; player 1 has no diamond
		// and no heart, so it must take 26.
		position(new String[] { "26 16 313 014", "05 112 09", "011 111 013" }, "", "", "211 212 213 214 39 310", "38");
		turn(0, 1, GameView.MODE_PLAYERATACK);
		play("26");
		assertTrue(runUntilPlayer());
		assertTrue(gv.deffPlayerTake);
		press(gv.passButton);
		assertTrue(runUntilPlayer());
		assertEquals(2, gv.whosattack);
		assertEquals(0, gv.whosdeff);
		assertEquals(GameView.MODE_PLAYERDEFF, gv.game_state);
		assertEquals(6, gv.players[0].koloda.getCount());
		// The computer may already have laid its opening card, so the hand and the attack pile are
		// counted together.
		assertEquals(6, gv.players[2].koloda.getCount() + gv.attackKoloda.getCount());
		// the taker drew last: only the trump card was left for it
		assertEquals(5, gv.players[1].koloda.getCount());
		assertNotNull(find(gv.players[1].koloda, "26"));
		assertNotNull(find(gv.players[1].koloda, "38"));
		assertNull(gv.trumpCard);
	}

	@Test
	public void theGameEndsWhenOneHoldsCardsAndCountsThePlace() throws Exception {
		Setting.count_players = 3;
		startQuiet();
		Stat_position old = Statistic.getStat(0, 3);
		int draws = old == null ? 0 : old.count_draws;
		// Player 1 is already out with place 1, the deck is empty, and the player's last card 26
		// leaves it out too, while player 2 keeps its cards.
		position(new String[] { "26", "", "05 112 09" }, "", "", "", "3");
		gv.players[1].pos = 1;
		turn(0, 2, GameView.MODE_PLAYERATACK);
		play("26");
		assertFalse("the end dialog shows", runUntilPlayer());
		// The player goes out second, which gives place 2, and player 2, left holding cards, gets
		// 0.
		assertEquals(2, gv.players[0].pos);
		assertEquals(0, gv.players[2].pos);
		Dialog d = endDialog();
		assertEquals(activity.getString(R.string.drawdlg), ((TextView) d.findViewById(R.id.tv_dlg_prompt_text2)).getText().toString());
		// The stored count the test reads before the game for draws in three-player games rises by
		// one.
		assertEquals(draws + 1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("stat03cd", 0));
	}

	@Test
	public void theDeckRunningOutInTheDealEndsTheGame() throws Exception {
		startQuiet();
		// The deck holds only 110 beside the trump card 314.
		position(new String[] { "06", "07" }, "", "", "110", "314");
		turn(0, 1, GameView.MODE_PLAYERATACK);
		play("06");
		// the computer covers with its last card; the player draws the deck and the trump card
		assertFalse("the end dialog shows", runUntilPlayer());
		// The computer went out first with 07 and takes place 1, so the player, holding the two
		// drawn cards, is left with 0.
		assertEquals(1, gv.players[1].pos);
		assertEquals(0, gv.players[0].pos);
		assertEquals(2, gv.players[0].koloda.getCount());
	}

	@Test
	public void trumpsLieAtTheRightEndOfTheHandWhenTheSettingSaysRight() throws Exception {
		startQuiet();
		Koloda hand = set(gv.players[0].koloda, "36 07 212 313 110");
		Card.setTrump(Card.SHIRVA);
		for (boolean right : new boolean[] { false, true }) {
			PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("trumb_r", right).commit();
			// Pausing and resuming is what applies the saved trumb_r value to the hand's order in
			// this test.
			controller.pause().resume();
			// With right set, the trumps 36 and 313 end the hand; without it, they lead it.
			assertEquals(right ? "212 110 07 36 313" : "36 313 07 110 212", cards(hand));
		}
	}

	@Test
	public void newGameDuringAMoveOrAComputersPauseDealsAGameThatTheOldOneLeavesAlone() throws Exception {
		startQuiet();
		position(new String[] { "06 07", "08 09" }, "", "", "110 111", "314");
		turn(0, 1, GameView.MODE_PLAYERATACK);
		play("06");
		// New game is pressed while the computer's card is still moving.
		until("the computer's cover is on its way to the table", () -> ILikeToMovit.isMoving);
		pressNewGame();
		assertFalse("the old move's card is not drawn on the new deal", ILikeToMovit.isMoving);
		// Each new deal is rejected until the player has the first move, and New game is pressed
		// during the computer's pause after an attack or before its opening.
		do {
			if (gv.game_state == GameView.MODE_PLAYERATACK) {
				// the player attacks, and the computer waits before it answers
				drag(gv.players[0].koloda.getCard(0), nextPlace(gv.attackKoloda));
				until("the computer's pause", () -> gv.game_state == GameView.MODE_COMPDEFF);
			}
			// else a computer waits before it opens the game
			pressNewGame();
		} while (gv.whosmove != 0);

		// Runs the looper for 800 ms so any turn a cancelled game had still pending would show on
		// the new deal.
		for (long end = System.currentTimeMillis() + 800; System.currentTimeMillis() < end; Thread.sleep(10))
			shadowOf(Looper.getMainLooper()).idle();
		assertEquals(GameView.MODE_PLAYERATACK, gv.game_state);
		assertEquals(0, gv.whosattack);
		assertEquals(0, gv.attackKoloda.getCount());
		for (Player p : gv.players)
			assertEquals("", p.message);
	}

	/**
	 * The menu item opens a confirming dialog, and its OK button deals the new game.
	 */
	void pressNewGame() {
		shadowOf(activity).clickMenuItem(Setting.MENU_NEW_GAME);
		((Button) ShadowDialog.getLatestDialog().findViewById(R.id.bt_dlg_ok)).performClick();
	}
}
