/*
 * Animates one card moving between two points over COUNTS_FRAMES frames; draw renders the frame it
 * is given, and frame 0 draws nothing. When the start and end faces differ, the card narrows to
 * zero width at the middle frame and widens again, which looks like a flip. Bitmaps are read from
 * DrawMaster's static fields.
 */
package ua.Cydetix.GameDurak;

import android.graphics.Canvas;
import android.graphics.Rect;

public class CardAnimation {

	static public final int COUNTS_FRAMES=8;
	
	public int startX;
	public int startY;
	public int endX;
	public int endY;
	
	public static final int CARD_BACK=0;
	public static final int CARD_FACE=1;
	
	public int startFace;
	public int endFace;
	
	public Card card;
	
	public void draw(Canvas canvas, int noFrame) {
		if ((noFrame!=0)) {  
     		// A 100 px distance moves 12.5 per frame, so frame 8 lands at 100.
     		int mx = (int)(startX+(float)(endX-startX)/COUNTS_FRAMES*noFrame);
			int my = (int)(startY+(float)(endY-startY)/COUNTS_FRAMES*noFrame);
           
           if (startFace==endFace) {
        	   if(startFace==CARD_BACK){
            	   canvas.drawBitmap(DrawMaster.mBigCardHidden, mx, my, null);
            } else {      
            	// The face bitmap index is suit*13 + value - 2, so each suit holds 13 slots, from
            	// a two at offset 0 to an ace at 12.
            	canvas.drawBitmap(DrawMaster.mCardBitmap[card.suit * 13
       						+ (card.value - 2)],mx ,my, null);
            }	
           } else {
        	   float coef;
        	   int halff = COUNTS_FRAMES/2; 
        	   if (noFrame<halff) {
        		   // coef falls linearly to 0 at the middle frame and rises again. With halff 4:
        		   // frame 1 gives 0.75, frame 4 gives 0, frame 6 gives 0.5.
        		   coef = (float)(halff-noFrame)/halff;
        	   } else {
        		   coef = (float)(noFrame-halff)/halff;
        	   }
        	   Rect r_out = new Rect(0,0,Card.WIDTH,Card.HEIGHT);
        	   // The x position moves right by half the width that was lost, so the card stays
        	   // centred. With WIDTH 80 and coef 0.5 it shifts 20 px and is drawn 40 px wide.
        	   mx = mx+(int)(Card.WIDTH*(1-coef)/2); 
        	   Rect r_in = new Rect(mx,my,mx+(int)(Card.WIDTH*coef),my+Card.HEIGHT);
 
        	   // At exactly the middle frame neither branch is true, so the face bitmap is drawn,
        	   // at zero width.
        	   if ((startFace == CARD_BACK && noFrame<halff) || (endFace == CARD_BACK&& noFrame>halff)) 
        		   canvas.drawBitmap(DrawMaster.mBigCardHidden,r_out, r_in, null);
        	   else{
        		   canvas.drawBitmap(DrawMaster.mCardBitmap[card.suit * 13
        			       						+ (card.value - 2)],r_out, r_in, null);
        	   }
        	   
           }
        }
	}
}
