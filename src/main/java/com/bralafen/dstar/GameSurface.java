package com.bralafen.dstar;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bralafen.dstar.Levels.Position;

/**
 * Draws and plays a 9-row by 16-column grid. Cell codes are 0 empty, 1 brick, 2 target, 3 star and
 * 4 blocker, and each code is also the index of its bitmap in mGameImages.
 */
public class GameSurface extends SurfaceView implements SurfaceHolder.Callback {
	
	public static final int DIRECTION_UP = 0;
	public static final int DIRECTION_DOWN = 1;
	public static final int DIRECTION_LEFT = 2;
	public static final int DIRECTION_RIGHT = 3;
			    
	private static final int AD_HEIGHT = 56;
	private static final int TEXT_PADDING = 5;
	private static final int TEXT_COLOR = 0xffde9f87;
	
	/* Swipe mode settings */
	private static final int SWIPE_MIN_DISTANCE = 50;
	private static final int SWIPE_THRESHOLD_VELOCITY = 100;
	
    private GestureDetector mGestureDetector;
	private static final String TAG = "DSTAR Game";
	private GameThread mGameThread;
	private Context mContext;
	private Bitmap[] mGameImages;
	
	private int[][] mCurrentLevel = null;
	private int mBlockHeight;
	private int mBlockWidth;
	private int mHeightTrim;
	
	private TextPaint mTextPaint;
	private Rect mTextRect;
	private Position mTextPosition;
	private Paint mRectPaint;

	private GameListener mListener;

	private Position mStarPosition;
	private Position mBlockerPosition;
	
	private int mNumMoves;
	private int mLevelNumber;

	public static interface GameListener {
		void onNextLevel();
	}
    
	/**
	 * Constructor sets up the listener for touch events
	 * and loads the first level
	 * @param context Context used to load resources
	 */
	public GameSurface(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * Constructor sets up the listener for touch events
	 * and loads the first level
	 * @param context Context used to load resources
	 */
	public GameSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Constructor sets up the listener for touch events
	 * and loads the first level
	 * @param context Context used to load resources
	 */
	public GameSurface(Context context) {
		super(context);
		init(context);
	}
	
	public GameSurface(Context context, int level) {
		super(context);
		init(context, level);
	}
	
	/**
	 * Resumes at the level last recorded under "currentLevel" in the "game" preferences, or at 1
	 * if none is stored.
	 */
	private void init(Context context) {
    	SharedPreferences settings = context.getApplicationContext().getSharedPreferences("game", Context.MODE_PRIVATE);
    	int curLvl = settings.getInt("currentLevel", 1);
    	init(context, curLvl);
	}
	
	private void init(Context context, int lvl) {
		// hook up touch events
		mContext = context;
    	mGestureDetector = new GestureDetector(new DStarGestureListener());

		mTextPaint = new TextPaint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTextSize(25);
		mTextPaint.setFakeBoldText(true);
		mTextPaint.setColor(TEXT_COLOR);

		mRectPaint = new Paint();
		mRectPaint.setColor(Color.BLACK);
		mRectPaint.setAntiAlias(true);
		mRectPaint.setStyle(Paint.Style.FILL);

		mTextRect = new Rect();
		loadLevel(lvl);
		getHolder().addCallback(this);
		// A Thread can be started only once, so surfaceCreated replaces this one after it has
		// finished.
		mGameThread = new GameThread(getHolder(), this);
		setFocusable(true);
	}
	
	/** 
	 * sizes the width/height for each block in the game
	 */
	private void calculateGameDimensions() {
        int width = getWidth();
        int height = getHeight();
        // Height of a 16:9 board at full width. The division truncates first, so a width of 480
        // gives 30 * 9 = 270.
        int levelHeight = (width / Levels.LEVEL_WIDTH)*Levels.LEVEL_HEIGHT;
        mHeightTrim = 0;
        if (height - levelHeight < AD_HEIGHT) {
        	mHeightTrim = ((AD_HEIGHT - (height - levelHeight)) * Levels.LEVEL_HEIGHT) / Levels.LEVEL_WIDTH;
        }
        mHeightTrim = 0;
	}
	
	/** 
	 * reloads the level and resets all counters
	 */
	public void reloadLevel() {
		loadLevel(mLevelNumber);
	}
   
	/**
	 * starts the level specified by the input parameter
	 * and resets the move counter to zero
	 * @param lvl level number to be used
	 */
	public void loadLevel(int lvl) {
		// lvl is 1-based. LevelUtils builds a new grid and new positions on every call, so moves
		// made in one play never change the level data. This method also persists the level as
		// current and raises "maxLevel" when lvl exceeds it.
		mCurrentLevel = LevelUtils.getLevel(lvl);
		mStarPosition = LevelUtils.getStartStarPosition(lvl);
		mBlockerPosition = LevelUtils.getStartBlockerPosition(lvl);
		
		SharedPreferences sharedPref = mContext.getApplicationContext().getSharedPreferences("game", Context.MODE_PRIVATE);
		int maxLev = sharedPref.getInt("maxLevel", 1);
			
    	SharedPreferences.Editor ed = sharedPref.edit();
		ed.putInt("currentLevel", lvl);
		if(lvl > maxLev)
	    	ed.putInt("maxLevel", lvl);
		ed.commit();
		
		mLevelNumber = lvl;
		mNumMoves = 0;
	}
	
	/**
	 * accessor for the current game level number
	 * @return the current level number
	 */
	public int getLevelNumber() { return mLevelNumber; }
	
	/**
	 * scales a bitmap to the appropriate block size for the level
	 * @param resourceId resource ID of the bitmap
	 * @return bitmap sized to one block of the 16-column level grid
	 */
	private Bitmap getScaledBitmap(int resourceId) {
		// Blocks are square, with both sides width / 16. A width of 480 gives 30 x 30 pixel
		// blocks.
		return getScaledBitmap(resourceId, (getWidth()-mHeightTrim)/Levels.LEVEL_WIDTH, (getWidth()-mHeightTrim)/Levels.LEVEL_WIDTH);
    }
	
	/**
	 * scales a bitmap to the input parameters
	 * @param resourceId resource ID of the bitmap
	 * @param width desired width of the bitmap
	 * @param height desired height of the bitmap
	 * @return scaled version of the bitmap for the given width and height
	 */
	private Bitmap getScaledBitmap(int resourceId, int width, int height) {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
		
		if (bitmap != null) {
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		return bitmap;
	}
	
	/**
	 * sets the fixed location of the text indicating moves and level
	 */
	private void setupTextPosition() {
		// Places the text baseline one block in from the left and one block down, less the
		// padding.
		mTextPosition = new Position(mBlockWidth + TEXT_PADDING, mBlockHeight - TEXT_PADDING);
	}
	
	/**
	 * Sets up the bitmaps required to draw the current game to the screen
	 */
	private void setupBitmapsForScreen() {
		Log.d(TAG, "setting up bitmap info");
		/* 
		 * The mGameImages array is used to map a level value to the bitmaps
		 * created below. As such, make sure the index used in the array
		 * correlates to the value in the level maps. With the current configuration,
		 * a blank level has 0 at the given position, and it is used as a layout for the 
		 * background of the game.
		 */
		mGameImages = new Bitmap[5];
		// Only the background covers the whole view. Every other image is one block.
		mGameImages[Levels.EMPTY] = getScaledBitmap(R.drawable.empty, getWidth(), getHeight());
		mGameImages[Levels.BRICK] = getScaledBitmap(R.drawable.brick);
		mGameImages[Levels.TARGET] = getScaledBitmap(R.drawable.target);
		mGameImages[Levels.CHARACTER] = getScaledBitmap(R.drawable.character);
		mGameImages[Levels.BLOCKER] = getScaledBitmap(R.drawable.blocker);
		
		// All block spacing is taken from the brick bitmap, so that image must decode.
		mBlockHeight = mGameImages[Levels.BRICK].getHeight();
		mBlockWidth  = mGameImages[Levels.BRICK].getWidth();
	}
	
	/**
	 * Draw the gameboard to the canvas
	 */
    public void onDraw(Canvas canvas) {
		// The background is drawn first so the blocks drawn after it appear on top.
		canvas.drawBitmap(getBitmapFromCharacter(Levels.EMPTY), 0, 0, null);
		int xOffset = mHeightTrim>>1;
	
		int numTargets = 0;
		for (int y = 0; y < mCurrentLevel.length; y++) {
			for (int x = 0; x < mCurrentLevel[y].length; x++) {
				int tile = mCurrentLevel[y][x];
				if (tile == Levels.TARGET) numTargets++;
				
				if(tile > Levels.EMPTY) {
					Bitmap bm = getBitmapFromCharacter(tile);
					if(bm != null)
						canvas.drawBitmap(bm, mBlockWidth*x + xOffset, mBlockHeight*y, null);
				}
			}
		}
		// The level is won once no target cell (2) is left. The listener fires on every frame
		// until it loads another level or finishes.
		if (numTargets < 1 && mListener != null) {
			mListener.onNextLevel();
		}
		
		drawScore(canvas);
    }
    
    /*
     * retrieves the current level and total number of moves
     * and displays them in the upper left corner of the screen
     */
	private void drawScore(Canvas canvas) {
		// getTextBounds overwrites mTextRect, so the box is rebuilt each frame. It is shifted to
		// the baseline position and grown by the padding on every side.
		String text = "Level: " + mLevelNumber + "       Moves: " + mNumMoves;
		mTextPaint.getTextBounds(text, 0, text.length(), mTextRect);
		mTextRect.offset(mTextPosition.x, mTextPosition.y);
		mTextRect.inset(-TEXT_PADDING, -TEXT_PADDING);
		canvas.drawRect(mTextRect, mRectPaint);
		canvas.drawText(text, mTextPosition.x, mTextPosition.y, mTextPaint);
	}
    
    /**
     * A helper method to return a bitmap from a character code
     * @param c one of the valid bitmap characters
     * @return the bitmap that has been mapped to the character (possibly null if it could not be decoded);
     */
    public Bitmap getBitmapFromCharacter(int c) {
    	// c must be 0 to 4, the codes used in the grid.
    	return mGameImages[c];
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }
    /**
     * sets the activity's game listener, which will handle level transitions
     * @param mListener
     */
	public void setGameListener(GameListener mListener) {
		this.mListener = mListener;
	}
	
	/**
	 * accessor for the game listener
	 * @return
	 */
	public GameListener getGameListener() {
		return this.mListener;
	}
	
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {	
	}

	public void surfaceCreated(SurfaceHolder holder) {
		calculateGameDimensions();
		setupBitmapsForScreen();
		setupTextPosition();
		Log.d(TAG, "game surface created!");
		
		// A finished thread cannot be restarted, so a new one is made when the surface returns.
		if (mGameThread != null && !mGameThread.isAlive()) {
			Log.d(TAG, "new game thread created!");
			mGameThread = new GameThread(getHolder(), this);
		}
		
		mGameThread.setRunning(true);
		mGameThread.start();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry = true;
		mGameThread.setRunning(false);
		// Keep waiting until the drawing thread has really ended, so nothing draws on a surface
		// that is going away. Interrupts only cause another join.
		while (retry) {
			try {
				mGameThread.join();
				retry = false;
			} catch (InterruptedException e) {
				//ignore
			}
		}
		Log.d(TAG, "game surface destroyed!");
	}
	
	/**
	 * This method is called when a single tap or the space key is registered
	 * to swap the player and the cube
	 */
	public void swapPositions() {
		// A swap counts as one move. The star's cell must be written before the position
		// references are exchanged, and the blocker's cell after.
		mNumMoves++;
		Position temp = mBlockerPosition;
		// the player takes the blocker's square and the blocker takes the player's
		mCurrentLevel[temp.y][temp.x] = Levels.CHARACTER;
		mBlockerPosition = mStarPosition;
		mStarPosition = temp;
		mCurrentLevel[mBlockerPosition.y][mBlockerPosition.x] = Levels.BLOCKER;
	}
	
	/**
	 * gets the score preferences and stores
	 * the minimum move count from the level that just ended
	 */
	public void storeBestScore() {
		SharedPreferences settings = mContext.getApplicationContext().getSharedPreferences("scores", Context.MODE_PRIVATE);
    	
		// 0 means no best is stored yet. The best is replaced only by a lower count.
		int minMoves = settings.getInt("minMoves_" + mLevelNumber, 0);
		if(minMoves == 0 || minMoves > mNumMoves) {
			SharedPreferences.Editor ed = settings.edit();
			ed.putInt("minMoves_" + mLevelNumber, mNumMoves);
			ed.commit();
		}
	}
	
	/**
	 * returns the minimum number of moves 
	 * that the user has performed in any attempt
	 * to complete the level
	 * @return
	 */
	public int getMinMoves() {
		SharedPreferences settings = mContext.getApplicationContext().getSharedPreferences("scores", Context.MODE_PRIVATE);
    	// Returns 0 when the level has never been completed.
    	return settings.getInt("minMoves_" + mLevelNumber, 0);
	}
	
	/**
	 * return the number of moves that the user has
	 * taken up to this point in the level
	 * @return
	 */
	public int getNumMoves() {
		return mNumMoves;
	}
    
	/**
    * Hardware key listener
    */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			ret = true;
			// Move up
			updatePosition(DIRECTION_UP);
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			ret = true;
			updatePosition(DIRECTION_DOWN);
			// Move down
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			ret = true;
			updatePosition(DIRECTION_LEFT);
			// Move left
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			ret = true;
			updatePosition(DIRECTION_RIGHT);
			// Move right
			break;
		case KeyEvent.KEYCODE_SPACE:
			ret = true;
			// Swap cube
			swapPositions();
			break;
		}	
		return ret;
	}
	
	/**
	 * moves the player in the given direction (from keys or swipes)
	 * @param direction
	 */
	private void updatePosition(int direction) {
		int x = 0;
		int y = 0;
		switch (direction) {
		case DIRECTION_UP:
			y=-1;
			break;
		case DIRECTION_DOWN:
			y=1;
			break;
		case DIRECTION_LEFT:
			x=-1;
			break;
		case DIRECTION_RIGHT:
			x=1;
			break;
		default:
			//drop through
		}
		move(x,y);
	}

	/**
	 * The star slides one cell per step and stops before a brick (1) or the blocker (4). Each cell
	 * it leaves is set to 0, which is how targets it passes over are collected. A whole slide
	 * counts as one move, and only if it moved at least one cell.
	 */
	public void move(int x, int y) {
		boolean collision = false;
		int moves=0;
		while (!collision) {
			mCurrentLevel[mStarPosition.y][mStarPosition.x] = Levels.EMPTY;
			mStarPosition.y+=y;
			mStarPosition.x+=x;
			int tile = mCurrentLevel[mStarPosition.y][mStarPosition.x];
			if (tile != Levels.BRICK && tile!=Levels.BLOCKER && mStarPosition.y < Levels.LEVEL_HEIGHT && mStarPosition.x < Levels.LEVEL_WIDTH) {
				moves++;
			} else {
				collision = true;
				mStarPosition.y-=y;
				mStarPosition.x-=x;
			}
			mCurrentLevel[mStarPosition.y][mStarPosition.x] = Levels.CHARACTER;
		}
		if (moves > 0) mNumMoves++;
	}
	
	/**
	 * Saves the state of the current game as a string
	 * level grid (9x16 digits),level#(starting at 1),starX,starY,blockerX,blockerY,moves
	 * @return
	 */
	public String saveGameState() {
		Log.d(TAG, "saving game state!");
		// The string holds 144 single digits in row-major order, then
		// ",level,starX,starY,blockerX,blockerY,moves", for example ",1,3,4,5,6,0". Cell codes
		// must therefore stay between 0 and 9.
		String gameString = "";
		// Holding the holder's monitor keeps this from interleaving with any other code that
		// synchronizes on the same holder.
		synchronized (getHolder()) {
			for (int i = 0; i < Levels.LEVEL_HEIGHT; i++) {
				for (int j = 0; j < Levels.LEVEL_WIDTH; j++) {
					gameString += mCurrentLevel[i][j];
				}
			}
			gameString += ","+mLevelNumber + 
						","+mStarPosition.x + 
						","+mStarPosition.y + 
						","+mBlockerPosition.x + 
						","+mBlockerPosition.y + 
						","+mNumMoves;
		}
		return gameString;
	}
	
	public void restoreGameState(String savedGame) {
		Log.d(TAG, "restoring game state!");
		synchronized (getHolder()) {
			try{
				// Fields are read in the order saveGameState writes them. Any malformed string
				// ends in reloadLevel, which rebuilds the grid, positions and move count for
				// mLevelNumber.
				String[] info = savedGame.split(",");
				for (int i = 0; i < Levels.LEVEL_HEIGHT; i++) {
					for (int j = 0; j < Levels.LEVEL_WIDTH; j++) {
						mCurrentLevel[i][j] = info[0].charAt((i*Levels.LEVEL_WIDTH) + j) - '0';
					}
				}
				mLevelNumber = Integer.valueOf(info[1]);
				mStarPosition.x = Integer.valueOf(info[2]);
				mStarPosition.y = Integer.valueOf(info[3]);
				mBlockerPosition.x = Integer.valueOf(info[4]);
				mBlockerPosition.y = Integer.valueOf(info[5]);
				mNumMoves = Integer.valueOf(info[6]);
				
				Log.d(TAG, "Level number: "+mLevelNumber);
				Log.d(TAG, "Star X: "+mStarPosition.x);
				Log.d(TAG, "Star Y: "+mStarPosition.y);
				Log.d(TAG, "Block X: "+mBlockerPosition.x);
				Log.d(TAG, "Block Y: "+mBlockerPosition.y);
				Log.d(TAG, "Block Y: "+mNumMoves);
				
			}catch(Exception e){
				reloadLevel();
			}
			
		}
	}

	/** 
	 * This method provides the user with swipe-based controls to control that 
	 * position of the element
	 */
	public class DStarGestureListener extends GestureDetector.SimpleOnGestureListener {
	    @Override
	    public boolean onDown(MotionEvent e) {
	        // Returning true from onDown is what lets the detector go on to report flings and
	        // taps.
	        return true;
	    }
		/*The onFling method is used to detect swipes in the horizontal and vertical directions
         */
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			int direction = -1;
			//Swipes preformed are mapped to the appropriate directions
			if(Math.abs(e1.getY()-e2.getY())>Math.abs(e1.getX()-e2.getX())){
				if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
					direction = DIRECTION_UP;
				} else if(e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
					direction = DIRECTION_DOWN;
				}
			}else{ 
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					direction = DIRECTION_LEFT;
				}else if(e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY){
					direction = DIRECTION_RIGHT;
				}
			}
			// send the direction to the updatePosition() so the proper action occurs.
			if (direction != -1){
				updatePosition(direction);
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}
		
	    @Override
	    public void	onShowPress(MotionEvent e) {
	    	super.onShowPress(e);
	    }
	    
		/**
		 * Fires only once a tap is known not to be the first half of a double tap.
		 */
		public boolean onSingleTapConfirmed(MotionEvent e) {
			swapPositions(); 
		    return super.onSingleTapConfirmed(e);
		}
	}
}
