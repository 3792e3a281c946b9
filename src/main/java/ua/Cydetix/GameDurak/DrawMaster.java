package ua.Cydetix.GameDurak;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * The art of the game table at the current card size: card faces and backs, suit marks, arrows,
 * message clouds and the table itself, and where the table lies on the screen.
 */
public class DrawMaster {
	public static Typeface mTypeface;
	// 13 a suit, from value 2: suit*13+value-2
	public static Bitmap[] mCardBitmap = new Bitmap[52];
	public static Bitmap mBigCardHidden;
	public static Bitmap bmRubashka;
	public static Bitmap[] bmpTrump = new Bitmap[4];
	public static Bitmap arrowDown;
	public static Bitmap arrowTo;
	public static Bitmap bmMessageCloud;
	public static Bitmap bmMessageCloudLand;
	public static Rect tableRect = new Rect();
	public static Paint painttextBlack = new Paint();
	public static Paint inactivePaint = new Paint();
	public static boolean portrait = true;

	private static Resources res;
	private static Bitmap bmTable;
	private static Paint bitmapPaint = new Paint();

	private static final int[] SUIT_COLOR = { Color.BLACK, Color.rgb(0, 120, 0),
			Color.rgb(20, 60, 220), Color.rgb(210, 0, 0) };
	private static final int[] SUIT_ART = { R.drawable.suit_pika, R.drawable.suit_trefa,
			R.drawable.suit_buba, R.drawable.suit_shirva };
	private static final String[] VALUE_TEXT = { "2", "3", "4", "5", "6", "7", "8", "9", "10",
			"J", "Q", "K", "A" };

	public static void init(Context context, int w, int h) {
		res = context.getResources();
		mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/favorit.ttf");
		onSizeChange(w, h);
	}

	/**
	 * Sizes the cards so that GameView's places fit the screen and lays tableRect. Portrait, from
	 * the top: the opponents at y Card.WIDTH, 1.1 card high; the table with the deck at its top
	 * left and the piles along its bottom, which is the bottom of tryDownCard's drop band; the
	 * status line; the hand. Landscape: the opponents in a column on the right, the table to their
	 * left with the deck at its right end, the hand along the bottom.
	 */
	public static void onSizeChange(int w, int h) {
		portrait = h > w;
		int cw;
		// Portrait: six cards across; down the screen the opponents, the deck, the piles, the
		// status line and the hand take 7.89 card widths and 22 px. Landscape: the piles and the
		// opponents' column take 8 widths across; the piles, the deck and the hand 4.28 heights.
		if (portrait)
			cw = Math.min(w / 6, (h - 22) * 100 / 789);
		else
			cw = Math.min((w - 8) / 8, (h - 5) * 100 / 621);
		int ch = cw * 116 / 80;
		Card.setSize(cw, ch);

		if (portrait) {
			int bottom = h - ch * 13 / 10 - 5;
			// under the opponents and their clouds, but the deck must end above the attack pile
			int top = Math.min(cw + ch * 16 / 10 + 4, bottom - ch * 13 / 10 - 12 - (cw * 104 / 100 + ch / 3 + 1));
			tableRect = new Rect(0, top, w, bottom);
		} else {
			// the piles lie above the deck: see GameView.placeKolodas
			int y = Math.max(h - ch * 14 / 10 - cw, cw + ch * 3 / 2 + 5);
			tableRect = new Rect(0, Math.max(0, y - ch * 3 / 2 - 13), w - cw * 2 - 8, h - 2);
		}
		makeBitmaps();
	}

	public static void onChangeQuality() {
		makeBitmaps();
	}

	/**
	 * Low quality scales and draws without filtering and anti-aliasing.
	 */
	private static void makeBitmaps() {
		boolean hq = !Setting.low_quality;
		int cw = Card.WIDTH;
		int ch = Card.HEIGHT;
		bitmapPaint.setFilterBitmap(hq);
		bitmapPaint.setAntiAlias(hq);

		Paint border = new Paint();
		border.setStyle(Paint.Style.STROKE);
		border.setColor(Color.DKGRAY);
		border.setAntiAlias(hq);
		RectF cardRect = new RectF(0.5f, 0.5f, cw - 0.5f, ch - 0.5f);

		mBigCardHidden = load(R.drawable.card_back, cw, ch);
		new Canvas(mBigCardHidden).drawRoundRect(cardRect, cw / 10, cw / 10, border);
		Matrix m = new Matrix();
		m.postRotate(90);
		bmRubashka = Bitmap.createBitmap(mBigCardHidden, 0, 0, cw, ch, m, hq);

		for (int s = 0; s < 4; s++)
			bmpTrump[s] = load(SUIT_ART[s], cw * 3 / 5, cw * 3 / 5);

		Paint text = new Paint();
		text.setAntiAlias(hq);
		text.setTypeface(mTypeface);
		text.setTextSize(ch / 4);
		int mark = cw / 5;
		int bigMark = cw * 2 / 5;
		for (int s = 0; s < 4; s++) {
			text.setColor(SUIT_COLOR[s]);
			Bitmap small = load(SUIT_ART[s], mark, mark);
			Bitmap big = load(SUIT_ART[s], bigMark, bigMark);
			for (int v = 0; v < 13; v++) {
				Bitmap face = load(R.drawable.card_face, cw, ch);
				Canvas c = new Canvas(face);
				c.drawRoundRect(cardRect, cw / 10, cw / 10, border);
				c.drawBitmap(big, (cw - bigMark) / 2, (ch - bigMark) / 2, null);
				// the index, the value with the suit mark beside it, at the top left and turned
				// over at the bottom right: its quarter of the card shows the trump's value and
				// suit from under the deck
				float markX = cw / 12 + text.measureText(VALUE_TEXT[v]) + cw / 40;
				for (int turn = 0; turn < 2; turn++) {
					c.drawText(VALUE_TEXT[v], cw / 12, ch / 4, text);
					c.drawBitmap(small, markX, ch / 4 - mark, null);
					c.rotate(180, cw / 2f, ch / 2f);
				}
				mCardBitmap[s * 13 + v] = face;
			}
		}

		arrowDown = load(R.drawable.arrow_down, ch * 3 / 10, ch * 3 / 10);
		arrowTo = load(R.drawable.arrow_to, cw * 2 / 5, cw * 2 / 5);
		bmMessageCloud = load(R.drawable.message_cloud, cw * 155 / 100, ch / 2);
		bmMessageCloudLand = load(R.drawable.message_cloud_land, cw * 155 / 100, ch / 2);
		bmTable = load(R.drawable.game_table, Math.max(1, tableRect.width()), Math.max(1, tableRect.height()));

		painttextBlack.setTypeface(mTypeface);
		painttextBlack.setTextSize(ch / 6 + 2);
		painttextBlack.setAntiAlias(hq);

		inactivePaint.setARGB(110, 0, 0, 0);
		inactivePaint.setAntiAlias(hq);
	}

	// A mutable copy of a drawable scaled to w x h.
	private static Bitmap load(int id, int w, int h) {
		Bitmap src = BitmapFactory.decodeResource(res, id);
		return Bitmap.createScaledBitmap(src, w, h, !Setting.low_quality).copy(Bitmap.Config.ARGB_8888, true);
	}

	public static void draw(Canvas canvas) {
		if (Setting.draw_game_table)
			canvas.drawBitmap(bmTable, tableRect.left, tableRect.top, bitmapPaint);
	}

	public static void drawCard(Canvas canvas, Card card) {
		if (card == null)
			return;
		canvas.drawBitmap(mCardBitmap[card.suit * 13 + card.value - 2], card.x, card.y, null);
	}

	/**
	 * An opponent's cards face down, fanned in a box Card.WIDTH*1.55 by Card.HEIGHT*1.1 at x, y,
	 * leaving the box's bottom for the name.
	 */
	public static void drawCompKoloda2(Canvas canvas, int count, int x, int y) {
		int bw = (int) (Card.WIDTH * 1.55);
		int cw = Card.WIDTH * 4 / 5;
		int ch = Card.HEIGHT * 4 / 5;
		Rect dst = new Rect(x + bw / 2 - cw / 2, y + 2, x + bw / 2 + cw / 2, y + 2 + ch);
		for (int i = 0; i < count; i++) {
			canvas.save();
			if (count > 1)
				canvas.rotate(-20 + 40f * i / (count - 1), x + bw / 2, y + 2 + ch);
			canvas.drawBitmap(mBigCardHidden, null, dst, bitmapPaint);
			canvas.restore();
		}
	}

	/**
	 * Background 1: the tile_fon_1 tile repeated.
	 */
	public static Drawable getBackgroud() {
		BitmapDrawable d = new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.tile_fon_1));
		d.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		return d;
	}
}
