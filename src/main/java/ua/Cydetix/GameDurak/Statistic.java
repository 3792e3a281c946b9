/*
 * Keeps game, win and draw counts for 12 buckets, one per game type 0–3 and player count 2–4, in a
 * static array mirrored in SharedPreferences. A bucket's slot is type*3 + count - 2, and its keys
 * are "stat" + type + count + "cg", "cw" or "cd". load must run before getStat or reset read the
 * slots; add_stat loads on its own when its slot is empty.
 */
package ua.Cydetix.GameDurak;

import android.content.SharedPreferences;

public class Statistic
{
    public static final int WIN = 0;
    public static final int DRAW = 1;
    public static final int LOSE = 2;
    
    public static final String prefix = "stat";
    
    /**
     * Slots stay null until load fills all of them.
     */
    private static Stat_position[] stats = new Stat_position[12];
    
    public static final String[] types_string = new String[] { "p", "r", "k", "l" };
    		
	public static void load(SharedPreferences pref)
	{					
		if (pref != null) 
		{
			int type_gam;
			int count_pl;
			for( int i=0; i<stats.length; i++ )
			{
				type_gam = i/3;
				// For i = 7 this gives type 2 and count 3, so its keys start "stat23".
				count_pl = (i%3) + 2;
				stats[i] = new Stat_position();
				stats[i].type = type_gam;
				stats[i].count_players = count_pl;
				stats[i].count_games = pref.getInt(prefix + String.valueOf(type_gam) + String.valueOf(count_pl) + "cg", 0);
				stats[i].count_wins = pref.getInt(prefix + String.valueOf(type_gam) + String.valueOf(count_pl) + "cw", 0);
				stats[i].count_draws = pref.getInt(prefix + String.valueOf(type_gam) + String.valueOf(count_pl) + "cd", 0);								
			}							
		}
	}

	public static Stat_position getStat(int type, int count)
	{
		// For type 1 and count 4 the slot is 5. Positions past the array return null, and slots
		// also read as null before load.
		int pos = type*3 + count - 2;
		if( pos>=stats.length )
			return null;
		return stats[pos];
	} 
	
	public static void add_stat(SharedPreferences preff, int type, int count, int result)
	{
		if (preff != null) 
		{
			int pos = type*3 + count - 2;
			if( pos > 11 )
				return;
			
			// A single empty slot triggers a reload of all 12 from preferences.
			if( stats[pos]==null )
				load(preff);
			stats[pos].count_games++;
			switch( result )
			{
			// A loss only raises count_games, so losses are games minus wins minus draws.
			case LOSE:
				break;
			case WIN:
				stats[pos].count_wins++;
				break;
			case DRAW:
				stats[pos].count_draws++;
				break;							   
			}
		
			if (preff != null) {
				SharedPreferences.Editor editor = preff.edit();
				editor.putInt(prefix + String.valueOf(type) + String.valueOf(count) + "cg", stats[pos].count_games);
				editor.putInt(prefix + String.valueOf(type) + String.valueOf(count) + "cw", stats[pos].count_wins);
				editor.putInt(prefix + String.valueOf(type) + String.valueOf(count) + "cd", stats[pos].count_draws);
				editor.commit();
			}
		}	
	}
	
	public static void reset(SharedPreferences preff)
	{
		// Calls clear on every slot, so load must have filled the array first. Each slot's zeros
		// are committed separately.
		for( int i=0; i<stats.length; i++ )
		{
			stats[i].clear();
			int type_gam = i/3;
			int count_pl = (i%3) + 2;
			
			if (preff != null) 
			{
				SharedPreferences.Editor editor = preff.edit();
				editor.putInt(prefix + String.valueOf(type_gam) + String.valueOf(count_pl) + "cg", stats[i].count_games);
				editor.putInt(prefix + String.valueOf(type_gam) + String.valueOf(count_pl) + "cw", stats[i].count_wins);
				editor.putInt(prefix + String.valueOf(type_gam) + String.valueOf(count_pl) + "cd", stats[i].count_draws);
				editor.commit();
			}						
		}
	}
}
