/*
 * Runs one game screen. It reads the level number from the launching intent (1 if there are no
 * extras) and loads it into the GameSurface. It then reacts to the surface's level-cleared
 * callback: it shows a dialog when the stored best for that level was beaten, records the score,
 * and then loads the next level or finishes after the last entry in Levels.levels. The surface's
 * state string is saved to this activity's private preferences in onPause and handed back to the
 * surface in onRestart.
 */
package com.bralafen.dstar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

public class GameActivity extends Activity {
    private static final String TAG = "GameActivity";
    private static final String KEY = "gameState";
    GameSurface gs;
    ScoreThread score = new ScoreThread();
    int level;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.game);

        level = 1;

        // retrieve the selected level from the activity's intent if it exists
        Bundle extra = getIntent().getExtras();
        if(extra != null){
            level = extra.getInt("level");
        }
        
        gs = findViewById(R.id.gameSurface);
        gs.loadLevel(level);
        gs.setGameListener(new GameSurface.GameListener() {
            public void onNextLevel() {
                Log.d(TAG, "Loading Next Level...");
                int min = gs.getMinMoves();
                int curMoves = gs.getNumMoves();
                // A stored minimum of 0 means no best exists yet, so the dialog appears only when
                // an earlier best was beaten. For example, min 12 and curMoves 9 shows "Previous
                // Best: 12" and "Current Best: 9".
                if(min > 0 && curMoves < min){
                    score.setMin(min);
                    score.setCurrentScore(curMoves);
                    // Dialog creation is posted to the UI thread rather than run inline, because
                    // this callback comes from the surface's drawing code.
                    runOnUiThread(score);
                }

                // This must run after getMinMoves above. Storing first would overwrite the old
                // best, and the comparison would then read the new value.
                gs.storeBestScore();

                /* call the finish method if the user beats the last level, otherwise
                 * resume the game engine for the next level
                 */
                int nextLev = gs.getLevelNumber() + 1;
                // Level numbers are 1-based, so a next level equal to Levels.levels.length is
                // still loadable; any number above it ends the activity.
                if(nextLev <= Levels.levels.length)
                    gs.loadLevel(gs.getLevelNumber() + 1);
                else
                    GameActivity.this.finish();
            }
        });
        
        Button reset = findViewById(R.id.resetButton);
        reset.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		// reloadLevel rebuilds the grid from the level data and resets the move count to
        		// zero.
        		gs.reloadLevel();
        	}
        });
    }

    @Override
    protected void onDestroy() {
        // Beating the last level shows the dialog as the activity finishes; close its window here.
        if(score.alert != null) score.alert.dismiss();
        super.onDestroy();
    }
    
    protected void onPause() {
    	// The grid string saved here is what onRestart reads back.
    	SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
        // The string holds the grid digits, then the level number, star x and y, blocker x and y,
        // and the move count, separated by commas.
        editor.putString(KEY, gs.saveGameState());
        // commit writes synchronously, so the state is stored before the pause completes.
        editor.commit();
        super.onPause();
    }
    
    protected void onRestart() {
    	// If the saved string fails to parse, restoreGameState reloads the current level from its
    	// start.
    	gs.restoreGameState(getPreferences(MODE_PRIVATE).getString(KEY, ""));
    	super.onRestart();
    }
    
    /**
     * This is a Runnable, not a thread. min and curr are set just before it is posted, and alert
     * keeps the last dialog so onDestroy can dismiss it.
     */
    public class ScoreThread implements Runnable {
    	int min = 0;
    	int curr = 0;
    	AlertDialog alert;
    	
    	public void setMin(int min) { this.min = min; }    	
    	public void setCurrentScore(int curr) { this.curr = curr; }
    	
    	public void run() {
    		AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.this);
            builder.setMessage("You beat your previous best score!\n\n" +
            					" Previous Best: " + min + "\n" + 
            					" Current Best: " + curr)
                    .setCancelable(true)
                    .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                        	public void onClick(DialogInterface dialog, int id) {
                             //do nothing
                        	}
                    });
            alert = builder.create();
            alert.show();		
    	}
    }
}
