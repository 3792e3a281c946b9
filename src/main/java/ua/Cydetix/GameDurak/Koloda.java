/*
 * Holds an ordered list of cards that serves as a deck, a hand or a pile. It can be built as a
 * full deck, or parsed from a comma-separated list of card numbers that toString writes back out,
 * so load and toString round-trip. The search methods find the lowest card by value or by
 * getPower, and getMinCardBySuite(Card) also removes the card it returns. The draw methods lay out
 * the card x/y inside rect according to drawType and render through DrawMaster. The overload that
 * takes a trump card draws a stacked pile with a card count instead.
 */
package ua.Cydetix.GameDurak;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class Koloda {
	public  Rect rect = new Rect();
	/**
	 * Set only by the deck-building constructor, where it holds the generated deck size; all other
	 * methods use cards.size().
	 */
	private int count;
	private ArrayList<Card> cards;
	public static final int DRAW_LINE = 0;
	public static final int DRAW_ARC = 1;
	public static final int DRAW_MAIN = 2;

	
	private Paint main_paint;
	public int drawType = DRAW_LINE;
	public int count_card_forDraw;
	
	/**
	 * Builds value runs from minvalue up to Card.ACE for four suits, grouped by suit. value starts
	 * at minvalue - 1 so the first increment yields minvalue, and passing ACE wraps value back and
	 * advances suit. The count formula makes minvalue 2 and 6 give the 52- and 36-card decks that
	 * MainActivity maps them to.
	 */
	public Koloda(int minvalue) {
		int suit = 0;
		int value = minvalue - 1;
		count = (Card.ACE - minvalue + 1) * 4;
		cards = new ArrayList<Card>();
		for (int i = 0; i < count; i++) {
			value++;
			if (value > Card.ACE) {
				value = minvalue;
				suit++;
			}
			if (suit > 3)
				suit = 0;
			cards.add(new Card(value, suit));
		}
	}

	// преобразует строку в формат карты, разделитель - ","
	public Koloda(String str) {
		cards = new ArrayList<Card>();
		// An empty string gives an empty list. An entry that Integer.decode rejects is logged and
		// skipped while the rest are still added.
		if (str.length() != 0) {
			String[] arr = str.split(",");
			for (int i = 0; i < arr.length; i++)
				try {
					cards.add(new Card(Integer.decode(arr[i])));
				} catch (NumberFormatException e) {
					Log.e("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", e.toString());
				}

		}
	}

	public Koloda() {
		cards = new ArrayList<Card>();
	}

	/**
	 * Removes only the first card that matches both value and suit, and reports whether one was
	 * found.
	 */
	public boolean removeCard(int value, int suite) {
		for (int i = 0; i < cards.size(); i++) {
			if ((cards.get(i).value == value) && (cards.get(i).suit == suite)) {
				cards.remove(i);
				return true;
			}
		}
		return false;

	}

	public void removeCard(int no) {
		cards.remove(no);
	}

	public void sort() {
		Collections.sort(cards);
	}

	/**
	 * The card is returned but stays in the list.
	 */
	public Card getRandomCard() {
		if (cards.size() == 0)
			return null;
		Random rand = new Random();
		int no = rand.nextInt(cards.size());

		return cards.get(no);
	}

	public void addCard(Card card) {
		cards.add(card);
	}

	public int getCount() {
		return cards.size();
	}

	public void placeKoloda(Rect rect) {
		float step;
		if (cards.size() == 1) {
			Card card = cards.get(0);
			card.x = rect.left;
			card.y = rect.top;
			return;
		}
		if (cards.size() == 0)
			return;

		// When all cards fit side by side they are spaced one card width apart. Otherwise the step
		// shrinks so the last card's right edge lands on rect.right. For example, rect width 300,
		// card width 60 and 6 cards: 360 > 300, so the step is (300 - 60) / 5 = 48 and the last
		// card spans 240 to 300.
		if (cards.size() * Card.WIDTH <= rect.width())
			step = Card.WIDTH;
		else
			step = ((float) rect.width() - Card.WIDTH) / (cards.size() - 1);

		float leftPos = 0;

		for (int i = 0; i < cards.size(); i++) {
			Card card = cards.get(i);
			card.x = rect.left + leftPos;
			card.y = rect.top;
			leftPos += step;
		}
	}

	public Card findCardbyPos(float x, float y) {
		// Scans from the end because later cards are drawn on top of earlier ones, so the topmost
		// card under the point wins.
		for (int i = cards.size() - 1; i >= 0; i--)
			if (cards.get(i).isPointOnCard(x, y)) {
				return cards.get(i);
			}
		return null;

	}

	public Card getCard(int no) {
		// An index at or past the end returns null; a negative index still throws.
		return no < cards.size() ? cards.get(no) : null;
	}

	public Card getMinCardBySuite(int suite) {
		int i;
		for (i = 0; i < cards.size(); i++)
			if (cards.get(i).suit == suite)
				break;

		if (i == cards.size()) {			
			return null;
		} else {
			Card card = cards.get(i);
			for (int j = i + 1; j < cards.size(); j++)
				if ((cards.get(j).value < card.value)
						&& (cards.get(j).suit == suite))
					card = cards.get(j);			
			return card;
		}
	}

	/**
	 * Same search as getMinCardBySuite(int): it returns the lowest raw value of that suit, or null
	 * when the suit is absent.
	 */
	public Card getMinTrumpCard(int suite) {
		int i;
		for (i = 0; i < cards.size(); i++)
			if (cards.get(i).suit == suite)
				break;

		if (i == cards.size()) {			
			return null;
		} else {
			Card card = cards.get(i);
			for (int j = i + 1; j < cards.size(); j++)
				if ((cards.get(j).value < card.value)
						&& (cards.get(j).suit == suite))
					card = cards.get(j);
			
			return card;
		}
	}

	// возвращает младшую карту
	public Card getMinCard() {
		// Compares by getPower rather than value, and throws on an empty list because of get(0).
		Card card = cards.get(0);

		for (int i = 1; i < cards.size(); i++)
			if (card.getPower() > cards.get(i).getPower())
				card = cards.get(i);

		return card;
	}

	// Возвращает по val из обоих коллод.
	public int GetMinNoByValue(Koloda koloda) {
		// Returns the index in this list of the lowest-power card whose value also appears
		// anywhere in the other list, or -1 when no values match.
		int minNo = -1;
		int i, j;
		for (i = 0; i < cards.size(); i++)
			for (j = 0; j < koloda.getCount(); j++) {
				if (cards.get(i).value == koloda.getCard(j).value)
					if (minNo == -1)
						minNo = i;
					else if (cards.get(minNo).getPower() > cards.get(i)
							.getPower())
						minNo = i;

			}
		return minNo;
	}

	public Card getMinCardBySuite(Card card) {
		// Picks the lowest-power card here that moreThen the given card, removes it from this list
		// and returns it. It returns null for an empty list, a null card or when no card beats it.
		if (cards.size() == 0 || card == null)
			return null;

		int i, j;
		int mino; // Min no
		// Empty-bodied loop: it only advances i to the first card that beats the given one.
		for (i = 0; i < cards.size()
				&& !cards.get(i).moreThen(card); i++)
			;
		if (i == cards.size()) {
			return null;
		} else {
			Card min = cards.get(i);
			mino = i;
			for (j = i + 1; j < cards.size(); j++)
				if ((cards.get(j).getPower() < min.getPower())
						&& (cards.get(j).moreThen(card))) {
					min = cards.get(j);
					mino = j;
				}

			cards.remove(mino);
			return min;
		}
	}

	public void clear() {
		cards.clear();
	}

	/**
	 * Matches on value alone, so any suit with the same value counts as contained.
	 */
	public boolean contains(Card card) {
		int i;
		for (i = 0; i < cards.size(); i++)
			if (cards.get(i).value == card.value)
				break;

		if (i == cards.size())
			return false;
		else
			return true;

	}

	public String toString() {
		String s;
		if (cards.size() == 0)
			return "";
		else {
			StringBuilder str;
			// Writes each Card.number() separated by commas; this is the format the String
			// constructor and load parse.
			str = new StringBuilder("" + cards.get(0).number());
			for (int i = 1; i < cards.size(); i++)
				str.append("," + cards.get(i).number());

			s = str.toString();
		}
		return s;
	}

	public void load(String str) {
		cards.clear();

		if (str.length() != 0) {
			String[] arr = str.split(",");
			for (int i = 0; i < arr.length; i++)
				try {
					cards.add(new Card(Integer.decode(arr[i])));
				} catch (NumberFormatException e) {
					Log.e("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", e.toString());
				}
		}
	}

	public String printLog() {
		StringBuilder str;
		// Indexed by Card.suit, so suits must stay in the range 0 to 3.
		String[] suits = { "p", "k", "b", "c" };
		String s;
		if (cards.size() == 0)
			return "";
		else {
			str = new StringBuilder();
			str.append(suits[cards.get(0).suit] + cards.get(0).value);
			for (int i = 1; i < cards.size(); i++)
				str.append("," + suits[cards.get(i).suit] + cards.get(i).value);

			s = str.toString();
		}
		return s;

	}

	public void draw(Canvas canvas, boolean isactive) {
		switch (drawType) {
		case DRAW_LINE:
			drawLine(canvas, isactive);
			break;
		case DRAW_ARC:
			drawArc(canvas);
			break;
		// DRAW_MAIN currently draws nothing.
		case DRAW_MAIN:
			drawMain(canvas);
			break;

		}
	}

	private void drawLine(Canvas canvas, boolean isactived) {
		float step;
		if (cards.size() == 0)
			return;

		if (cards.size() == 1) {
			Card card = cards.get(0);
			// A card being dragged keeps its current x/y; only the others snap into their layout
			// slot.
			if (!card.isDraging) {
				card.x = rect.left;
				card.y = rect.top;
			}
			DrawMaster.drawCard(canvas, card);
			return;
		}
		if (cards.size() == 0)
			return;

		if (cards.size() * Card.WIDTH <= rect.width())
			step = Card.WIDTH;
		else
			step = ((float) rect.width() - Card.WIDTH) / (cards.size() - 1);

		float leftPos = 0;

		for (int i = 0; i < cards.size(); i++) {
			Card card = cards.get(i);
			if (!card.isDraging) {
				card.x = rect.left + leftPos;
				card.y = rect.top;
			}
			leftPos += step;
			DrawMaster.drawCard(canvas, card);
			// For an inactive hand, every card is covered with a rounded rectangle in
			// DrawMaster.inactivePaint.
			if (!isactived) {
				 canvas.drawRoundRect(new RectF(card.x, card.y, card.x +
				 Card.WIDTH, card.y + Card.HEIGHT),
				 Card.WIDTH/10,Card.WIDTH/10, DrawMaster.inactivePaint);

			}
		}
	}

	private void drawArc(Canvas canvas) {

		// Uses the larger of the real card count and count_card_forDraw, so a pile can be shown
		// bigger than the list it holds.
		DrawMaster.drawCompKoloda2(canvas,
				Math.max(cards.size(), count_card_forDraw), rect.left,
				rect.top);
	}

	private void drawMain(Canvas canvas) {

	}

	public void draw(Canvas canvas, Card trumpCard) {
		if (trumpCard != null) {
			trumpCard.x = rect.left + Card.HEIGHT / 2 - Card.WIDTH / 2 - 4;
			trumpCard.y = rect.top + Card.WIDTH - Card.HEIGHT * 2 / 3 + 1;
			DrawMaster.drawCard(canvas, trumpCard);
		}

		// отрисовываем стопку карт
		int count = Math.max(cards.size(), count_card_forDraw);
		// At most four back bitmaps are stacked, each one pixel higher than the last: with four
		// cards their tops sit at rect.top + 3, + 2, + 1 and + 0.
		if (count > 4)
			count = 4;

		if (count > 0) {
			for (int i = 0; i < count; i++)
				canvas.drawBitmap(DrawMaster.bmRubashka, rect.left, rect.top + 3
						- i, null);

			main_paint = new Paint();
			main_paint.setTypeface(DrawMaster.mTypeface);
			main_paint.setColor(Color.BLACK);
			main_paint.setAntiAlias(true);

			Rect rect_count = new Rect();
			String text = "" + Math.max(cards.size(), count_card_forDraw);

			main_paint.setTextSize(Card.WIDTH / 3 + 20);
			main_paint.getTextBounds(text, 0, text.length(), rect_count);

			// shadow of the card count
			canvas.drawText(text, rect.centerX() - rect_count.width() / 2 + 1,
					rect.top - count + Card.WIDTH / 2 + rect_count.height() / 2 + 2,
					main_paint);

			// The count is drawn first in black, shifted 1 px right and 2 px down, as a shadow,
			// then in white on top. Both use rect.top - count, so the number rises with the stack
			// height.
			main_paint.setARGB(255, 255, 255, 255);
			canvas.drawText(text, rect.centerX() - rect_count.width() / 2,
					rect.top - count + Card.WIDTH / 2 + rect_count.height() / 2,
					main_paint);

		} else if (trumpCard == null) {
			// With no cards left and no trump card given, the trump suit icon is shown in the
			// pile's place.
			canvas.drawBitmap(DrawMaster.bmpTrump[Card.TRUMP],
					rect.centerX() - DrawMaster.bmpTrump[Card.TRUMP].getWidth()
							/ 2, rect.top + Card.WIDTH / 2, null);
		}

	}

	public void removeCard(Card card) {
		// A null card is ignored. Only the first card matching value and suit is removed, and
		// nothing is returned.
		if (card == null)
			return;

		for (int i = 0; i < cards.size(); i++)
			if ((cards.get(i).value == card.value)
					&& (cards.get(i).suit == card.suit)) {
				cards.remove(i);
				return;
			}
	}

	/**
	 * Where the next card added should go. In line layout it is one card width right of the last
	 * card's current x, which may be closer than its slot when cards overlap; every other mode
	 * uses the rect origin.
	 */
	public Point nextCardPlace() {
		switch (drawType) {
		case DRAW_LINE:
			if (cards.size() == 0)
				return new Point(rect.left, rect.top);
			else
				return new Point((int) cards.get(cards.size() - 1).x + Card.WIDTH, rect.top);

		case DRAW_ARC:
			return new Point(rect.left, rect.top);

		case DRAW_MAIN:
			return new Point(rect.left, rect.top);

		default:
			return new Point(rect.left, rect.top);

		}

	}
}
