package com.bralafen.dstar;

import com.bralafen.dstar.Levels.Position;

/**
 * Levels.levels[n - 1] is level n's grid flattened to 144 cells. Row n - 1 of Levels.metadata
 * holds blocker x, blocker y, star x, star y and the target count.
 */
public class LevelUtils {
	/**
	 * A convenience method to convert a level into a 2-dimensional
	 * array from a 1-dimensional array
	 * @param lvl of the current level to show
	 * @return 2d array representing the current level
	 */
	public static int[][] getLevel(int lvl) {
		int current = 0;
		int[][] ret = new int[Levels.LEVEL_HEIGHT][Levels.LEVEL_WIDTH];
		
		// Row-major order: cell (x, y) is at index y * 16 + x. Level number 0 or below, or above
		// levels.length, throws.
		int[] levelArray = Levels.levels[lvl - 1];
		
		for (int y = 0; y < Levels.LEVEL_HEIGHT; y++) {
			for (int x  = 0; x < Levels.LEVEL_WIDTH; x++) {
				ret[y][x] = levelArray[current++];
			}
		}
		// The start markers overwrite whatever the flat map holds at those cells.
		Position pos = getStartStarPosition(lvl);
		ret[pos.y][pos.x] = Levels.CHARACTER;
		

		pos = getStartBlockerPosition(lvl);
		ret[pos.y][pos.x] = Levels.BLOCKER;
		
		return ret;
	}
	
	/**
	 * returns the stars starting position in the level
	 * @param lvl the number of the level to get a position for
	 * @return the position of the star
	 */
	public static Position getStartStarPosition(int lvl) {
		// A new Position is made on each call, so moving the star never changes the metadata.
		Position position = new Position();
		position.x = Levels.metadata[lvl-1][2];
		position.y = Levels.metadata[lvl-1][3];

		return position;
	}

	/**
	 * returns the blockers starting position in the level
	 * @param lvl the number of the level to get a position for
	 * @return the position of the blocker
	 */
	public static Position getStartBlockerPosition(int lvl) {
		Position position = new Position();
		position.x = Levels.metadata[lvl-1][0];
		position.y = Levels.metadata[lvl-1][1];

		return position;
	}
	
	/**
	 * returns the number of targets on the level selected
	 * @param lvl the number of the level to get a count for
	 * @return the number of targets on the level
	 */
	public static int getNumTargets(int lvl) {
		return Levels.metadata[lvl-1][4];
	}

}
