/*
 * Seeds the game and scores preferences, then launches whichever activity the package's launcher
 * intent names and checks its level gallery. One test checks each item's image, lock and best
 * against the seeded values. The others check that a tap on an unlocked level opens GameActivity
 * on that level and that a tap on a locked one starts nothing.
 */
package com.bralafen.dstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LevelSelectActivityTest {
	private Activity activity;
	private Gallery gallery;

	/** Levels 1 to 3 unlocked, bests stored for levels 1 and 2, level 2 played last. */
	@Before
	public void launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("game", Context.MODE_PRIVATE).edit().putInt("maxLevel", 3).putInt("currentLevel", 2).commit();
		app.getSharedPreferences("scores", Context.MODE_PRIVATE).edit().putInt("minMoves_1", 11).putInt("minMoves_2", 7).commit();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The start activity is looked up from the launcher intent at run time, so the test
		// follows whatever the manifest declares.
		Class<? extends Activity> start =
				Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		activity = Robolectric.buildActivity(start, launcher).setup().get();
		gallery = activity.findViewById(R.id.gallery);
	}

	@Test
	public void galleryShowsEveryLevelWithLocksAndBests() {
		Adapter adapter = gallery.getAdapter();
		assertEquals(32, adapter.getCount());
		for (int i = 0; i < 32; i++) {
			View item = adapter.getView(i, null, gallery);
			ImageView image = item.findViewById(R.id.levelImage);
			// Each item must show the drawable named level plus its one-based number.
			assertEquals(activity.getResources().getIdentifier("level" + (i + 1), "drawable",
					activity.getPackageName()), shadowOf(image.getDrawable()).getCreatedFromResId());
			// With maxLevel 3, positions 0 to 2 are unlocked and position 3, level 4, is the first
			// locked one.
			assertEquals("level " + (i + 1), i >= 3,
					item.findViewById(R.id.lockImage).getVisibility() == View.VISIBLE);
			String best = ((TextView) item.findViewById(R.id.bestScore)).getText().toString();
			// Only levels with a stored best show text. Level 3, unlocked but never finished,
			// shows an empty string.
			assertEquals(i == 0 ? "Best: 11" : i == 1 ? "Best: 7" : "", best);
		}
		// currentLevel 2 selects position 1, since positions are zero-based.
		assertEquals(1, gallery.getSelectedItemPosition());
	}

	@Test
	public void tapOnAnUnlockedLevelOpensTheGameOnIt() {
		// Position 2 is level 3, the highest unlocked level. The started intent is then built into
		// a GameActivity to check the level it opens.
		gallery.performItemClick(gallery.getSelectedView(), 2, 2);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
		GameActivity game = Robolectric.buildActivity(GameActivity.class, started).setup().get();
		assertEquals(3, ((GameSurface) game.findViewById(R.id.gameSurface)).getLevelNumber());
	}

	@Test
	public void tapOnALockedLevelStartsNothing() {
		// Position 3 is level 4, which is locked.
		gallery.performItemClick(gallery.getSelectedView(), 3, 3);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
