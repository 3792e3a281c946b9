/*
 * Runs a turn-based card game on a custom Android view: it keeps the main pile, the trump card,
 * each seat's hand and two table piles (attack cards, and the cards that cover them), draws them,
 * and moves turns along through the integer game_state. update() is the dispatcher; it picks a
 * handler by game_state, and that handler either waits for touch input, starts a card animation
 * (CardTimer) or starts a short pause (SleepMove), whose onPostExecute brings control back to
 * update() on the UI thread. One set of fields serves three roles: a local game against bots, a
 * Bluetooth host, and a Bluetooth client. The host sends its state with getGameState, and the
 * client rebuilds that state in onRecieveGameState. Touches on the local hand and on the Pass and
 * Take buttons feed moves into the same loop.
 */
package ua.Cydetix.GameDurak;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Random;

public class GameView extends View{
	
	
    /**
     * Values of game_state. COMP* modes are played by bots on this device, PLAYER* modes wait for
     * the local human's touches, and BT_* modes wait for a remote client. NEXTMOVEPAUSE closes a
     * round by discarding or taking the table. REDIRECT is set as an animation's next mode and is
     * resolved in CardTimer.onPostExecute. GAMEOVER is returned by nextMove.
     */
    public static final int MODE_NOTHING =-1,
    						MODE_FIRSTMOVEANIM=0,
	 	                    MODE_COMPATACK=1,
	 	                    MODE_COMPDEFF=2,
	                     	MODE_PLAYERATACK=3,
	            			MODE_PLAYERDEFF=4,
	           				MODE_BT_ATACK=5,
	           				MODE_BT_DEFF=6,
	           				MODE_NEXTMOVEPAUSE=7,
	           				MODE_GAMEOVER=8,
	           				MODE_REDIRECT=9,
	           				MODE_CARD_ANIMATION=10;
 
    
    /**
     * Values of game_type. ANDROID is a local game against bots, BT_SERVER hosts and runs the
     * rules for remote seats, and BT_CLIENT only mirrors the state the host sends.
     */
    public static final  int GAME_TYPE_ANDROID=0,
    					GAME_TYPE_BT_SERVER=1,
    					GAME_TYPE_BT_CLIENT=2;
    					
    
    
	
	/**
	 * count_playes is the seat count that increment() wraps on, so it has to equal players.length
	 * for seat walks to stay inside the array.
	 */
	public  int count_playes=0,
				game_type=-1;	
				
	/**
	 * Holds one of the MODE_* values; it stays -1 (MODE_NOTHING) until a game starts.
	 */
	public  int	game_state=-1;		
		
	int screenWidth=0;
	int screenHeight=0;
	boolean isPortraite=true;
    
    
    /**
     * Lowest card value put into the main pile; the host's newGame sets 6 for a 36-card game and 2
     * for any other count.
     */
    public int minValue=6;
    
    
    
	/**
	 * The running move animation, kept so that stopOldGame can cancel it.
	 */
	CardTimer task;

    public int whosmove;   //номер игрока, который ходит(берет карты)
	public int whosattack; //номер игрока, который сейчас атакует
	public int whosdeff;   //номер игрока, который отбивается (или подкидывает)
	public Player[] players;
	/**
	 * Card the local human is dragging, or null. onDraw paints it last so that it lies above
	 * everything else.
	 */
	public Card moveCard;
	/**
	 * The face-up trump card. takeCardsFromMain deals it last and then sets this to null, and
	 * testleavePlayers and calcPositions treat null the same as an empty main pile.
	 */
	public Card trumpCard;
	Koloda mainKoloda;  
	/**
	 * Attack cards in the order they were played. deffendKoloda covers them index by index, so
	 * deffendKoloda.getCount() is also the index of the first uncovered attack card.
	 */
	Koloda attackKoloda;
	Koloda deffendKoloda;
	
	
    /**
     * passes counts attackers who declined in the current round; it is checked against
     * count_playes-2 and reset to 0 by nextMove. deffPlayerTake marks a defender who chose to
     * take, after which attackers may still add cards up to the limit. firstdefence limits the
     * table to first_turn_cards until the first discard.
     */
    public int passes=0;
    public boolean deffPlayerTake=false,
    				playerpass=false,
    				gameover=false,
    				firstdefence=true,
    				can_redirect,
    				is_pika;
	/**
	 * noCompRedirect is reset to -1 at the start of every update() and is sent to clients as part
	 * of the game state.
	 */
	public int first_turn_cards,
                noCompRedirect=-1;   //проверка, защищался ли компьютер от перевода
	
    
	
    
    
    
    
    /**
     * The context must be an Activity, because it is cast to read the display size. DrawMaster is
     * set up from that size before the view is laid out, and players is sized from
     * Setting.count_players until a newGame call replaces the array.
     */
    public GameView(Context context,AttributeSet attrs) {
        super(context, attrs);
        
        Display display=((Activity)context).getWindowManager().getDefaultDisplay();
        
        DrawMaster.init(context,display.getWidth(),display.getHeight());
        players=new Player[Setting.count_players];
        passButton=new GameButton(getResources(),getResources().getString(R.string.pass));
        takeButton=new GameButton(getResources(),getResources().getString(R.string.take));
        res=getResources();
	}
	
    /**
     * Paint order sets the stacking: table, main pile, hands, buttons, table piles, status text,
     * slot outline, then the card in flight and the dragged card on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);    	
        
		if (Setting.draw_game_table){
			DrawMaster.draw(canvas);
		}
		if (mainKoloda!=null){
			mainKoloda.draw(canvas,trumpCard);
		}

		
		// Starting at player_no and stepping with increment visits each seat once and draws the
		// local seat first; null seats are skipped.
		int no=player_no;
		for(int u=0;u<players.length;u++){
			if (players[no]!=null)
				players[no].draw(canvas,whosdeff==no,isActive(no));
			no=increment(no);
		}

		
		drawButtons(canvas);

		
		if(attackKoloda!=null){
			attackKoloda.draw(canvas,true);
		}
		if(deffendKoloda!=null){
			deffendKoloda.draw(canvas,true);
		}	

		drawStatusString(canvas);
		
		drawPlaceHolder(canvas);


		
		// While an animation runs, the moving card is drawn by ILikeToMovit at the frame that
		// CardTimer last published.
		if (ILikeToMovit.isMoving){
			ILikeToMovit.draw(canvas);
		}

		DrawMaster.drawCard(canvas,moveCard);

     }
	
    /**
     * Вывод кнопок Пас и Взять
     * @param canvas
     */
	private void drawButtons(Canvas canvas) {
		// Pass is offered only after at least one attack card is on the table.
		if ((game_type==GAME_TYPE_ANDROID) || (game_type==GAME_TYPE_BT_SERVER)){
			// Outside the local human's attack or defence turn both buttons are hidden, which also
			// clears any pressed state.
			if ((game_state!=MODE_PLAYERATACK) && (game_state!=MODE_PLAYERDEFF)){
				passButton.state=GameButton.STATE_INVISIBLE;
				takeButton.state=GameButton.STATE_INVISIBLE;
			}
			
			// A button is switched to unpressed only from invisible, so a pressed button keeps its
			// state across redraws until the touch handler releases it.
			if ((game_state==MODE_PLAYERATACK) && (attackKoloda.getCount()>0) && (passButton.state==GameButton.STATE_INVISIBLE) ){
				passButton.state=GameButton.STATE_UNPRESSED;
			}
			
			passButton.draw(canvas);
			
			// Take is offered to the local defender until it has chosen to take.
			if ((game_state==MODE_PLAYERDEFF) && (!deffPlayerTake) && (takeButton.state==GameButton.STATE_INVISIBLE)){
				takeButton.state=GameButton.STATE_UNPRESSED;
			}
			takeButton.draw(canvas);
		}
		// On a client the buttons follow isActive, which onRecieveGameState sets when the server's
		// state makes this seat the one to act.
		if ((game_type==GAME_TYPE_BT_CLIENT) ){
			
			if (!isActive){
				passButton.state=GameButton.STATE_INVISIBLE;
				takeButton.state=GameButton.STATE_INVISIBLE;
			}
			
			if ((game_state==MODE_BT_ATACK) && (isActive)&& (attackKoloda.getCount()>0) && (passButton.state==GameButton.STATE_INVISIBLE) ){
				passButton.state=GameButton.STATE_UNPRESSED;
			}
			
			passButton.draw(canvas);
			
			if (((game_state==MODE_BT_DEFF)) && (isActive) && (!deffPlayerTake) && (takeButton.state==GameButton.STATE_INVISIBLE)){
				takeButton.state=GameButton.STATE_UNPRESSED;
			}
			takeButton.draw(canvas);
		}
	}

	

	/**
	 * The status is drawn twice, first in black 1 px left of and 2 px below the white copy, which
	 * gives the text a shadow. The shared paint is left white afterwards.
	 */
	private void drawStatusString(Canvas canvas) {
		if (players[player_no]!=null){
			DrawMaster.painttextBlack.setColor(Color.BLACK);		
			canvas.drawText(getStatus(), (DrawMaster.arrowDown.getWidth()+14), (players[player_no].koloda.rect.top-2), DrawMaster.painttextBlack);
			DrawMaster.painttextBlack.setColor(Color.WHITE);
			canvas.drawText(getStatus(), (DrawMaster.arrowDown.getWidth()+15), (players[player_no].koloda.rect.top-4), DrawMaster.painttextBlack);
		}
	}

	
	/**
	 * Tells whether seat u gets the "acting" highlight. In local and host games, in attack modes
	 * it is the attacker and in defence modes the defender; in any other mode no seat is
	 * highlighted.
	 */
	private boolean isActive(int u) {
		boolean result=false;
		switch (game_type) {
		case GAME_TYPE_ANDROID:
			switch (game_state) {
			case MODE_COMPATACK:
				if (u==whosattack)
					result=true;
				break;
			case MODE_COMPDEFF:
				if (u==whosdeff)
					result=true;
				break;
			case MODE_PLAYERATACK:
				if (u==whosattack)
					result=true;
				break;
			case MODE_PLAYERDEFF:
				if (u==whosdeff)
					result=true;
				break;
			case MODE_BT_ATACK:
				if (u==whosattack)
					result=true;
				break;
			case MODE_BT_DEFF:
				if (u==whosdeff)
					result=true;
				break;
			}
			break;
		case GAME_TYPE_BT_SERVER:
			switch (game_state) {
			case MODE_COMPATACK:
				if (u==whosattack)
					result=true;
				break;
			case MODE_COMPDEFF:
				if (u==whosdeff)
					result=true;
				break;
			case MODE_PLAYERATACK:
				if (u==whosattack)
					result=true;
				break;
			case MODE_PLAYERDEFF:
				if (u==whosdeff)
					result=true;
				break;
			case MODE_BT_ATACK:
				if (u==whosattack)
					result=true;
				break;
			case MODE_BT_DEFF:
				if (u==whosdeff)
					result=true;
				break;
			}
			break;
		case GAME_TYPE_BT_CLIENT:
			result=isActive;
			break;
		default:
			break;
		}
		return result;
	}
  

	private Rect plHolder;
	private Rect btRect;
	
	
    
    /**
     * Stores the new size and orientation. On a real change, DrawMaster is resized first because
     * createScene and the placement methods read DrawMaster.tableRect. placeMainKoloda runs before
     * placeKolodas because the landscape layout in placeKolodas reads mainKoloda.rect.top.
     */
    @Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		screenHeight=h;
		screenWidth=w;
		isPortraite=(h>w);
        if ((w!=oldw)||(h!=oldh)){
        	DrawMaster.onSizeChange(w, h);
        	fireActivityOnRotate();
        	createScene();
            placeMainKoloda();
            placeKolodas();	
    		this.invalidate();
        }
	}


    /**
     * The context is cast to the activity that matches game_type. A failed cast or an exception
     * from onRotate is logged and not rethrown; with game_type -1 neither branch runs.
     */
    private void fireActivityOnRotate(){
    	if (game_type==GAME_TYPE_ANDROID) 
	    	try{
	    		((WAndroidActivity) getContext()).onRotate();
	    	}
	    	catch(Exception e){
	    		Log.e("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd ", e.toString());
	    	}
    	if ((game_type==GAME_TYPE_BT_CLIENT) || (game_type==GAME_TYPE_BT_SERVER)) 
	    	try{
	    		((WBlueToothActivity) getContext()).onRotate();
	    	}
	    	catch(Exception e){
	    		Log.e("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd ", e.toString());
	    	}

    }


    
    /**
     * Настройка расположения кнопок Пас и Взять
     */
	private void createScene() {
		// Pass and Take share one spot, since drawButtons reveals Pass in attack modes and Take in
		// defence modes. In portrait the spot is two card heights above the table bottom at two
		// thirds of the width; in landscape it is at half the table width and 5/3 card heights
		// above the screen bottom.
		int y=0;
		int x=0;

    	if (isPortraite){
    		y=DrawMaster.tableRect.bottom-Card.HEIGHT*2;
    		x=screenWidth*2/3;
    	}
    	else{
    		x=DrawMaster.tableRect.width()/2;
    		y=screenHeight-Card.HEIGHT*5/3;
    	}
		takeButton.x=x;
		takeButton.y=y;
		passButton.x=x;
		passButton.y=y;
		this.invalidate();
		
		if (game_state==MODE_NOTHING)
			return;
	}
	
	
	/**
	 * Seat that takes over defence after a bot's redirect. tryRedirect sets it and
	 * CardTimer.onPostExecute reads it once the redirect animation ends.
	 */
	private int nextdeff_after_redirect;
	
	
	
	
	

	
	/**
     * Обрабатываем старт новой игры
     * @param iGameType - тип игры
     * @param iCountPlayers - общее число игроков
     * @param firstTurnCards - сколько карт должен отбить игрок в первый раз
     * @param redirect - разрешён ли перевод
     * @param pika - PikaImba
     * @param minValue - минимальное значение карты
     */	
	public void newGame(int iGameType,int iCountPlayers,int firstTurnCards,boolean redirect,boolean pika,int minValue) {
		
		// Cancelling the previous game's timers first keeps a late onPostExecute from calling
		// update() on the new game's state.
		stopOldGame();
		
		game_type=iGameType;
		count_playes=iCountPlayers;
		first_turn_cards=firstTurnCards;
		this.minValue=minValue;
		// The players array is rebuilt at the requested size, so every seat index used afterwards
		// is below count_playes.
		players=new Player[count_playes];
		attackKoloda =new Koloda();
		attackKoloda.drawType=Koloda.DRAW_LINE;
		deffendKoloda =new Koloda();
		deffendKoloda.drawType=Koloda.DRAW_LINE;
		Card.isPikaImba=pika;
		firstdefence=true;
		
		can_redirect=redirect;
		is_pika=pika;

		switch (iGameType) {
		case GAME_TYPE_ANDROID:
			player_no=0;
			
			mainKoloda=new Koloda(minValue);
			mainKoloda.drawType=Koloda.DRAW_MAIN;
			
			// The trump is drawn at random from the full main pile rather than taken from its top.
			trumpCard=mainKoloda.getRandomCard();
			// Under the pika rule spades may not be trump, so the pick repeats until it
			// gives another suit.
			if ( (is_pika) && (trumpCard.suit == Card.PIKA) )
				while (trumpCard.suit == Card.PIKA)
					trumpCard=mainKoloda.getRandomCard();			
			// Taking the trump out of the main pile keeps it from being dealt at random;
			// takeCardsFromMain hands it out only once the pile is empty.
			mainKoloda.removeCard(trumpCard);
			// Card.TRUMP is static, so every Card comparison made afterwards uses this suit.
			Card.TRUMP=trumpCard.suit;
			
			
			// The local human sits at seat 0 and gets a face-up line of cards; seats 1 to
			// count_playes-1 are bots with random, distinct names and face-down arcs.
			players[player_no]=new Player(getResources().getString(R.string.player_name),Player.TYPE_HUMAN,Koloda.DRAW_LINE);
			players[player_no].isPlayer=true;
			takeCardsFromMain(players[player_no].koloda);
			for(int i=1;i<count_playes;i++){
				players[i]=new Player(getRandomBotName(i),Player.TYPE_BOT,Koloda.DRAW_ARC);
				takeCardsFromMain(players[i].koloda);
			}
			game_state=MODE_FIRSTMOVEANIM;
			players[player_no].koloda.sort();
			placePlayerKoloda(players[player_no].koloda);
				
			// The holder of the lowest trump attacks first, and the next seat clockwise defends.
			whosmove=whosFirstMove();
			whosattack=whosmove;
			whosdeff=increment(whosmove);
			deffPlayerTake=false;
			break;
		// The host starts through the other newGame overload and clients through prepareClient, so
		// these cases do nothing here.
		case GAME_TYPE_BT_SERVER:
			break;
		case GAME_TYPE_BT_CLIENT:
			break;
		default:
			break;
		}
		     
   
		// Piles are placed for the current size, and then update() runs the first step of the
		// state machine.
		placeMainKoloda();
		placeKolodas();
		invalidate();
		update();		
		
	}

	/**
	 * A cancelled AsyncTask does not run onPostExecute, so neither an animation nor a pause from
	 * the previous game can act on the new one. The moving card that the animation would have put
	 * down is no longer drawn.
	 */
	private void stopOldGame() {
		if (task!=null)
			task.cancel(true);
		if (sleep!=null)
			sleep.cancel(true);
		ILikeToMovit.isMoving=false;
	}

	Resources res;
	/**
	 * Draws random names from R.array.heroesName until one is not held by a seat that is already
	 * filled. The loop ends only if the array still has a name that no filled seat uses.
	 */
	public String getRandomBotName(int i) {
		String[] names;
		
		names=res.getStringArray(R.array.heroesName);
	      
		
		
		Random r=new Random();
		String result;	
		
		do{				
			result=names[r.nextInt(names.length)];	
		}
		while(isNameExists(result));
		
		
		
		return result;
	}

	/**
	 * Null seats are skipped; the comparison is exact and case-sensitive.
	 */
	private boolean isNameExists(String name) {
		boolean exists=false;
		for(int i=0;i<players.length;i++){
			if (players[i]!=null)
				if (players[i].name.equals(name)){
					exists=true;
					break;
				}
		}
		return exists;
	}

	  
	  
	  
    /**
     * Расставляем прямоугольники колод после захвата
     */
	public void placeKolodas() {
		// Both table piles must exist; before the first game nothing is placed. Opponent hand
		// boxes are 1.55 card widths by 1.1 card heights, with 7 px more height when Card.WIDTH is
		// 35.
		if ((attackKoloda!=null) && (deffendKoloda!=null)){
			
			int cw=(int)(Card.WIDTH*1.55);
			int ch=(int)(Card.HEIGHT*1.1);
			if (Card.WIDTH==35)
				ch=ch+7;
			

			
			// In portrait the defence row sits 0.3 card height plus 4 px below the attack row, so
			// covering cards overlap the attack cards they beat.
			if (isPortraite){
				//расшолагаем рабочую колоду
				attackKoloda.rect=
						new Rect(0,
								 (DrawMaster.tableRect.bottom-(int)(Card.HEIGHT*1.3)-7),
								  Card.WIDTH*6,
								 (DrawMaster.tableRect.bottom-(int)(Card.HEIGHT*0.3)-7));
				//расшолагаем колоду защиты
				deffendKoloda.rect=
						new Rect(0,
								 (DrawMaster.tableRect.bottom-Card.HEIGHT-3),
								  Card.WIDTH*6,
								  (DrawMaster.tableRect.bottom-3));
				
		    	// Opponents share the top edge in equal slots, numbered in seat order starting
		    	// after the local seat. With 4 players and screenWidth 480, playerW is 480/3 =
		    	// 160, and the three boxes are centred at 80, 240 and 400. At least two players
		    	// are needed here, because the width is divided by players.length-1.
		    	int playerW=screenWidth/(players.length-1);
		    	int noPlayer=0;
		    	int no=player_no;
		    	for(int i=0;i<players.length;i++){
		    		if (players[no]!=null){
		    			if (no!=player_no){
		    			players[no].koloda.rect=
									new Rect((int)(playerW*(noPlayer+0.5))-cw/2,
											 Card.WIDTH,
											 (int)(playerW*(noPlayer+0.5))+cw/2,
											 Card.WIDTH+ch);
							noPlayer++;
		    			}
		    			else
		    				placePlayerKoloda(players[no].koloda);
		    		}
		    			no=increment(no);
		    	}
			}
			else{
				
				// In landscape the table rows end at y, which is the main pile's top or, if lower,
				// one card width plus 1.5 card heights plus 5 px from the top. The attack row
				// spans y-1.5H-5 to y-0.5H-5, and the defence row spans y-H-5 to y-5.
				int y=Math.max(mainKoloda.rect.top, Card.WIDTH+Card.HEIGHT*3/2+5);
				//расшолагаем рабочую колоду
				attackKoloda.rect=
						new Rect(0,
								 (int)(y-Card.HEIGHT*1.5-5),
								  Card.WIDTH*6,
								  y-Card.HEIGHT/2-5);
				//расшолагаем колоду защиты
				deffendKoloda.rect=
						new Rect(0,
								 y-Card.HEIGHT-5,
								  Card.WIDTH*6,
								  y-5);


		    	// Opponents are stacked down the right edge in equal slots of
		    	// screenHeight/(players.length-1), centred the same way as in portrait.
		    	int playerH=screenHeight/(players.length-1);
		    	int noPlayer=0;
		    	int no=player_no;
		    	for(int i=0;i<players.length;i++){
		    		if (players[no]!=null){
		    			if (no!=player_no){
		    			 players[no].koloda.rect=
									new Rect(screenWidth-Card.WIDTH-cw/2,
											 (int)(playerH*(noPlayer+0.5))-ch/2,
											 screenWidth-Card.WIDTH+cw/2,
											 (int)(playerH*(noPlayer+0.5))+ch/2);
							noPlayer++;
		    			}
		    			else
		    				placePlayerKoloda(players[no].koloda);
		    		}
		    			no=increment(no);
		    	}				
			}
		}
	}	
	
    /**
     * Расставляем прямоугольники колод игроков
     */
    
	private void placePlayerKoloda(Koloda mKoloda) {
		// The local hand fills a strip one card high at the bottom; in landscape it stops 7 px
		// short of the table's right edge so it does not reach the main pile.
		if (mKoloda!=null){
			if (isPortraite){
				mKoloda.rect=new Rect(0,screenHeight-Card.HEIGHT,screenWidth,screenHeight);
			}
			else{
				mKoloda.rect=new Rect(0,screenHeight-Card.HEIGHT,DrawMaster.tableRect.right-7,screenHeight);
			}
		}
	}




    /**
     * Расставляем прямоугольники главной колоды
     */	
	private void placeMainKoloda() {
		// In portrait the main pile sits at the table's top-left; in landscape it sits at the
		// table's right edge, just above the bottom row.
		if (mainKoloda!=null){
			if (isPortraite){
				mainKoloda.rect=new Rect(Card.WIDTH/8,
										 DrawMaster.tableRect.top+Card.WIDTH/23,
										 Card.WIDTH/10 + Card.HEIGHT,
										 DrawMaster.tableRect.top+Card.HEIGHT*2);
			}
			else{
				mainKoloda.rect=new Rect(DrawMaster.tableRect.right-(int)(Card.HEIGHT*1.1),
										 screenHeight-(int)(Card.HEIGHT*1.4)-Card.WIDTH,
										 DrawMaster.tableRect.right-Card.HEIGHT/10,
										 screenHeight-Card.HEIGHT*1);
			}
		}
	}	
	
  	
    /**
     * Добрать из основной колоды (если там что-то еще есть) карты до 6.
     * Когда основная колода пуста, забирается козырная карта.
     * @param koloda
     */
    
	private void takeCardsFromMain(Koloda koloda) {
			// Fills the hand to six with random cards from the main pile. When the pile yields
			// null, the trump card is given and the fill stops, so the hand can end below six.
			// Example: a hand of 4 with one card left in the pile takes that card at j=4, then the
			// trump at j=5, and ends at 6. Once trumpCard is null, the remaining iterations add
			// nothing.
			for(int j=koloda.getCount();j<6;j++){
				Card tCard=mainKoloda.getRandomCard();
				mainKoloda.removeCard(tCard);
				if (tCard!=null)
					koloda.addCard(tCard);
				else{
					if (trumpCard!=null){
						koloda.addCard(trumpCard);
						trumpCard=null;
						return;
					}
				}
			}
	}

	/**
	 * Finds the seat holding the lowest trump. Because the comparison is strict, a tie keeps the
	 * earlier seat. If no seat holds a trump, a random seat starts.
	 */
	public int whosFirstMove(){
		Card curMinCard;
		Card minCard;
		int nomin=-1;
		minCard=null;
		
		for(int i=0;i<players.length;i++){
			curMinCard=players[i].koloda.getMinTrumpCard(Card.TRUMP);
			if (curMinCard!=null){
				if (minCard==null){
					minCard=curMinCard;
					nomin=i;
				}
				else{
					if (minCard.value>curMinCard.value){
						minCard=curMinCard;
						nomin=i;
					}
				}
			}
		}
		
		if (nomin==-1){
			Random rand=new Random();
			return rand.nextInt(count_playes); 
		}
		else
			return nomin;
	}
	
	/**
     * Возвращает следующего игрока
     * @param x
     * @return
     */
    private int increment(int x) {
        // Cyclic successor: with 3 seats, 0 becomes 1, 1 becomes 2, and 2 wraps to 0.
        x++;
        if (x>=count_playes)
        	x=0;
        return x;
	}
	
	/**
     * Главный метод.
     * Переключение режимов 
     */
	private void update() {
		// Each pass through update() first gives places to players who have just emptied their
		// hands, then ends the game when only one seat holds cards. Modes that have no case here
		// (the BT_* modes, REDIRECT, GAMEOVER) change nothing but are still broadcast by the host
		// and redrawn.
		Log.e("update", "game_state="+game_state+" whosmove="+whosmove+" whosdef="+whosdeff+" whoattack="+whosattack);
		noCompRedirect=-1;
        calcPositions();
    	
    	if (testleavePlayers())
    		showEndGAmeDialog();
    	
    	else{			
			switch (game_state) {
			case MODE_FIRSTMOVEANIM:
				update_first_move();
				break;			
			case MODE_COMPATACK:
				update_comp_atack();		
				break;
			case MODE_COMPDEFF:
				update_comp_deff();		
				break;	
			case MODE_PLAYERATACK:
				update_player_attack();
				break;
			case MODE_PLAYERDEFF:
				update_player_deff();
				break;

			case MODE_NEXTMOVEPAUSE:
				update_next_move();
				break;	

			}
		
			// The host sends its state after every step, so clients see each transition, including
			// ones that wait for a remote seat.
			if (game_type==GAME_TYPE_BT_SERVER)
				sendGameState();
			this.invalidate();
    	}
	}	
	
	
	/**
	 * Addresses are listed by place from 1 to 3. A player still holding cards keeps place 0 and
	 * is not listed, so it loses here and on its own device; one placed 4th is not listed either.
	 */
	public void sendGameResults() {
		// Collects the Bluetooth addresses of places 1 to 3 in order. calcPositions gives every
		// finisher its own place number, so an address appears at most once.
		ArrayList<String> addresses=new ArrayList<String>();
		calcPositions();
		int i;
		
		for(i=1;i<4;i++){
			for(int j=0;j<players.length;j++){
				if (players[j].pos==i){
					addresses.add(players[j].btAdrress);
				}
			}
		}
		
		
		//формируем строку со списком результатов
		StringBuffer str=new StringBuffer();
		
		// The message is "DRGO" followed by the addresses joined with "~" and then ";". At least
		// one seat must hold place 1 to 3 for get(0) to succeed.
		str.append(addresses.get(0));
		for(i=1;i<addresses.size();i++)
			str.append("~"+addresses.get(i));

		
		((WBlueToothActivity) getContext()).sendBTMessage("DRGO"+str.toString()+";");
	}

	
	/**
     * Показать диалог
     */	
	
	DurakDialogEndGame dlg_game_over;
	
	boolean infront=true;
	/**
	 * The host sends results to the clients before showing its own dialog. The dialog is created
	 * once and reused, and the outcome is recorded in statistics under the current rule set and
	 * player count.
	 */
	private void showEndGAmeDialog() {
		if (game_type==GAME_TYPE_BT_SERVER) 
			sendGameResults();
		
		
		if (dlg_game_over==null){
			dlg_game_over=new DurakDialogEndGame(getContext(),true,null);
			dlg_game_over.setOnYesListener(onNewGame);
		}
		SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(getContext());
		// Place 0 means still holding cards at the end (lost), place 1 means first out (won), and
		// any other place is shown as a draw.
		switch(players[player_no].pos){
		case 0:
			dlg_game_over.setCaption(R.string.lose);
			dlg_game_over.setImage(R.drawable.gameover_lose);
			Statistic.add_stat(pref,getGameType(),players.length,Statistic.LOSE);
			break;
		case 1:
			dlg_game_over.setCaption(R.string.win);
			dlg_game_over.setImage(R.drawable.gameover_win);
			Statistic.add_stat(pref,getGameType(),players.length,Statistic.WIN);
			break;
		default:
			dlg_game_over.setCaption(R.string.drawdlg);
			dlg_game_over.setImage(R.drawable.gameover_noonewin);
			Statistic.add_stat(pref,getGameType(),players.length,Statistic.DRAW);
			break;
		}
		// The dialog is shown only while infront is true; the statistics are recorded either way.
		if (infront) 
			dlg_game_over.show();
	}






	private void update_first_move() {
		// The local human, on its own device or hosting, waits for touch input here.
		switch (players[whosmove].type) {
		case Player.TYPE_BOT:
			// A bot's first attack starts after the default 300 ms SleepMove pause, whose
			// completion calls update() in MODE_COMPATACK.
			game_state=MODE_COMPATACK;
			sleep=new SleepMove();
			 sleep.execute(new Void[0]);
			break;
		case Player.TYPE_HUMAN:
			game_state=MODE_PLAYERATACK;
			break;
		case Player.TYPE_BT_SERVER:
			game_state=MODE_PLAYERATACK;
			break;
		case Player.TYPE_BT_CLIENT:
			// A remote client opens the game; the host waits for its move message.
			game_state=MODE_BT_ATACK;
			break;
		}
	}
	
	
	
	
	/**
     * Последовательность действий при ходе компьютера: пробуем атаковать
     */	
	
	private void update_comp_atack() {
		// compAtack already takes the chosen card out of the bot's hand; it is placed on the table
		// at the end of the animation.
		Card card=compAtack(whosattack);
		
		int nextmode;
		
		if (card!=null){

			//определяем следуюещий режим
			if (deffPlayerTake){
				// The card is not on the table yet, hence the +1. Example: with a limit of 6 and 5
				// attack cards down, this card makes 6, and the round moves to the closing pause.
				if (((attackKoloda.getCount()+1 == getMaxCards()) || (enoghtCard())))
					nextmode=MODE_NEXTMOVEPAUSE;
				else
					nextmode=MODE_COMPATACK;
			}
			else{
				switch (players[whosdeff].type) {
				case Player.TYPE_BOT:
					nextmode=MODE_COMPDEFF;
					break;
				case Player.TYPE_HUMAN:
					nextmode=MODE_PLAYERDEFF;
					break;
				case Player.TYPE_BT_SERVER:
					nextmode=MODE_PLAYERDEFF;
					break;
				case Player.TYPE_BT_CLIENT:
					nextmode=MODE_BT_DEFF;
					break;
				default:
					nextmode=MODE_COMPATACK;
					break;
				}
			}
			
			//запускаем анимацию хода
			startMoveCard(card,players[whosattack].koloda,attackKoloda,nextmode);	
		}
		else{
			// No card to add: if count_playes-2 passes are already counted, the round closes;
			// otherwise the turn to add cards moves to another seat. With 3 players the first
			// failure moves it on and the second closes the round; with 2 players the first
			// failure closes it.
			if (passes>=count_playes-2){
				game_state=MODE_NEXTMOVEPAUSE;
				sleep();	
			}
			else{
				if (passes<count_playes-2){
					passes++;
					whosattack=nextAttaker(whosdeff);
			
					switch(players[whosattack].type){
					case Player.TYPE_BOT:
						game_state=MODE_COMPATACK;
						sleep();
						break;
					case Player.TYPE_HUMAN:
						// A local or host human with an empty hand cannot add cards, so the round
						// closes instead of waiting for a touch.
						if (players[player_no].koloda.getCount()==0){
							game_state=MODE_NEXTMOVEPAUSE;
							sleep();
						}
						else
							game_state=MODE_PLAYERATACK;
						break;
					case Player.TYPE_BT_SERVER:
						if (players[player_no].koloda.getCount()==0){
							game_state=MODE_NEXTMOVEPAUSE;
							sleep();					
						}
						else		
							game_state=MODE_PLAYERATACK;
						break;
					case Player.TYPE_BT_CLIENT:
						if (players[whosattack].koloda.getCount()==0){
							game_state=MODE_NEXTMOVEPAUSE;
							sleep();					
						}
						else		
							game_state=MODE_BT_ATACK;
						break;
					}
				}
			}
		}
	}


	/**
	 * Builds one animation for one card. A hand drawn as a line starts from the card's own
	 * position; other piles start from the spot where their next card would go. It ends at the
	 * target pile's next free spot. CardTimer.onPostExecute later calls ILikeToMovit.finishMove
	 * and sets game_state to nextmode.
	 */
	private void startMoveCard(Card card,Koloda kolodaFrom,Koloda kolodaTo,int nextmode) {
		Point p;
		CardAnimation anim_card=new CardAnimation();
		anim_card.card=card;
		anim_card.startFace=CardAnimation.CARD_FACE;
		if (kolodaFrom.drawType==Koloda.DRAW_LINE){
			anim_card.startX=(int)card.x;
			anim_card.startY=(int)card.y;
		}
		else{
			p=kolodaFrom.nextCardPlace();
			anim_card.startX=p.x;
			anim_card.startY=p.y;
		}
		
		p=kolodaTo.nextCardPlace();
		
		anim_card.endX=p.x;
		anim_card.endY=p.y;
		anim_card.endFace=CardAnimation.CARD_FACE;
		
		ILikeToMovit.cards.clear();
		ILikeToMovit.cards.add(anim_card);
		ILikeToMovit.toKoloda=kolodaTo;
		ILikeToMovit.next_mode=nextmode;
		
		task=new CardTimer();
		task.execute(new Void[0]);
	}

	

	
	/**
     * Последовательность действий при ходе компьютера в защите: если разрешён перевод,
     * пробуем перевести, иначе пробуем отбить карту
     */
	private void update_comp_deff(){
		
		// When redirecting is allowed, it is tried first; on success tryRedirect has already
		// started its own animation, and the rest of this method is skipped.
		if (!(can_redirect && tryRedirect())){
			
		Card deff_card=compDeffend();
		
		int next_mode;
		// A null from compDeffend means the bot cannot cover the current card, so it takes.
		deffPlayerTake=(deff_card==null);
		playerpass=false;
		passes=0;
		
		if (deffPlayerTake){
			players[whosdeff].message=getResources().getString(R.string.take);
		
			// If the table is at its limit or the defender cannot cover more cards, the round
			// closes after 1.5 s; no attacker is asked to add cards.
			if ((attackKoloda.getCount()==getMaxCards()) || (enoghtCard())){
				game_state=MODE_NEXTMOVEPAUSE;
				sleep(1500);
				return; //просто тихо скипаем
			}
			// A local attacker with an empty hand is passed for automatically: the next attacker
			// is chosen and passes starts at 1.
			if (whosattack==player_no)			
				if (getPlayerCards()==0){
					whosattack=nextAttaker(whosdeff);
					game_state=MODE_COMPATACK;
					playerpass=true;
					passes=1;
					update();
				}
				else
					game_state=MODE_PLAYERATACK;
			else
				switch (players[whosattack].type) {
				case Player.TYPE_BOT:
					game_state=MODE_COMPATACK;
					update();
					break;

				case Player.TYPE_BT_SERVER:
					game_state=MODE_COMPATACK;
					update();
					break;
					
				case Player.TYPE_BT_CLIENT:
					game_state=MODE_BT_ATACK;
					sendGameState();
					break;
					
				default:
					game_state=MODE_COMPATACK;
					update();
					break;
				}
			
			invalidate();	
		}
		else{
			
			// The defender's card has already left its hand, so these counts are what remains
			// after this cover. Play continues only while the table is below its limit and the
			// defender still holds cards.
			if ( (attackKoloda.getCount() != getMaxCards() ) && (players[whosdeff].koloda.getCount()!=0) ){

				// After this cover, more than one attack card would still be uncovered, so the bot
				// defends again. Example: 3 attack cards with 1 covered before this card leaves 1
				// open after it, so 3 > 2 sends the bot back to MODE_COMPDEFF.
				if (attackKoloda.getCount()>deffendKoloda.getCount()+1)
					next_mode=MODE_COMPDEFF;
				else
					if (whosattack==player_no)					
						if (getPlayerCards()==0){
							whosattack=nextAttaker(whosdeff);
							next_mode=MODE_COMPATACK;
							playerpass=true;
							passes=1;
						}
						else
							next_mode=MODE_PLAYERATACK;
					else
						switch (players[whosattack].type) {
						case Player.TYPE_BOT:
							next_mode=MODE_COMPATACK;
							break;
						case Player.TYPE_BT_SERVER:
							next_mode=MODE_COMPATACK;
							break;
						case Player.TYPE_BT_CLIENT:
							next_mode=MODE_BT_ATACK;
							sendGameState();
							break;
						default:
							next_mode=MODE_COMPATACK;
							break;
						}
			}
			else{//уже всё выкинул
				next_mode=MODE_NEXTMOVEPAUSE;
			}
			// The cover is animated into the defence pile; the chosen next mode takes effect when
			// the animation ends.
			startMoveCard(deff_card,players[whosdeff].koloda,deffendKoloda,next_mode);
	
		}
		//если был переход, то переключаем на следующего игрока
		if (game_state==MODE_REDIRECT){
			if (whosdeff==0)
				game_state=MODE_PLAYERDEFF;
			else{
				game_state=MODE_COMPDEFF;
				sleep();				
			}
		}
		}
	}


	private int getPlayerCards() {
		return (players[player_no].koloda.getCount());
	}
	
	
	/**
     * Осуществление действий в режиме ПРОБЫ АТАКОВАТЬ
     */	
	
	private void update_player_attack() {
		// Reached after the local human pressed Pass. Once more than count_playes-2 passes are
		// counted, the round closes; otherwise the next seat gets the chance to add cards.
		if (playerpass){
			if(passes>count_playes-2){ //если все спасовали, то бито
				game_state=MODE_NEXTMOVEPAUSE;
				update();
			}
			else{
				if (passes<=count_playes-2){
					whosattack=nextAttaker(whosdeff);
					passes++;	
					
					switch(players[whosattack].type){
					case Player.TYPE_BOT:
						game_state=MODE_COMPATACK;
						sleep();
						break;
					case Player.TYPE_HUMAN:
						game_state=MODE_PLAYERATACK;
						
						break;
					case Player.TYPE_BT_SERVER:
						
							game_state=MODE_PLAYERATACK;
						
						break;
					case Player.TYPE_BT_CLIENT:
						game_state=MODE_BT_ATACK;
						break;
					}
				}
			}
		}
		else{
			
			// Reached after the local human placed an attack card. Against a taking defender the
			// human keeps adding until the limit or enoghtCard stops it; in that case the state
			// stays MODE_PLAYERATACK.
			if (deffPlayerTake){

				if ( (attackKoloda.getCount()==getMaxCards()) || (enoghtCard())){
					game_state=MODE_NEXTMOVEPAUSE;
					update();
				}
				
			}
			else
				switch (players[whosdeff].type) {
					case Player.TYPE_BOT:
						game_state=MODE_COMPDEFF;
						sleep();
						break;
					case Player.TYPE_HUMAN:
						game_state=MODE_PLAYERDEFF;
						break;
					case Player.TYPE_BT_SERVER:
						game_state=MODE_PLAYERDEFF;
						break;
					case Player.TYPE_BT_CLIENT:
						game_state=MODE_BT_DEFF;
						break;
					}				
		}
		
	}


    
    /**
     * Осуществление действий в режиме ПРОБЫ ДОБИТЬСЯ
     */	
	private void update_player_deff() {
		// Reached after the local human pressed Take or placed a card. Taking hands control back
		// to the attacker unless the table is already full enough to close the round.
		if (deffPlayerTake){
			if ( (attackKoloda.getCount()==getMaxCards()) || (enoghtCard())){
				game_state=MODE_NEXTMOVEPAUSE;
				sleep(1500);
			}
			else
				switch (players[whosattack].type) {
					case Player.TYPE_BOT:
						game_state=MODE_COMPATACK;
						sleep();						
						break;
					case Player.TYPE_HUMAN:
						game_state=MODE_PLAYERATACK;
						break;
					case Player.TYPE_BT_SERVER:
						game_state=MODE_PLAYERATACK;
						break;
					case Player.TYPE_BT_CLIENT:
						game_state=MODE_BT_ATACK;
						break;
					}				

		}
		else{
			if ( (attackKoloda.getCount()!=getMaxCards()) && (getDeffplayersCards()!=0) ){
				//проверка на случай перевода:
				if (wasredirect){
					whosmove=whosdeff;
					whosattack=whosdeff;
					whosdeff=nextDeff();
					if (whosdeff==-1){
						game_state=MODE_NEXTMOVEPAUSE;
						sleep();
					}
					else
					switch (players[whosdeff].type) {
					case Player.TYPE_BOT:
						game_state=MODE_COMPDEFF;
						sleep();
						break;
					case Player.TYPE_HUMAN:
						game_state=MODE_PLAYERDEFF;
						break;
					case Player.TYPE_BT_SERVER:
						game_state=MODE_PLAYERDEFF;
						break;
					case Player.TYPE_BT_CLIENT:
						game_state=MODE_BT_DEFF;
						break;
					}	
				}
				else
					if (attackKoloda.getCount()==deffendKoloda.getCount()){
						switch (players[whosattack].type) {
							case Player.TYPE_BOT:
								game_state=MODE_COMPATACK;
								sleep();
								break;
							case Player.TYPE_HUMAN:
								game_state=MODE_PLAYERATACK;
								break;
							case Player.TYPE_BT_SERVER:
								game_state=MODE_PLAYERATACK;
								break;
							case Player.TYPE_BT_CLIENT:
								game_state=MODE_BT_ATACK;
								break;
						}
					}
			}
			else{
				game_state=MODE_NEXTMOVEPAUSE;
				sleep();
			}
		}
		
	}


	/**
	 * Finds a new defender for a redirect: it works only while attack cards are down and none is
	 * covered, walks clockwise past seats with empty hands, and returns -1 if the walk gets back
	 * to the current defender.
	 */
	public int nextDeff() {
		int result=-1;
		if (attackKoloda.getCount()==0)
			return -1;
		if (deffendKoloda.getCount()!=0)
			return -1;		
		else{
			result=increment(whosdeff);
			while ((players[result].koloda.getCount()==0) && (result!=whosdeff))
				result=increment(result);
			if (result==whosdeff)
				return -1;
			else
				return result;
		}
	}


	private int getDeffplayersCards() {
		return (players[whosdeff].koloda.getCount());
	}

	

	/**
     * Осуществление действий в режиме СЛЕДУЮЩИЙ ХОД
     */
	
	private void update_next_move() {
		
		// The table goes to the defender if it took, otherwise it is discarded; then the deal and
		// the next round's seats are worked out.
		if (deffPlayerTake)
			takeAll();
		else
			bito();
		
		game_state=nextMove();
		
		for(int i=0;i<players.length;i++)
			players[i].message="";
		
		// Bot attacks and the game-over check wait 1 s; human turns wait for touches.
		if ((game_state==MODE_COMPATACK) || (game_state==MODE_GAMEOVER)){
			sleep(1000);
		}
	}


	/**
	 * Refills hands in turn order: the mover first, then the other seats clockwise, skipping the
	 * defender, and the defender last. After the loop whosmove has stepped count_playes-1 seats,
	 * which is one seat before where it started.
	 */
	private int nextMove() {
		int result;		
		if (!testleavePlayers()){

			takeCardsFromMain(players[whosmove].koloda);   //это тот что ход дал, а не тот, который взял

			for(int i=0;i<count_playes-1;i++){			
				whosmove=increment(whosmove);
				if (whosmove!=whosdeff)
				    takeCardsFromMain(players[whosmove].koloda);
			}
			takeCardsFromMain(players[whosdeff].koloda);	
			// The deck may run out in this deal and leave only one player holding cards.
			if (testleavePlayers())
				return MODE_GAMEOVER;

			// Two more steps put whosmove one seat past the original mover, and a take adds a
			// third. Example with 4 seats, mover 0 and defender 1: the loop leaves 3, two steps
			// give 1 (the defender attacks next after beating off), and a take gives 2.
			whosmove=increment(whosmove);//следующий персонаж должен идти после отбивающегося
			whosmove=increment(whosmove);

			if (deffPlayerTake)
				whosmove=increment(whosmove);

			
			//ищем следующего, который мыведает
			while ((players[whosmove].koloda.getCount()==0) || 
					((whosmove==whosdeff) && (deffPlayerTake))){
						whosmove=increment(whosmove);
			}
			
			
			
			whosattack=whosmove;
			whosdeff=increment(whosmove);
			
			//ищем следующего, кто отбиватеся
			while ((players[whosdeff].koloda.getCount()==0) || 
					(whosmove==whosdeff)){
						whosdeff=increment(whosdeff);
			}
			

			// Per-round flags are reset so that the next round starts with no take and no passes.
			deffPlayerTake=false;
			playerpass=false;
			passes=0;
			
			plHolder=new Rect(0,screenHeight-Card.HEIGHT-3,screenWidth,screenHeight);
			
				
			//сортируем колоды всех, кроме компьютеров
			for(int i=0;i<players.length;i++){
				if (players[i].type!=Player.TYPE_BOT)
					players[i].koloda.sort();
			}
			noCompRedirect=-1;
			//определение сценария
			switch (players[whosmove].type) {
			case Player.TYPE_BOT:
				return MODE_COMPATACK;
			case Player.TYPE_HUMAN:
				return MODE_PLAYERATACK;
			case Player.TYPE_BT_SERVER:
				return MODE_PLAYERATACK;
			case Player.TYPE_BT_CLIENT:
				return MODE_BT_ATACK;
			default:
				return MODE_COMPATACK;
			}
		}
		else{
			result=MODE_GAMEOVER;

		}
		return result;
	}


	/**
	 * Removing from the last index down keeps the indexes of the cards still to be removed from
	 * shifting. Clearing firstdefence raises the table limit to 6 from the next round on; a take
	 * leaves it unchanged.
	 */
	private  void bito() {
        for(int i=attackKoloda.getCount()-1;i>=0;i--){
    		attackKoloda.removeCard(i);
    	}
	
	
		for(int i=deffendKoloda.getCount()-1;i>=0;i--){
			deffendKoloda.removeCard(i);
		}
	
		firstdefence=false;
	}


	/**
	 * The defender receives every attack card and then every cover, and both table piles are
	 * emptied.
	 */
	private void takeAll() {
		for(int i=0;i<attackKoloda.getCount();i++){
			players[whosdeff].koloda.addCard(attackKoloda.getCard(i));
		}
			
		for(int i=0;i<deffendKoloda.getCount();i++){		
			players[whosdeff].koloda.addCard(deffendKoloda.getCard(i));
		}
		attackKoloda.clear();
		deffendKoloda.clear();
	}


    
    
    
    /**
     * A game can end only once the main pile and the trump are gone; it is over when at most one
     * seat still holds cards. Example: with 3 players, two empty hands are enough.
     */
    private boolean testleavePlayers() {
    	boolean result=false;
    	calcPositions();
    	
    	if ((mainKoloda.getCount()==0) || (trumpCard==null)){
    		int count_zero_players=0;
    		for(int i=0;i<players.length;i++)
    			if (players[i].koloda.getCount()==0)
    				count_zero_players++;
    		if (count_zero_players>=players.length-1)
    			return true;
    	}
    	return result;
	}


	/**
	 * Default 300 ms pause before update(); the field is replaced so stopOldGame can cancel the
	 * latest pause.
	 */
	private void sleep(){
 	   sleep=new SleepMove();
       sleep.execute(new Void[0]);
    }

	private void sleep(long delay){
  	   sleep=new SleepMove(delay);
       sleep.execute(new Void[0]);
    }

	 
	/**
     * Ищется минимальная карта, поштучно из колоды или по значению уникальному 
     * @param kolodaNo
     * @return
     */
	
	private Card compAtack(int kolodaNo) {
	    // A bot with an empty hand never attacks. On an empty table it leads its lowest card;
	    // otherwise it looks for a card matching the attack pile and one matching the defence
	    // pile.
	    Koloda tempKoloda=players[kolodaNo].koloda;
		if (tempKoloda.getCount()==0) return null;
		
		Card curCard=null;

		if (attackKoloda.getCount()==0){
			curCard=tempKoloda.getMinCard();
			tempKoloda.removeCard(curCard);
		}
		else{
			int curCard1=tempKoloda.GetMinNoByValue(attackKoloda);
	        int curCard2=tempKoloda.GetMinNoByValue(deffendKoloda);
		    // GetMinNoByValue returns -1 when no card in the hand qualifies; with neither pile
		    // giving a candidate, the bot adds nothing.
		    if ((curCard1==-1) && (curCard2==-1))  return null;   //делаем так, чтобы не ходил если не может
			
		    if (curCard1==-1)
		    	if ((!deffPlayerTake) || (tempKoloda.getCard(curCard2).suit!=Card.TRUMP)){
		    		curCard=tempKoloda.getCard(curCard2);
		    		tempKoloda.removeCard(curCard2);
		    	}
		    	else
		    		return null;
			else
				if (curCard2==-1)
					if ((!deffPlayerTake) || (tempKoloda.getCard(curCard1).suit!=Card.TRUMP)){					
						curCard=tempKoloda.getCard(curCard1);
						tempKoloda.removeCard(curCard1);
					}
					else
						return null;
				else{
					// Of two candidates the one with lower power is played, and the attack-pile
					// candidate wins a tie. A bot does not throw a trump at a defender who has
					// already chosen to take.
					if (tempKoloda.getCard(curCard1).getPower()>tempKoloda.getCard(curCard2).getPower()){
						if ((!deffPlayerTake) || (tempKoloda.getCard(curCard2).suit!=Card.TRUMP)){							
							curCard=tempKoloda.getCard(curCard2);
							tempKoloda.removeCard(curCard2);
						}
						else
							return null;
					}
					else{
						if ((!deffPlayerTake) || (tempKoloda.getCard(curCard1).suit!=Card.TRUMP)){							
							curCard=tempKoloda.getCard(curCard1);
							tempKoloda.removeCard(curCard1);
						}
						else
							return null;
					}
				}
		}		
		
		
		return curCard;

	}
	
	
	
	
	
	
	/**
	 * Возвращает максимальное количество карт для атакующего во время очередного его хода
	 * @return
	 */
	
	
	public int getMaxCards(){
		// The first round uses first_turn_cards, and every later round allows 6.
		return firstdefence?first_turn_cards:6;
	}
	
	/**
	 * Возвращает булево значение - хватает ли у отбивающегося игрока карт для эффективного отбоя 
	 * @return
	 */
	
	public boolean enoghtCard(){
		// True when the defender is out of cards or the uncovered attack cards already match its
		// hand size. Example: 4 attack cards with 1 covered leaves 3 open, so a defender holding 3
		// cards gets no more.
		return ( (players[whosdeff].koloda.getCount()==0) ||
				 (attackKoloda.getCount() - deffendKoloda.getCount()>=players[whosdeff].koloda.getCount()) ) ;
	}
	/**
	 * Возвращает следующего игрока, ссуда он может бросить карты (если такой есть)
	 * @param whosdef
	 * @return
	 */
	
	public int nextAttaker(int whosdef) {
		// Walks clockwise from the current attacker and returns the first seat that is neither
		// attacker nor defender; with 2 players there is none, and 0 is returned.
		int cur=increment(whosattack);
		for(int i=0;i<count_playes;i++){
			if ((cur!=whosattack) && (cur!=whosdeff))
				return cur;
			cur=increment(cur);
		}
		return 0;
	}	

	
	/**
	 * Алгоритм защиты компьютера. Полный его анализ. Возвращает ссылку на отбитую карту
	 * @return 
	 */
	
	public Card compDeffend() {
		// Attack cards are covered in order, so the first open one sits at the index equal to the
		// defence pile size. The cheapest card of the same suit is tried first, then a trump. No
		// trump is used against a trump, or against a spade under the pika rule. The chosen card
		// leaves the hand here.
		Card curCard;
		Card result;
		if (attackKoloda.getCount() == 0) return null;
		curCard=attackKoloda.getCard(deffendKoloda.getCount());
		result=players[whosdeff].koloda.getMinCardBySuite(curCard);
		if ((result==null) && (curCard.suit != Card.TRUMP) && ( !( (is_pika) && (curCard.suit == Card.PIKA) ) ))
			result=players[whosdeff].koloda.getMinCardBySuite(Card.TRUMP);
		if (result!=null)
			players[whosdeff].koloda.removeCard(result);
		return result;
	}
	
	
	/**
     * Пробуем перевести карту. Есть ли карта с нужным кол-вом и значением и есть ли кому бросить
     * @return
     */
	public boolean tryRedirect() {
		// A bot may redirect only while attack cards are down and none is covered, and only if
		// some later seat still holds cards.
		int curCard;
		
		if (attackKoloda.getCount() == 0)
			return false;
		if (deffendKoloda.getCount() != 0) 
			return false; //перевод не прошел

		int nextdeff=increment(whosdeff);
		while ((players[nextdeff].koloda.getCount()==0) && (nextdeff!=whosdeff))
			nextdeff=increment(nextdeff);
		
		if (nextdeff==whosdeff)
			return false;
		//теоретически тут может быть ситуация, при который он игрок сможет бросить карт меньше, нежели его защитник
		//а это уже по правилам нельзя
		
		if (attackKoloda.getCount()+1>players[nextdeff].koloda.getCount())
			return false;
		
		curCard=players[whosdeff].koloda.GetMinNoByValue(attackKoloda); //ищем пару
		if (curCard==-1) 	
			return false;  //подходящей карты нет
		nextdeff_after_redirect=nextdeff;
		players[whosdeff].message=getResources().getString(R.string.redirect);
		// The animation is set up before the card leaves the hand, so its start point is taken
		// while the hand still holds it.
		startMoveCard(players[whosdeff].koloda.getCard(curCard),
				      players[whosdeff].koloda,attackKoloda,MODE_REDIRECT);
		players[whosdeff].koloda.removeCard(curCard);
		
		// The redirecting seat becomes mover and attacker. whosdeff is set now, and CardTimer sets
		// it again from nextdeff_after_redirect when the animation ends.
		whosmove=whosdeff;
		whosattack=whosdeff;
		whosdeff=nextdeff;
		return true;	
	}	

	
	
	
    /**
     * Set by tryDownCard when the local human's drop was a redirect rather than a cover;
     * update_player_deff and the client's move message read it.
     */
    public boolean wasredirect;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if  (game_type==GAME_TYPE_BT_CLIENT)
			return onTouchBTClient(event);
		else
			return onTouchServer(event);
	}

	
	/**
	 * initialX and initialY store the dragged card's starting spot so a rejected drop can put it
	 * back; offsetX and offsetY keep the grab point under the finger.
	 */
	private float initialX;
	private float initialY;
	private float offsetX;
	private float offsetY;

	
	private boolean onTouchServer(MotionEvent event) {
		// Touches count only during the local human's attack or defence turn.
		if ((game_state!=MODE_PLAYERATACK) && (game_state!=MODE_PLAYERDEFF)) return false;



		switch (event.getAction()){
		case MotionEvent.ACTION_DOWN:


			// On press, the buttons are checked before the hand. Returning false when nothing was
			// hit means this gesture's later events are not delivered to the view.
			if ((passButton.state==GameButton.STATE_UNPRESSED) && (passButton.rect.contains((int)event.getX(),(int)event.getY()))){
				passButton.state=GameButton.STATE_PRESSED;
				invalidate();
				return true;
			}
			if ((takeButton.state==GameButton.STATE_UNPRESSED) && (takeButton.rect.contains((int)event.getX(),(int)event.getY()))){
				takeButton.state=GameButton.STATE_PRESSED;
				invalidate();
				return true;
			}
			moveCard=players[player_no].koloda.findCardbyPos(event.getX(),event.getY());
			if (moveCard!=null){
				moveCard.isDraging=true;
				 if (Setting.vibrate){
					 Vibrator vibrator=((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE));
			    	 vibrator.vibrate(50);
				 }
				initialX = moveCard.x;
		        initialY = moveCard.y;
		        //смещение центра карта от руки
		        offsetX=event.getX()-initialX;
		        offsetY=event.getY()-initialY;
				invalidate();
				return true;
			}
			else{
				return false;
			}
    	// A button fires only if the finger is released inside it. A dropped card either goes
    	// through tryDownCard, which places it and advances with update(), or returns to its
    	// starting spot.
    	case MotionEvent.ACTION_UP:
			if ((passButton.state==GameButton.STATE_PRESSED) && (passButton.rect.contains((int)event.getX(),(int)event.getY()))){
				passButton.state=GameButton.STATE_INVISIBLE;
				invalidate();
				onButtonPassClick();
				return true;
			}
			if ((takeButton.state==GameButton.STATE_PRESSED) && (takeButton.rect.contains((int)event.getX(),(int)event.getY()))){
				takeButton.state=GameButton.STATE_INVISIBLE;
				invalidate();
				onButtonTakeClick();
				return true;
			}
			
			// After a drop, control falls through to the move case; moveCard is null by then, so
			// that case only releases a pressed button the finger has left.
			if (moveCard!=null){
				wasredirect=false;
				
				if (tryDownCard(event.getX(),event.getY(), moveCard)){
					
					update();
				}
				else{
					moveCard.setPosition(initialX, initialY);
				}
				moveCard.isDraging=false;
				
				moveCard=null;
				
				invalidate();
			}
			//далее проверки как при движении
			
		case MotionEvent.ACTION_MOVE:
			// A card follows the finger, minus the grab offset. Dragging off a pressed button
			// turns it back to unpressed, which cancels its click.
			if (moveCard!=null){ //движется карта
				moveCard.setPosition(event.getX()-offsetX, event.getY()-offsetY);
				invalidate();
				return true;
			}
			else	
				if ((passButton.state==GameButton.STATE_PRESSED) && (!passButton.rect.contains((int)event.getX(),(int)event.getY()))){
					passButton.state=GameButton.STATE_UNPRESSED;
					invalidate();
					return true;
				}
				else
					if ((takeButton.state==GameButton.STATE_PRESSED) && (!takeButton.rect.contains((int)event.getX(),(int)event.getY()))){
						takeButton.state=GameButton.STATE_UNPRESSED;
						invalidate();
						return true;
					}
				
		}
		return false;
		
	}
	/**
	 * A client acts only on its own turn. Pass, Take and the drag work as in onTouchServer; a card
	 * dropped by tryDownCard's rules goes to the server as "DRMV"+suit+value+"~"+(1 for a
	 * redirect, else 0)+";", and the client waits for the server's next state.
	 */
	private boolean onTouchBTClient(MotionEvent event) {
		if (!isActive || ((game_state!=MODE_BT_ATACK) && (game_state!=MODE_BT_DEFF))) return false;
		int x=(int)event.getX(), y=(int)event.getY();
		switch (event.getAction()){
		case MotionEvent.ACTION_DOWN:
			if ((passButton.state==GameButton.STATE_UNPRESSED) && (passButton.rect.contains(x,y)))
				passButton.state=GameButton.STATE_PRESSED;
			else if ((takeButton.state==GameButton.STATE_UNPRESSED) && (takeButton.rect.contains(x,y)))
				takeButton.state=GameButton.STATE_PRESSED;
			else{
				moveCard=players[player_no].koloda.findCardbyPos(event.getX(),event.getY());
				if (moveCard==null) return false;
				moveCard.isDraging=true;
				initialX=moveCard.x;
				initialY=moveCard.y;
				offsetX=event.getX()-initialX;
				offsetY=event.getY()-initialY;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (moveCard==null) return false;
			moveCard.setPosition(event.getX()-offsetX, event.getY()-offsetY);
			break;
		case MotionEvent.ACTION_UP:
			if (passButton.state==GameButton.STATE_PRESSED){
				passButton.state=GameButton.STATE_UNPRESSED;
				if (passButton.rect.contains(x,y)) onButtonPassClick();
			}
			if (takeButton.state==GameButton.STATE_PRESSED){
				takeButton.state=GameButton.STATE_UNPRESSED;
				if (takeButton.rect.contains(x,y)) onButtonTakeClick();
			}
			if (moveCard!=null){
				wasredirect=false;
				if (tryDownCard(event.getX(),event.getY(),moveCard)){
					// The client stops taking input until the server's next state makes it active
					// again.
					isActive=false;
					((WBlueToothActivity) getContext()).sendBTMessage("DRMV"+moveCard.suit+moveCard.value+"~"+(wasredirect?1:0)+";");
				}
				else
					moveCard.setPosition(initialX, initialY);
				moveCard.isDraging=false;
				moveCard=null;
			}
			break;
		}
		invalidate();
		return true;
	}

    /**
     * Проверяет, можно ли данную карту скинуть в место для подкидывания или место защиты
     * @param xx
     * @param yy
     * @param moveCard
     * @return
     */
	private boolean tryDownCard(float xx, float yy, Card moveCard) {

		// The drop zone is a horizontal band from 4 card heights (less 9 px) above the bottom to
		// 1.3 card heights plus 5 px above it. Example: screenHeight 800 and Card.HEIGHT 100 give
		// y from 409 to 665.
		Rect table=new Rect(0,screenHeight-Card.HEIGHT*4+9,screenWidth,(int) (screenHeight-Card.HEIGHT*1.3-5));

		//бросает ли в область хода игрока
		if (table.contains((int)xx,(int)yy))
		{
			//атакующая карта
			if (whosattack == player_no){
				// An attacker may add a card for which either table pile's contains() returns
				// true. On an empty table, only the round's mover may lead.
				if ( (attackKoloda.contains(moveCard)) || (deffendKoloda.contains(moveCard)) ){
					attackKoloda.addCard(moveCard);
					players[player_no].koloda.removeCard(moveCard);
					return true;
				}
				else
					if ( (whosmove==player_no) && (attackKoloda.getCount()==0) ){
						attackKoloda.addCard(moveCard);
						players[player_no].koloda.removeCard(moveCard);
						return true;
					}
					else
						return false;
			}//end if
			else{			
				boolean canCarddef;
				boolean canCardRed;
				// A defender plays against the first uncovered attack card.
				Card atCard=attackKoloda.getCard(deffendKoloda.getCount());
				int nextDeff=nextRedirect();
				
				canCarddef=moveCard.moreThen(atCard); //можем ли бить текущую
				// Under the pika rule a trump may not cover a spade; the drop is refused and a
				// toast explains why.
				if ( (is_pika) && (atCard.suit==Card.PIKA) && (moveCard.suit==Card.TRUMP)){
					canCarddef=false;
					showPikmsg();
				}
				
				
				// A redirect needs the same value, redirecting allowed, and a next defender from
				// nextRedirect.
				canCardRed=((moveCard.value==atCard.value) && can_redirect && (nextDeff!=-1));
				
				// When the card could either cover or redirect, the drop spot decides: on the next
				// defence slot it covers, on the next attack slot it redirects. Anywhere else a
				// hint is shown, both flags stay true, and the drop is refused. Slot x is
				// count*Card.WIDTH because both rows start at x=0.
				if ( canCarddef && canCardRed){  //если картой можно и отбить, и перевести - выбор по месту, куда её бросили, иначе подсказка
					int xr=deffendKoloda.getCount()*Card.WIDTH;
					int yr=deffendKoloda.rect.top;
					Rect curRect = new Rect(xr,yr,Card.WIDTH+xr,Card.HEIGHT+yr);
					if (curRect.contains((int)xx,(int)yy))
						canCardRed=false;
					else{
						xr=attackKoloda.getCount()*Card.WIDTH;
						yr=attackKoloda.rect.top;
						curRect=new Rect(xr,yr,Card.WIDTH+xr,Card.HEIGHT+yr);
						if (curRect.contains((int)xx,(int)yy))
							canCarddef=false;
						else
							drawHintmsg();
					}	
				}
				
				if ( canCarddef && !canCardRed){
					deffendKoloda.addCard(moveCard);
					players[player_no].koloda.removeCard(moveCard);
					wasredirect=false;
					return true;
				}
				else
					if (!canCarddef && canCardRed){
						players[player_no].message=res.getString(R.string.redirect);
						wasredirect=true;
						attackKoloda.addCard(moveCard);
						players[player_no].koloda.removeCard(moveCard);
						return true;
					}	
					else
						return false;
			}
		}
	else
		return false;	
}

	/**
     * Вывод сообщения о Пиках Имба
     */
	private void showPikmsg() {
        Toast msg = Toast.makeText(getContext(),getResources().getString(R.string.spade_promt),Toast.LENGTH_LONG);
        msg.show();
	}

	/**
     * Вывод сообщения о переводе
     */
	private void drawHintmsg() {
        Toast msg = Toast.makeText(getContext(),getResources().getString(R.string.redirectmsg),Toast.LENGTH_LONG);
        msg.show();
	}


	/**
	 * Mirrors the check in tryRedirect for the local human. The next seat holding cards must have
	 * more cards than the attack pile has before this drop. Example: 2 attack cards need a seat
	 * holding at least 3.
	 */
	private int nextRedirect() {
		//проверяем, можно ли кидать
		if (attackKoloda.getCount()==0) return -1;
		
		//теперь следующего игрока, которому бросить можно(т.е. у которого есть карты)
		
		if (deffendKoloda.getCount()!=0) return -1; //перевод не прошел
		
		int nextdeff=increment(whosdeff);
		while ((players[nextdeff].getCardsCount()==0) && (nextdeff!=whosdeff))
			nextdeff=increment(nextdeff);
		
		if (nextdeff==whosdeff)
			return -1;		
		//здесь может быть случай, когда ты переводишь остальным в минус
		else{
			if (attackKoloda.getCount()>=players[nextdeff].getCardsCount())
				return -1;
			else
				return nextdeff;
		}
	}

	
	

	/**
	 * A client only reports the take to the server. A local or host human marks the take and runs
	 * update(), which continues in update_player_deff.
	 */
	private void onButtonTakeClick() {
		if (game_type==GAME_TYPE_BT_CLIENT){
			 btsendTake();
		}
		else{
			players[player_no].message=res.getString(R.string.take);
			deffPlayerTake=true;
			 if (Setting.vibrate){
				 Vibrator vibrator=((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE));
		    	 vibrator.vibrate(50);
			 }
			invalidate();
			update();
		}
	}




	/**
	 * The client sends "DRTK;" and goes inactive until the next state arrives; btsendPass does the
	 * same with "DRPS;".
	 */
	private void btsendTake() {
		if (game_type==GAME_TYPE_BT_CLIENT){
			((WBlueToothActivity) getContext()).sendBTMessage("DRTK;");
		}
		isActive=false;
	}
	
	private void btsendPass() {
		if (game_type==GAME_TYPE_BT_CLIENT){
			((WBlueToothActivity) getContext()).sendBTMessage("DRPS;");
		}
		isActive=false;
	}



	/**
	 * Locally the pass is counted before update() reaches update_player_attack, which decides
	 * between closing the round and moving to the next attacker.
	 */
	private void onButtonPassClick() {
		if (game_type==GAME_TYPE_BT_CLIENT)
			btsendPass();
		else{
			playerpass=true;
			passes++;
			 if (Setting.vibrate){
				 Vibrator vibrator=((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE));
		    	 vibrator.vibrate(50);
			 }
			invalidate();
			update();
		}
	}

	
	/**
	 * Places are given only after the main pile and trump are gone. A seat with an empty hand and
	 * no place gets the next number after the highest place so far, and seats emptied during the
	 * same call get consecutive numbers in seat order. Example: if places reach 1 and seats 2 and
	 * 3 are now empty, they get 2 and 3. A seat still holding cards keeps place 0.
	 */
	private void calcPositions() {		
  		if ((mainKoloda.getCount()==0) || (trumpCard==null)){  //если уже надо считать места
  			int maxpos=0;
  			for(int i=0;i<players.length;i++)
  				if (players[i].pos>maxpos)
  					maxpos=players[i].pos;
        		  		
        		
  			for(int i=0;i<players.length;i++)
  				if ((players[i].koloda.getCount()==0) && (players[i].pos==0))  //если место ещё не занесено
  					players[i].pos=++maxpos;
  		}
	}

	/**
	 * Waits delay milliseconds in the background by polling the clock, and stops early if
	 * cancelled. onPostExecute then calls update() on the UI thread; a cancelled task skips that.
	 */
	private class SleepMove extends AsyncTask<Void,Void,Void>{

		long delay=300;
		
		public SleepMove(){
			
		}
		
		public SleepMove(long delay){
			this.delay=delay;
		}
		@Override
		protected Void doInBackground(Void... params) {

		    long start=System.currentTimeMillis();
			while ( (!isCancelled() && (System.currentTimeMillis()<=(start+delay))));
			return null;
		}

		@Override
	    protected void onPostExecute(Void result){
			update();
	        super.onPostExecute(result);
		}
	}

	/**
	 * Runs one move animation. The background loop publishes frame numbers at intervals of at
	 * least 16 ms, from 0 up to CardAnimation.COUNTS_FRAMES; with animation turned off it only
	 * waits 240 ms.
	 */
	public class CardTimer extends AsyncTask<Void,Integer,Void>{

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Ending the move hands the card to its target pile through finishMove before the next
			// mode takes effect.
			ILikeToMovit.isMoving=false;
			ILikeToMovit.noFrame=0;
			ILikeToMovit.finishMove();
			game_state=ILikeToMovit.next_mode;
			// Human modes wait for touches and a closing round waits 2 s. After a redirect,
			// defence passes to the stored seat. Other modes get the default pause and then
			// update().
			switch (game_state){
			case MODE_PLAYERATACK:
				break;
			case MODE_PLAYERDEFF:
			    break;
			case MODE_NEXTMOVEPAUSE:
				sleep(2000);
			    break;
			case MODE_REDIRECT:
				whosdeff=nextdeff_after_redirect;
				switch (players[whosdeff].type) {
				case Player.TYPE_BOT:
					game_state=MODE_COMPDEFF;
					sleep();
					break;
				case Player.TYPE_HUMAN:
					game_state=MODE_PLAYERDEFF;
					break;
				case Player.TYPE_BT_SERVER:
					game_state=MODE_PLAYERDEFF;
					break;
				case Player.TYPE_BT_CLIENT:
					game_state=MODE_BT_DEFF;
					sendGameState();
					break;
				default:
					game_state=MODE_PLAYERDEFF;
					break;
				}	
				break;	
			default:
				sleep();
				break;
			}
			
			// The host sends the state after each finished animation, so clients see the card
			// land.
			if (game_type==GAME_TYPE_BT_SERVER){
				sendGameState();
			}
			invalidate();
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// onDraw reads the frame number stored here, so each published frame moves the card
			// one step.
			ILikeToMovit.noFrame=values[0];
			invalidate();
		}

		@Override
		protected Void doInBackground(Void... params) {
			int progress=0;
			int delay=15;

		    long lastPublish=System.currentTimeMillis(),start=System.currentTimeMillis();
		    ILikeToMovit.isMoving=true;
			if (Setting.animation){
				while ( (!isCancelled()) && (progress<=CardAnimation.COUNTS_FRAMES))
					{
						long cur=System.currentTimeMillis();
						if (cur>delay+lastPublish){
							lastPublish=cur;
							if (Setting.animation)
								this.publishProgress(new Integer[]{progress});
							progress++;
						}     		
					}
			}
			else{
				
				while ( (!isCancelled() && (System.currentTimeMillis()<=(start+240))));
			}
						
			
			
			return null;
		}
	}

	

	/**
	 * Outlines where the local human's next card goes. Stroke width is Card.WIDTH*5/80 in integer
	 * math; for example, width 80 gives 5 px and width 35 gives 2 px.
	 */
	private void drawPlaceHolder(Canvas canvas) {
		Paint borderPaint=new Paint();
		borderPaint.setARGB(255, 89, 152, 71);  
		borderPaint.setStrokeWidth(Card.WIDTH*5/80);
		borderPaint.setStyle(Paint.Style.STROKE);  
		
		if ((game_state==MODE_PLAYERATACK) && (game_type!=GAME_TYPE_BT_CLIENT)){
			RectF rect=new RectF(attackKoloda.getCount()*Card.WIDTH,
				     	 	     attackKoloda.rect.top,
				     	 	     (attackKoloda.getCount()+1)*Card.WIDTH,
				     	 	     attackKoloda.rect.bottom); 
			
			canvas.drawRoundRect(rect, Card.WIDTH/10, Card.WIDTH/10, borderPaint); 
		}
		else
		if ((game_state==MODE_PLAYERDEFF) && (game_type!=GAME_TYPE_BT_CLIENT)){
			RectF rect;
			Point p;
			// While no card is covered, a hand holding a card that matches the attack pile also
			// gets the next attack slot outlined, for a redirect.
			if (can_redirect && (deffendKoloda.getCount()==0)){
				if (players[player_no].koloda.GetMinNoByValue(attackKoloda)!=-1){
					
					p=attackKoloda.nextCardPlace();
					
					rect=new RectF(	p.x,
					 	 	   	   	p.y, 
					 	 	   	   	p.x+Card.WIDTH,
					 	 	   	   	p.y+Card.HEIGHT); 
			
					canvas.drawRoundRect(rect, Card.WIDTH/10, Card.WIDTH/10, borderPaint); 				
				}
			}
				
			rect=new RectF(	deffendKoloda.getCount()*Card.WIDTH,
				     	 	deffendKoloda.rect.top,
				     	 	(deffendKoloda.getCount()+1)*Card.WIDTH,
				     	 	deffendKoloda.rect.bottom); 
			
			canvas.drawRoundRect(rect, Card.WIDTH/10, Card.WIDTH/10, borderPaint); 
			 
		}
		else
			if ((game_state==MODE_BT_ATACK) && (isActive)){
				RectF rect=new RectF(attackKoloda.getCount()*Card.WIDTH,
					     	 	     attackKoloda.rect.top,
					     	 	     (attackKoloda.getCount()+1)*Card.WIDTH,
					     	 	     attackKoloda.rect.bottom); 
			
				canvas.drawRoundRect(rect, Card.WIDTH/10, Card.WIDTH/10, borderPaint); 
			}
			else
				if ((game_state==MODE_BT_DEFF) && (isActive)){
					RectF rect;
					Point p;
					if (can_redirect && (deffendKoloda.getCount()==0)){
						if (players[player_no].koloda.GetMinNoByValue(attackKoloda)!=-1){
							
							p=attackKoloda.nextCardPlace();
							
							rect=new RectF(	p.x,
							 	 	   	   	p.y, 
							 	 	   	   	p.x+Card.WIDTH,
							 	 	   	   	p.y+Card.HEIGHT); 
					
							canvas.drawRoundRect(rect, Card.WIDTH/10, Card.WIDTH/10, borderPaint); 				
						}
					}
						
					rect=new RectF(	deffendKoloda.getCount()*Card.WIDTH,
						     	 	deffendKoloda.rect.top,
						     	 	(deffendKoloda.getCount()+1)*Card.WIDTH,
						     	 	deffendKoloda.rect.bottom); 
					
					canvas.drawRoundRect(rect, Card.WIDTH/10, Card.WIDTH/10, borderPaint); 
					
				}
		
	}
	
	
	
    
    GameButton passButton;
    GameButton takeButton;

    
    /**
     * Index of the local seat: 0 in a local game, the seat whose address matches this device for a
     * host, and mypos for a client.
     */
    private int player_no=0;


	/**
	 * The latest pause task, cancelled by stopOldGame.
	 */
	SleepMove sleep;
	
	
	
	/**
     * Обработчик кнопки новой игры в диалоге окончания игры
     */	
	private OnClickListener onNewGame=new OnClickListener() {

		// Restarts with the same rules. The host reuses its seats and passes 36 when
		// Setting.min_card_value is 6 and 52 otherwise, which its newGame turns back into 6 or 2.
		// A client cannot restart and gets a toast.
		@Override
		public void onClick(View arg0) {
			if (dlg_game_over!=null)
				dlg_game_over.dismiss();
			switch(game_type){
			case GAME_TYPE_ANDROID:
				newGame(game_type, players.length, first_turn_cards, can_redirect, is_pika, minValue);
			break;
			case GAME_TYPE_BT_SERVER:
				newGame(players, can_redirect, is_pika, first_turn_cards,(Setting.min_card_value==6?36:52));
			break;
			case GAME_TYPE_BT_CLIENT:
				  Toast.makeText(getContext(),getContext().getString(R.string.newgame_bt_client_promt),10).show();
			break;
			}
		}
	};
	
	
	private String getStatus(){
		String result="";
		// Nothing is shown during the first-move animation or before a game starts.
		if (game_state>MODE_FIRSTMOVEANIM){
			if ( (players[whosattack]!=null) &&
				(players[whosdeff]!=null)){
				result=players[whosattack].name+" "+getResources().getString(R.string.moveto)+" "+players[whosdeff].name;
			}
		}
		return result;
	}
	
	
	
	
	/**
	 * The state is sent as "DRGS" followed by getGameState().
	 */
	public void sendGameState(){
		if (game_type==GAME_TYPE_BT_SERVER)
			((WBlueToothActivity) getContext()).sendBTMessage("DRGS"+getGameState());
	}
	
	/**
	 * Fields joined by "~": main pile count, seat list, attack pile, defence pile, whosmove,
	 * trump, game_state, whosdeff, noCompRedirect, take flag (1 or 0), and whosattack followed by
	 * ";". onRecieveGameState reads them back as parts[0] to parts[10].
	 */
	public String getGameState() {
		String result="";
		if (game_type!=GAME_TYPE_BT_SERVER)
			return result;
	
		StringBuffer str=new StringBuffer();
		
		str.append(mainKoloda.getCount()+"~");
		// Seat 0 is sent as name>count> with an empty message; later seats are separated by "/".
		str.append(players[0].name+">"+players[0].koloda.getCount()+">");
		
		for(int i=1;i<players.length;i++){
			if (players[i].type==Player.TYPE_BT_CLIENT){
				// Only remote Bluetooth players get their full hand, so each client can
				// rebuild its own cards. Everyone else is sent as a card count.
				str.append("/"+players[i].btAdrress+players[i].name+">"+players[i].koloda.toString()+">"+players[i].message);
			}
			else{
				str.append("/"+players[i].name+">"+players[i].koloda.getCount()+">"+players[i].message);
			}	
		}
		
		str.append("~"+attackKoloda.toString()+"~");
		str.append(deffendKoloda.toString()+"~");
		
		str.append(whosmove+"~");
		
		// Once the trump card has been dealt, only Card.TRUMP is sent, and the client treats a
		// field shorter than two characters as no trump card.
		if (trumpCard==null)
			str.append(Card.TRUMP+"~"+game_state+"~"+whosdeff+"~"+noCompRedirect+"~");
		else
			str.append(""+trumpCard.suit
					   +trumpCard.value+"~"+game_state+"~"+whosdeff+"~"+noCompRedirect+"~");
		
		
		if (deffPlayerTake)
			str.append("1~"+whosattack+";");
		else
			str.append("0~"+whosattack+";");
		
		return str.toString();
	}
	
	
	
	private boolean isActive;
	
	public void sortPlayerKoloda(){
		players[player_no].koloda.sort();
	}

	/**
	 * Maps the redirect and pika flags to one of four Setting game types, used as the statistics
	 * key.
	 */
	public int getGameType() {
		return (can_redirect?(is_pika?Setting.TYPE_PEREVODNOY_PIKOVIY:Setting.TYPE_PEREVODNOY)
				:(is_pika?Setting.TYPE_PIKOVIY:Setting.TYPE_PODKIDNOY));
	}
	
	/**
	 * A state message means play is running, so an open end-of-game dialog is closed.
	 */
	public void onRecieveGameState(String msg) {
		if (dlg_game_over!=null)  //если открыт диалог - закрываем
			dlg_game_over.dismiss();

		
		
		String[] parts=msg.split("~");
		// Malformed messages are dropped before anything is changed: at least 11 fields, non-empty
		// mode and attacker fields, numeric values and valid seat indexes.
		if ((parts.length<11) || (parts[6].length()==0) || (parts[10].length()==0))
			return;
		
		int newMainCount;
		int newWhosmove;
		int newWhosdeff;
		int newNoRedirect;
		int newGameState;
		int newWhosattack;
		try{
			newMainCount=Integer.decode(parts[0]);
			newWhosmove=Integer.decode(parts[4]);
			newWhosdeff=Integer.decode(parts[7]);
			newNoRedirect=Integer.decode(parts[8]);
			// Only the first character of the mode and attacker fields is decoded, which drops the
			// ";" that ends the last field and limits both values to one digit.
			newGameState=Integer.decode(parts[6].substring(0,1));
			newWhosattack=Integer.decode(parts[10].substring(0,1));
		}
		catch(NumberFormatException e){
			return;
		}
		if (!isPlayerIndex(newWhosmove) || !isPlayerIndex(newWhosdeff) || !isPlayerIndex(newWhosattack))
			return;
		
		mainKoloda.count_card_forDraw=newMainCount;

		String kolodasArray=parts[1];

		String strAtackKoloda=parts[2];
		attackKoloda.load(strAtackKoloda);
		
		String strDeffKoloda=parts[3];
		deffendKoloda.load(strDeffKoloda);
		
		whosmove=newWhosmove;
		
		String trumpcard=parts[5];
		if (trumpcard.length()<2){
			trumpCard=null;
		}
		else{
			trumpCard=new Card(trumpcard);
			Card.setTrump(trumpCard.suit);
		}		
		
		whosdeff=newWhosdeff;
		
		noCompRedirect=newNoRedirect;
		
		String strdefplayertake=parts[9];
		if( strdefplayertake.equals("1"))
			deffPlayerTake=true;
		else
			deffPlayerTake=false;
		
		game_state=newGameState;
			
		String[] player_kolodas=kolodasArray.split("/");
		
		whosattack=newWhosattack;
		
		
		for(int i=0;(i<player_kolodas.length) && (i<players.length);i++){
			String[] player_params=player_kolodas[i].split(">");
			// The server prefixes a remote player's name with its Bluetooth address and sends that
			// player's full hand. A matching address prefix marks the local hand. Another client's
			// entry gives its name after the address and its count as the number of its cards;
			// every other entry carries only a card count and a message.
			if ( (player_params[0].length()>WBlueToothActivity.blueToothAdress.length()+1) &&				
				(player_params[0].substring(0, WBlueToothActivity.blueToothAdress.length()).equals(WBlueToothActivity.blueToothAdress) ))
			{//наша собственная колода
				if (player_params.length>1){
					players[i].koloda.load(player_params[1]);
					players[i].koloda.sort();
				}
				else
					players[i].koloda.clear();
			}
			else{
				// Another client's entry starts with a 17-character address of six hex pairs
				// separated by colons. Its name follows the address, and its card count is the
				// number of comma-separated entries in its hand string.
				boolean otherClient=player_params[0].matches("([0-9A-F]{2}:){5}[0-9A-F]{2}.*");
				players[i].name=otherClient?player_params[0].substring(17):player_params[0];
				int count=0;
				if (otherClient)
					count=player_params.length>1&&player_params[1].length()>0?player_params[1].split(",").length:0;
				else if (player_params.length>1){
					try{
						count=Integer.decode(player_params[1]);
					}
					catch(NumberFormatException e){
						count=0;
					}
				}
				players[i].koloda.count_card_forDraw=count;
				if (player_params.length==3)
					players[i].message=player_params[2];
				else
					players[i].message="";
			}
		}
		
		
		
		

		if (deffPlayerTake)
			players[whosdeff].message=res.getString(R.string.take);
		else
			players[whosdeff].message="";
		
		// This client becomes active when the state makes its seat the attacker or defender; with
		// an empty hand it passes at once.
		if ( ((game_state==MODE_BT_ATACK) && (whosattack==player_no)) || 
			 ((game_state==MODE_BT_DEFF)  && (whosdeff==player_no))	)
		{
			isActive=true;
			if (players[player_no].koloda.getCount()==0)
				btsendPass();	
		}
		else
			isActive=false;
		
		
		this.invalidate();
	}



	private boolean isPlayerIndex(int index) {
		return (index>=0) && (index<players.length);
	}

	/**
	 * Host handler for a remote pass. Once more than players.length-2 passes are counted, the
	 * round closes. A host human with an empty hand is passed for at once through playerpass and
	 * update().
	 */
	public void onPassBtPlayer() {
	    passes++;
		if (passes>players.length-2){
			game_state=MODE_NEXTMOVEPAUSE;
			sleep();
		}
		else{
				whosattack=nextAttaker(whosdeff);
				switch(players[whosattack].type){
				case Player.TYPE_BOT:
					game_state=MODE_COMPATACK;
					update();
					break;
				case Player.TYPE_HUMAN:
					game_state=MODE_PLAYERATACK;
					break;
				case Player.TYPE_BT_SERVER:
					game_state=MODE_PLAYERATACK;
					if (players[player_no].koloda.getCount()==0){
						playerpass=true;
						update();
					}
					break;
				case Player.TYPE_BT_CLIENT:
					game_state=MODE_BT_ATACK;
					sendGameState();
					break;
				}
				invalidate();
		}
	}


	/**
	 * Host handler for a remote take; it follows the same limit check as update_player_deff before
	 * giving the attacker the chance to add cards.
	 */
	public void onTakeBtPlayer() {
		deffPlayerTake=true;
		players[whosdeff].message=res.getString(R.string.take);
		if ((attackKoloda.getCount()==getMaxCards()) || (enoghtCard())){
			game_state=MODE_NEXTMOVEPAUSE;
			sleep();
		}
		else{
			switch (players[whosattack].type) {
			case Player.TYPE_BOT:
				game_state=MODE_COMPATACK;
				sleep();
				break;
			case Player.TYPE_HUMAN:
				game_state=MODE_PLAYERATACK;
			break;
			case Player.TYPE_BT_SERVER:
				game_state=MODE_PLAYERATACK;
				if (players[player_no].koloda.getCount()==0){
					playerpass=true;
					update();
				}
				break;
			case Player.TYPE_BT_CLIENT:
				game_state=MODE_BT_ATACK;
				sendGameState();
				break;
			}
			invalidate();
		}
	}




	
	/**
	 * In BT_ATACK mode the card is an attack card. Otherwise it covers the first open attack card,
	 * or with redirect it joins the attack pile and defence moves on.
	 */
	public void onMoveBtPlayer(String strCard,boolean redirect) {
		Card card=new Card(strCard);
		if (game_state==MODE_BT_ATACK){
			players[whosattack].koloda.removeCard(card);
			attackKoloda.addCard(card);	
			if (deffPlayerTake){
				if ( (attackKoloda.getCount()==getMaxCards()) || (enoghtCard())){
					game_state=MODE_NEXTMOVEPAUSE;
					sendGameState();
					update();
					return;
				}
			}
			else{
				switch (players[whosdeff].type) {
					case Player.TYPE_BOT:
						game_state=MODE_COMPDEFF;
						sleep();
						break;
					case Player.TYPE_HUMAN:
						game_state=MODE_PLAYERDEFF;
						break;
					case Player.TYPE_BT_SERVER:
						game_state=MODE_PLAYERDEFF;
						break;
					case Player.TYPE_BT_CLIENT:
						game_state=MODE_BT_DEFF;
						break;
					}	
				invalidate();
			}
			sendGameState();
		}
		else{
			if (redirect){
				attackKoloda.addCard(card);	
				players[whosdeff].message=res.getString(R.string.redirect);
			}
			else				
				deffendKoloda.addCard(card);
			
			players[whosdeff].koloda.removeCard(card);	
			invalidate();		
			
			// Checked after the card has left the defender's hand. The redirect and all-covered
			// branches match update_player_deff. When cards are still uncovered, only the state is
			// resent, so the same client defends again.
			if ( (attackKoloda.getCount() != getMaxCards() ) && (getDeffplayersCards()!=0) ){				
				if (redirect){
					whosmove=whosdeff;
					whosattack=whosdeff;
					whosdeff=nextDeff();
					if (whosdeff==-1){
						game_state=MODE_NEXTMOVEPAUSE;
						sleep();
					}
					else{
					switch (players[whosdeff].type) {
					case Player.TYPE_BOT:
						game_state=MODE_COMPDEFF;
						sleep();
						break;
					case Player.TYPE_HUMAN:
						game_state=MODE_PLAYERDEFF;
						break;
					case Player.TYPE_BT_SERVER:
						game_state=MODE_PLAYERDEFF;
						break;
					case Player.TYPE_BT_CLIENT:
						game_state=MODE_BT_DEFF;
						sendGameState();
						break;
					}	
					invalidate();
					}
				}
				else
					if (attackKoloda.getCount()==deffendKoloda.getCount()){
						switch (players[whosattack].type) {
							case Player.TYPE_BOT:
								game_state=MODE_COMPATACK;
								sleep();
								break;
							case Player.TYPE_HUMAN:
								game_state=MODE_PLAYERATACK;	
							break;
							case Player.TYPE_BT_SERVER:
								game_state=MODE_PLAYERATACK;
								if (players[player_no].koloda.getCount()==0){
									playerpass=true;
									update();
								}
								break;
							case Player.TYPE_BT_CLIENT:
								game_state=MODE_BT_ATACK;
								sendGameState();
								break;
						}
						invalidate();
					}
					else
						sendGameState();
			}
			else{
				game_state=MODE_NEXTMOVEPAUSE;
				sendGameState();
				update();
			}

		}
		
	}

	/**
	 * A client's place is its index in the received address list plus one.
	 */
	public void onRecieveGameResults(String results) {
		Log.e("onRecieveGameResults",results);
		calcPositions();
		String[] addresses=results.split("~");
		
		for(int i=0;i<addresses.length;i++)
			if (addresses[i].equals(WBlueToothActivity.blueToothAdress)){
				// A client's place is its position in the received address list, plus one. An
				// unlisted client keeps its own place, 0 while it holds cards.
				players[player_no].pos=i+1;
				break;
			}
		showEndGAmeDialog();
	}

	/**
	 * Host start. The seats come from the caller, and the rules match the local newGame. Every
	 * seat's place and hand are reset, so calcPositions starts again from 0.
	 */
	public void newGame(Player[] newPlayers, boolean is_redirect, boolean is_pika,int sett_first_turn, int sett_count_cards) {


		stopOldGame();
		
		count_playes=newPlayers.length;
		first_turn_cards=sett_first_turn;
		minValue=sett_count_cards==36?6:2;
		// Storing minValue here lets onNewGame work out the same card count for the next game.
		Setting.min_card_value=minValue;
		players=newPlayers;

		attackKoloda =new Koloda();
		attackKoloda.drawType=Koloda.DRAW_LINE;
		deffendKoloda =new Koloda();
		deffendKoloda.drawType=Koloda.DRAW_LINE;
		Card.isPikaImba=is_pika;
		firstdefence=true;
		
		can_redirect=is_redirect;
		this.is_pika=is_pika;

		mainKoloda=new Koloda(minValue);
		mainKoloda.drawType=Koloda.DRAW_MAIN;
		
		trumpCard=mainKoloda.getRandomCard();
		if ( (is_pika) && (trumpCard.suit == Card.PIKA) )
			while (trumpCard.suit == Card.PIKA)
				trumpCard=mainKoloda.getRandomCard();			
		mainKoloda.removeCard(trumpCard);
		Card.TRUMP=trumpCard.suit;

		for(int i=0;i<players.length;i++){
			players[i].pos=0;
			players[i].koloda.clear();
			// The local seat is the one whose address matches this device. It alone is drawn face
			// up.
			if (players[i].btAdrress.equals(WBlueToothActivity.blueToothAdress)){
				player_no=i;
				players[i].koloda.drawType=Koloda.DRAW_LINE;
			}
			else{
				players[i].koloda.drawType=Koloda.DRAW_ARC;
				if (players[i].type==Player.TYPE_BOT)
					players[i].name=getRandomBotName(i);
			}
			takeCardsFromMain(players[i].koloda);
		}


		players[player_no].koloda.sort();
		game_state=MODE_FIRSTMOVEANIM;

			
		placePlayerKoloda(players[player_no].koloda);
		whosmove=whosFirstMove();
		whosattack=whosmove;
		whosdeff=increment(whosmove);
		deffPlayerTake=false;
		
		placeMainKoloda();
		placeKolodas();
		invalidate();
		update();		
		
	}

	/**************************************************/
	/**************Code for Blutooth clients***********/
	/**************************************************/
	
	public void prepareClient(int countBTplayers,int sett_redirect,int sett_pika,int sett_first_turn,int mypos) {

		// Builds placeholder seats for a client. The own seat at mypos is face up and marked as
		// the player; the other seats start with empty names and face-down arcs, and the server's
		// first state message fills them in. The main pile is created empty, since the client
		// draws it from the count the server sends.
		game_type=GAME_TYPE_BT_CLIENT;
		players=new Player[countBTplayers];
		count_playes=countBTplayers;
		
		players[0]=new Player("",Player.TYPE_BT_SERVER,Koloda.DRAW_ARC);
		for(int i=0;i<countBTplayers;i++){
			if (mypos==i){
				players[i]=new Player(WBlueToothActivity.blueToothName,Player.TYPE_BT_CLIENT,Koloda.DRAW_LINE);
				players[i].isPlayer=true;
			}
			else{
				players[i]=new Player("",Player.TYPE_BT_SERVER,Koloda.DRAW_ARC);
			}		
		}
		can_redirect=sett_redirect==1;
		is_pika=sett_pika==1;
		first_turn_cards=sett_first_turn;

		mainKoloda=new Koloda();
		mainKoloda.drawType=Koloda.DRAW_MAIN;
		
		attackKoloda =new Koloda();
		attackKoloda.drawType=Koloda.DRAW_LINE;
		deffendKoloda =new Koloda();
		deffendKoloda.drawType=Koloda.DRAW_LINE;
		
		
		player_no=mypos;
		placeMainKoloda();
		placeKolodas();
		invalidate();
		
	}
}
