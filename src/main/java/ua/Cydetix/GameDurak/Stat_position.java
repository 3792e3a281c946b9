/*
 * One statistics bucket: a game type, a player count, and that bucket's game, win and draw
 * counters; clear zeroes the counters but keeps the type.
 */
package ua.Cydetix.GameDurak;

public class Stat_position {
int type;
int count_players;
int count_games;
int count_wins;
int count_draws;

public Stat_position()
{
	
}

public void clear()
{
	count_players = 0;
	count_games = 0;
	count_wins = 0;
	count_draws = 0;
}

}
