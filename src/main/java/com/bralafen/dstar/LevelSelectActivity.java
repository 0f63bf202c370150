/*
 * Shows a gallery of levels in which only levels up to the highest reached can be started; tapping
 * one launches GameActivity with its 1-based number. On each resume the adapter is rebuilt from
 * the "game" and "scores" preferences that GameSurface writes, so progress made during play shows
 * on return.
 */
package com.bralafen.dstar;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

public class LevelSelectActivity extends Activity {
    private Gallery gallery = null;
	private LevelImageAdapter adapter = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selector);     
    }
    
    public int[] getBestScores() {
	    int[] scores = new int[Levels.levels.length];
	    
	    SharedPreferences settings = getApplicationContext().getSharedPreferences("scores", MODE_PRIVATE);
	    
	    for(int i = 0; i < scores.length; i++) {
	    	// Preference keys are 1-based, so index 0 reads "minMoves_1". A value of 0 means no
	    	// best score has been recorded.
	    	scores[i] = settings.getInt("minMoves_" + (i+1), 0);
	    }
	    
	    return scores;
    }

    /**
     * The gallery is built here rather than in onCreate so that maxLevel, scores and the selection
     * reflect the game just played.
     */
    public void onResume() {
    	super.onResume();
    	
    	// retrieve level state
    	SharedPreferences settings = getApplicationContext().getSharedPreferences("game", MODE_PRIVATE);

    	int maxLevel = settings.getInt("maxLevel", 1);
    	int selectedLevel = settings.getInt("currentLevel", 1);
    	
    	int[] scores = getBestScores();
    	
	    gallery = findViewById(R.id.gallery);
		adapter = new LevelImageAdapter(this, maxLevel, scores);
	    gallery.setAdapter(adapter);
	    gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, View v, int position, long id) { 
		        LevelImageAdapter adapter = (LevelImageAdapter)parent.getAdapter();
		         
		        // Gallery positions are 0-based. If getMaxLevel() returns 3, positions 0 to 2
		        // start levels 1 to 3, and taps on later positions do nothing.
		        if(position < adapter.getMaxLevel()) {
			        startGame(position + 1);
		        }
	        }
	    });
    	
    	// set the gallery widget to the current level
	    gallery.setSelection(selectedLevel-1);
    }
    
    
    public void startGame(int lvl) {
    	Intent i = new Intent(this, GameActivity.class);
	    // GameActivity reads this "level" extra as the level to load.
	    i.putExtra("level", lvl);
	    startActivity(i);
    }
}
