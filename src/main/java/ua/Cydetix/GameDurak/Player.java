/*
 * Holds one participant's state (name, kind, seat position, finishing place, hand kept in a
 * Koloda, and a speech message) and paints it onto a Canvas. The constructor creates the hand,
 * sets its draw style and builds a white anti-aliased name Paint. draw renders the hand first and
 * then adds extras chosen by the hand's drawType. drawMassage fits the message text into a cloud
 * bitmap using one static Paint that all players share.
 */
package ua.Cydetix.GameDurak;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class Player implements Comparable<Player>
{
	public static final int TYPE_HUMAN = 0;
	public static final int TYPE_BOT = 1;
	public static final int TYPE_BT_SERVER = 2;
	public static final int TYPE_BT_CLIENT = 3;
	
	public String name;
	public int type;
	public int pos;
	public int place;
	public int cards;
	public String btAdrress;
	public int points;
	public Koloda koloda;
	public String message;	
	/**
	 * Read only in the DRAW_LINE branch of draw, where it gates the down arrow for a defending
	 * player.
	 */
	public boolean isPlayer = false;

	private Paint namePaint;
	/**
	 * Static and shared by every Player; drawMassage resets its colour, typeface and size on each
	 * call, so one player's scaled size never carries over to the next.
	 */
	public static Paint msgPaint = new Paint();
	
	public Player(String iname, int itype, int draw_type)
	{
		koloda = new Koloda();
	    name = iname;
		type = itype;
		message = "";
		place = 0;
			
		koloda.drawType = draw_type;
		
		namePaint = new Paint();					
		namePaint.setARGB(255, 255, 255, 255);
		// Integer division happens first: with Card.WIDTH 80 the size is 80/4 + 5 = 25.
		namePaint.setTextSize(Card.WIDTH / 4 + 5);
		namePaint.setAntiAlias(true);
		namePaint.setTypeface(DrawMaster.mTypeface);
	}

	@Override
	public int compareTo(Player other)
	{
		// Positive when other has the higher pos, so a player with pos 3 sorts ahead of one with
		// pos 1.
		return other.pos - this.pos;		
	}
	
	public int getCardsCount()
	{
		// Reports the larger of the two counts the hand keeps, so whichever is ahead decides the
		// number shown.
		return Math.max(koloda.count_card_forDraw, koloda.getCount());
	}
	
	public void draw(Canvas canvas, boolean isDeff, boolean isActive)
	{
		// Built anew on each draw call; its stroke width is a sixteenth of the card width, used
		// for the defender frame.
		Paint blue = new Paint();
		blue.setARGB(255, 39, 102, 21);
		blue.setStrokeWidth(Card.WIDTH / 16);
		blue.setStyle(Paint.Style.STROKE);
		
		// The hand goes down first so the name, frame, arrow and cloud are painted over it.
		koloda.draw(canvas, isActive);
		// DRAW_ARC shows the name, the defender frame and the message cloud. DRAW_LINE shows only
		// the down arrow, and only when isPlayer is set and this player defends.
		if( koloda.drawType==Koloda.DRAW_ARC )
		{
			canvas.drawText(name, koloda.rect.centerX() - namePaint.measureText(name)/2, koloda.rect.bottom - 5, namePaint);
			
			if( isDeff )
			{
				canvas.drawRoundRect(new RectF(koloda.rect), 3, 3, blue);
				// Centres the arrow bitmap on the left edge of the hand's rectangle, vertically in
				// its middle.
				canvas.drawBitmap(DrawMaster.arrowTo, koloda.rect.left-DrawMaster.arrowTo.getWidth()/2, koloda.rect.centerY()-DrawMaster.arrowTo.getHeight()/2, null);
			}				
			if( message.length() > 0 ){
				drawMassage(canvas);
			}
		}else if( koloda.drawType == Koloda.DRAW_LINE ){
			if( isDeff && isPlayer )
			{
				if( DrawMaster.portrait )
					canvas.drawBitmap(DrawMaster.arrowDown, 10, koloda.rect.top - DrawMaster.arrowDown.getHeight(), null);
				else
					canvas.drawBitmap(DrawMaster.arrowDown, 10, koloda.rect.top - DrawMaster.arrowDown.getHeight(), null);
			}
		}
	}
	
	private void drawMassage(Canvas canvas)
	{
		// Guards against an empty message, which would make the measured width zero and the scale
		// factor below divide by it.
		if (message == null || (message.length() == 0))
			return;

		msgPaint.setARGB(255, 0, 0, 0);		
        msgPaint.setAntiAlias(true);
        msgPaint.setTypeface(DrawMaster.mTypeface);
        // The text is first measured at a base size and then scaled so it spans half the cloud's
        // width. With base 40, a measured width of 200 and a 300-pixel cloud, the target is 150
        // and the size becomes 150/200 * 40 = 30.
        float textSize = Card.HEIGHT / 8 + 15;
        msgPaint.setTextSize(textSize);
        float width = msgPaint.measureText(message);
        float wnt_size = DrawMaster.bmMessageCloud.getWidth() / 2;
        msgPaint.setTextSize((wnt_size / width) * textSize);
        
        float y_offset;
        // Sets the height of the text's centre line inside the cloud as a fraction of
        // bmMessageCloud's height (63/98 in portrait, 35/98 otherwise); both cases scale by that
        // bitmap's height.
        if( DrawMaster.portrait )
        	y_offset = 63f * DrawMaster.bmMessageCloud.getHeight() / 98f;
        else
        	y_offset = 35f * DrawMaster.bmMessageCloud.getHeight() / 98f; 
        
        Rect minsize = new Rect();
        msgPaint.getTextBounds(message, 0, message.length(),minsize);
        // getTextBounds gives top as a negative distance above the baseline. The baseline is
        // placed at centre - (ascent+descent)/2 + ascent, which centres the glyphs on y_offset.
        // With top -20 and bottom 6 that is centre - 13 + 20 = centre + 7.
        int y_offs=-minsize.top;
        int y_offs2=minsize.bottom;
        
        if( DrawMaster.portrait )
        {
            // In portrait the cloud hangs below the hand; otherwise the landscape cloud starts at
            // the hand's top edge.
            canvas.drawBitmap(DrawMaster.bmMessageCloud, koloda.rect.centerX() - DrawMaster.bmMessageCloud.getWidth()/2, koloda.rect.bottom, null);
        	canvas.drawText(message, koloda.rect.centerX() - msgPaint.measureText(message)/2, koloda.rect.bottom + y_offset - (y_offs+y_offs2)/2 + y_offs, msgPaint);        	
        }else{
            canvas.drawBitmap(DrawMaster.bmMessageCloudLand, koloda.rect.centerX() - DrawMaster.bmMessageCloudLand.getWidth()/2, koloda.rect.top, null);
        	canvas.drawText(message, koloda.rect.centerX() - msgPaint.measureText(message)/2, koloda.rect.top + y_offset - (y_offs+y_offs2)/2 + y_offs, msgPaint);        	
        }
	}
	
}
