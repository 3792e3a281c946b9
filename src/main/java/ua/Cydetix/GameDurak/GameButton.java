/*
 * Draws a text button straight onto a canvas. The constructor loads the two background drawables
 * and takes the button size from the pressed one's intrinsic size. It also sizes the caption paint
 * so the text fills the height inside the background padding. Callers set x and y (the centre) and
 * state before each draw. draw rebuilds rect from those values, paints the background that matches
 * the state and centres the caption on it. It draws nothing while the state is STATE_INVISIBLE.
 */
package ua.Cydetix.GameDurak;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class GameButton {
	public static final int STATE_INVISIBLE = 0;
	public static final int STATE_UNPRESSED = 1;
	public static final int STATE_PRESSED = 2;
	
	int ascent;
	int descent;
	public int state = STATE_INVISIBLE;
	private Drawable backPress;
	private Drawable backUnPress;
	public int x;
	public int y;
	/**
	 * Rebuilt on every draw from x, y, width and height, so it always holds the bounds used by the
	 * last draw.
	 */
	public Rect rect = new Rect();
	private Rect paddingRect = new Rect();
	public String text;
	private Paint paint;
	public int height;
	public int width;
	private int centerY;


	public GameButton(Resources r, String caption) {
		backPress = r.getDrawable(R.drawable.button_up2);
		
		backUnPress = r.getDrawable(R.drawable.button_down2);
		backPress.getPadding(paddingRect);
		height = backPress.getIntrinsicHeight();
		width = backPress.getIntrinsicWidth();
		
		text = caption;
		Rect rectBound = new Rect();
		
		paint = new Paint();
		paint.setARGB(255, 122, 0, 0);
		paint.getTextBounds(caption, 0, text.length(), rectBound);
		// The text height is the background height minus its top and bottom padding, so the glyphs
		// fit inside the padded area.
		paint.setTextSize(height - paddingRect.top - paddingRect.bottom);
		paint.setAntiAlias(true);
		paint.setTypeface(DrawMaster.mTypeface);
		paint.setTextScaleX(1.4f + 0.6f);
      
		Rect textRect = new Rect();
		paint.getTextBounds(text, 0, text.length(), textRect);
		// Measured only after size, typeface and scale are set, so both values match the text as
		// drawn. Ascent is the positive distance above the baseline and descent the distance below
		// it.
		ascent = -textRect.top;
		descent = textRect.bottom;
	}

	public void draw(Canvas canvas) {

		rect.left = x - width / 2;
		rect.right = x + width / 2;
		rect.top = y - height / 2;
		rect.bottom = y + height / 2;

		if (state == STATE_PRESSED) {
			backPress.setBounds(rect);
			backPress.draw(canvas);
			drawText(canvas);
		}
		if (state == STATE_UNPRESSED) {
			backUnPress.setBounds(rect);
			backUnPress.draw(canvas);
			drawText(canvas);
		}

	}

	private void drawText(Canvas canvas) {
		// vertical center of the area inside the background padding
		centerY = y + paddingRect.top / 2 - paddingRect.bottom / 2;
		// The baseline is centerY - (ascent + descent) / 2 + ascent, which puts the middle of the
		// text box on centerY. For example, with ascent 20, descent 4 and centerY 100 the baseline
		// is 108, the top is 88 and the bottom is 112.
		canvas.drawText(text, x - paint.measureText(text) / 2, centerY
				- (ascent + descent) / 2 + ascent, paint);

	}
}
