/*
 * A playing card: suit 0 to 3, value from Setting.min_card_value up to ACE (14), plus a screen
 * position and a drag flag. The static TRUMP and isPikaImba fields hold rules shared by every
 * card. getWeight orders cards when a hand is sorted, and moreThen decides whether one card beats
 * another. A card can be built from an index, from text, or from a value and suit, and number()
 * gives back the index.
 */
package ua.Cydetix.GameDurak;

class Card implements Comparable<Card> {
	public final static int	PIKA	= 0;
	public final static int	TREFA	= 1;
	public final static int	BUBA	= 2;
	public final static int	SHIRVA	= 3;
	public final static int	JACK	= 11;
	public final static int	QUEEN	= 12;
	public final static int	KING	= 13;
	public final static int	ACE		= 14;

	public final static int	MAX_CARDS = 13;

	static public int WIDTH = 80;
	static public int HEIGHT = 116;

	static public int TRUMP = PIKA;
	
	static public boolean isPikaImba = false;

	public float x = 0;
	public float y = 0; // Card position

	public boolean isDraging = false;

	public int value;
	public int suit;

	/**
	 * Each suit spans MAX_CARDS - min + 2 slots, which is 15 - min. With min 6 there are 9 per
	 * suit, so index 20 gives suit 2 and value 20 % 9 + 6 = 8. number() reverses this: 2*9 + 8 - 6
	 * = 20.
	 */
	public Card(int inumber) {
		suit = inumber / (MAX_CARDS - Setting.min_card_value + 2);
		value = inumber % (MAX_CARDS - Setting.min_card_value + 2) + Setting.min_card_value;
	}


	/**
	 * The first character is the suit and the rest is the value: "214" gives suit 2, value 14.
	 * Position starts at (1,1).
	 */
	public Card(String text) {
		suit = Integer.decode(text.substring(0, 1));
		value = Integer.decode(text.substring(1, text.length()));
		x=1;
		y=1;
	}
	
	public Card(int ivalue,int isuit){
		value=ivalue; suit=isuit;
	}

	public int number()
	{
		return suit * (MAX_CARDS - Setting.min_card_value + 2) + value  - Setting.min_card_value;
	}

	public static void setTrump(int trump){
		TRUMP=trump;
	}
	

	public static void setSize(int width,int heught){
		WIDTH=width;
		HEIGHT=heught;
	}

	/**
	 * Sort key. Within a suit, cards order by value. Trumps sort above all other suits, to the
	 * right end of the hand, when Setting.trumb_right is true and below them when it is false.
	 */
	public int getWeight()
	{
		// With trump suit 0, a trump 10 weighs 110. A suit-2 ten weighs 30010, or -29990 when
		// trumb_right is set. Non-trump suits stay apart by suit, because each suit's block is far
		// wider than the 2 to 14 value range.
		if (suit == TRUMP)
			return (suit + 1) * 100 + value;
		else  
			return ((suit + 1) * 10000) * (Setting.trumb_right ? -1 : 1) + value;
	}

	public int getPower()
	{
		if (suit == TRUMP)
			return value + 100;
		else return value;
	}

	@Override
	public int compareTo(Card other) {
		// Weights stay within about plus or minus 40114, so the subtraction cannot overflow.
		return (getWeight() - other.getWeight());
	}

	public boolean isPointOnCard(float pX, float pY) {
		return (this.x <= pX && this.y <= pY && this.x + WIDTH >= pX && this.y
				+ HEIGHT >= pY);
	}

	/**
	 * This overloads rather than overrides equals(Object). Collection methods such as contains and
	 * remove therefore compare by identity, not by suit and value.
	 */
	public boolean equals(Card c) {
		return (this.value == c.value) && (this.suit == c.suit);
	}

	public void setPosition(float ix, float iy) {
		x = ix;
		y = iy;
	}

	
	//true if this card beats tCard
	public boolean moreThen(Card tCard){
		// When isPikaImba is set, a spade can be beaten only by a higher spade, not even by a
		// trump.
		if(isPikaImba && tCard.suit==PIKA){
			if(suit==PIKA){
				return value>tCard.value;
			} else 	return false;
		}
		else{
			// Example with trump suit 0: a trump six has power 106 and beats an ace of suit 2
			// (14). A non-trump card of a different suit never beats anything.
			return (getPower()>tCard.getPower() && (suit==tCard.suit || suit==TRUMP )); 
		}
	}
	
}
