package ua.Cydetix.GameDurak;

import android.graphics.Canvas;

import java.util.ArrayList;

/**
 * The one running move: its cards, the pile they go to and the mode that follows it.
 */
public class ILikeToMovit {
	public static ArrayList<CardAnimation> cards = new ArrayList<CardAnimation>();
	public static Koloda toKoloda;
	public static int next_mode;
	public static int noFrame = 0;
	public static boolean isMoving = false;

	public static void draw(Canvas canvas) {
		for (int i = 0; i < cards.size(); i++)
			cards.get(i).draw(canvas, noFrame);
	}

	/**
	 * Puts the moved cards into toKoloda and empties the list.
	 */
	public static void finishMove() {
		for (int i = 0; i < cards.size(); i++)
			toKoloda.addCard(cards.get(i).card);
		cards.clear();
	}
}
