/*
 * Drives GameActivity under Robolectric with key presses, synthetic touches and button clicks, and
 * checks the results through the text GameSurface.saveGameState returns, the stored preferences
 * and one drawn frame. start builds the activity for a level; play and touch feed input; state and
 * targetsLeft read the saved text. drawFrame runs a real GameThread for exactly one frame against
 * a proxy holder, and then idles the main looper. Each finishing test checks the stores and the
 * screen only after that frame.
 */
package com.bralafen.dstar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	/** A shortest win of level 1 and of level 32: U, D, L, R are D-pad keys, S the space key. */
	private static final String WIN_LEVEL_1 = "SULDRDLDLSR";
	private static final String WIN_LEVEL_32 =
			"USULDRSDLDRLURDLRSLDLRULULDLDSULDLDRSUSLSDLSULDSRULDRSDR";

	private ActivityController<GameActivity> controller;
	private GameActivity activity;
	private GameSurface gs;

	private void start(int level) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
				.putExtra("level", level);
		controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
		activity = controller.get();
		gs = activity.findViewById(R.id.gameSurface);
	}

	private void play(String moves) {
		for (char c : moves.toCharArray()) {
			// Any character other than U, D, L or R becomes the space key, which is why S in the
			// win strings means space.
			int code = c == 'U' ? KeyEvent.KEYCODE_DPAD_UP : c == 'D' ? KeyEvent.KEYCODE_DPAD_DOWN
					: c == 'L' ? KeyEvent.KEYCODE_DPAD_LEFT : c == 'R' ? KeyEvent.KEYCODE_DPAD_RIGHT
					: KeyEvent.KEYCODE_SPACE;
			// Sending both down and up makes each character one full key press.
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		}
	}

	/** A touch from (300, 300) to (300 + dx, 300 + dy) in 40 ms, then a second for a tap to be confirmed. */
	private void touch(int dx, int dy) {
		long t = SystemClock.uptimeMillis();
		int x = 300, y = 300;
		gs.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Integer division spreads the move over four steps, so a dx of -30 gives x offsets of -7,
		// -15, -22 and -30.
		for (int i = 1; i <= 4; i++)
			gs.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
					x + dx * i / 4, y + dy * i / 4, 0));
		gs.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The saved text's tail: level, star x, star y, blocker x, blocker y, moves. */
	private int[] state() {
		// parts[0] is the board text and parts 1 to 6 are the integers, so after U on level 1 this
		// gives {1, 6, 1, 8, 7, 1}.
		String[] parts = gs.saveGameState().split(",");
		int[] state = new int[6];
		for (int i = 0; i < 6; i++) state[i] = Integer.parseInt(parts[i + 1]);
		return state;
	}

	private int targetsLeft() {
		// Removing every character but 2 from the board field leaves one character for each target
		// still on the board.
		return gs.saveGameState().split(",")[0].replaceAll("[^2]", "").length();
	}

	/**
	 * The surface appears as on a device, then one frame is drawn by a GameThread whose holder
	 * hands out a canvas, which Robolectric's own holder never does. Returns the texts drawn.
	 */
	private List<String> drawFrame(Bitmap into) throws InterruptedException {
		// Creating and then destroying the surface runs its setup as on a device, and destroying
		// it ends the surface's own drawing thread, so only the thread started below draws.
		gs.surfaceCreated(gs.getHolder());
		gs.surfaceDestroyed(gs.getHolder());
		List<String> texts = new ArrayList<>();
		// Texts are recorded here instead of being drawn, while all other drawing still reaches
		// the bitmap, whose pixels the tests then read.
		Canvas canvas = new Canvas(into) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		};
		// The proxy runs on the GameThread, so at unlockCanvasAndPost it can stop that thread and
		// run's loop ends after one frame. Every other holder method returns null.
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> {
					if (method.getName().equals("lockCanvas")) return canvas;
					if (method.getName().equals("unlockCanvasAndPost"))
						((GameThread) Thread.currentThread()).setRunning(false);
					return null;
				});
		GameThread thread = new GameThread(holder, gs);
		thread.setRunning(true);
		thread.start();
		// The ten-second limit makes a hung frame fail the asserts instead of blocking the test
		// run.
		thread.join(10000);
		// Work the frame posted to the main thread, such as a dialog, runs before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return texts;
	}

	private List<String> drawFrame() throws InterruptedException {
		return drawFrame(Bitmap.createBitmap(gs.getWidth(), gs.getHeight(), Bitmap.Config.ARGB_8888));
	}

	private SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	@Test
	public void playScreenDrawsTheLevelBoardAndTheScore() throws Exception {
		start(3);
		Bitmap frame = Bitmap.createBitmap(gs.getWidth(), gs.getHeight(), Bitmap.Config.ARGB_8888);
		List<String> texts = drawFrame(frame);
		assertEquals("Level: 3       Moves: 0", texts.get(0));
		// The board is 16 blocks wide, so the pixel at the centre of the star's block must match
		// the centre pixel of the character image.
		int block = gs.getWidth() / 16;
		Levels.Position star = LevelUtils.getStartStarPosition(3);
		Bitmap character = BitmapFactory.decodeResource(activity.getResources(), R.drawable.character);
		assertEquals(character.getPixel(character.getWidth() / 2, character.getHeight() / 2),
				frame.getPixel(star.x * block + block / 2, star.y * block + block / 2));
	}

	@Test
	public void dpadSlidesTheStarAndCollectsTargets() {
		start(1);
		play("U");
		assertEquals(4, targetsLeft());
		assertArrayEquals(new int[] {1, 6, 1, 8, 7, 1}, state());
	}

	@Test
	public void aSlideStopsBeforeTheBlockerAndOnlyAMoveCounts() {
		start(1);
		play("R");
		// On level 1 the star starts at (6, 7) and the blocker at (8, 7), so sliding right stops
		// at (7, 7). Of the two U presses only the first moves the star, so the count is 2, not 3.
		assertArrayEquals(new int[] {1, 7, 7, 8, 7, 1}, state());
		play("UU");
		assertArrayEquals(new int[] {1, 7, 1, 8, 7, 2}, state());
	}

	@Test
	public void swipesSlideTheStarAndShortOnesDoNot() {
		start(1);
		touch(0, -200);
		assertArrayEquals(new int[] {1, 6, 1, 8, 7, 1}, state());
		// A 30-pixel swipe leaves the state unchanged, while the 200-pixel swipe moves the star
		// from (6, 1) to (5, 1).
		touch(-30, 0);
		touch(-200, 0);
		assertArrayEquals(new int[] {1, 5, 1, 8, 7, 2}, state());
	}

	@Test
	public void aTapOrTheSpaceKeySwapsStarAndBlocker() {
		start(1);
		touch(0, 0);
		// A swap counts as a move: the tap gives 1 and the space key, swapping back, gives 2.
		assertArrayEquals(new int[] {1, 8, 7, 6, 7, 1}, state());
		play("S");
		assertArrayEquals(new int[] {1, 6, 7, 8, 7, 2}, state());
	}

	@Test
	public void resetButtonStartsTheLevelAgain() {
		start(1);
		String begin = gs.saveGameState();
		play("UL");
		activity.findViewById(R.id.resetButton).performClick();
		// Comparing the whole saved text checks the board as well as the positions.
		assertEquals(begin, gs.saveGameState());
	}

	@Test
	public void finishingALevelStoresTheBestAndOpensTheNextLevel() throws Exception {
		start(1);
		play(WIN_LEVEL_1);
		drawFrame();
		// 11 is the length of WIN_LEVEL_1, since each of its presses counts as one move.
		assertEquals(11, prefs("scores").getInt("minMoves_1", 0));
		assertEquals(2, gs.getLevelNumber());
		assertEquals(2, prefs("game").getInt("maxLevel", 1));
		assertEquals(0, gs.getNumMoves());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void onlyABeatenEarlierBestShowsTheDialogAndIsReplaced() throws Exception {
		prefs("scores").edit().putInt("minMoves_1", 5).commit();
		start(1);
		play(WIN_LEVEL_1);
		drawFrame();
		// A stored best of 5 beats 11, so it is kept and no dialog appears. A stored 20 below is
		// worse, so it is replaced and the dialog names both.
		assertEquals(5, prefs("scores").getInt("minMoves_1", 0));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		prefs("scores").edit().putInt("minMoves_1", 20).commit();
		start(1);
		play(WIN_LEVEL_1);
		drawFrame();
		assertEquals(11, prefs("scores").getInt("minMoves_1", 0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		String message = shadowOf(dialog).getMessage().toString();
		assertTrue(message, message.contains("Previous Best: 20") && message.contains("Current Best: 11"));
	}

	@Test
	public void finishingTheLastLevelClosesTheGameScreen() throws Exception {
		start(32);
		play(WIN_LEVEL_32);
		drawFrame();
		// 56 is the length of WIN_LEVEL_32. Level 32 is the last of the 32 levels, so the screen
		// closes instead of moving on.
		assertEquals(56, prefs("scores").getInt("minMoves_32", 0));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pauseSavesTheGameAndRestartRestoresIt() {
		start(1);
		play("UL");
		String saved = gs.saveGameState();
		controller.pause().stop();
		// The reset made while stopped is undone by the restart, so the state comes back from what
		// pause saved.
		activity.findViewById(R.id.resetButton).performClick();
		controller.restart();
		assertEquals(saved, gs.saveGameState());
	}

	@Test
	public void anUnreadableSavedGameRestartsTheLevel() {
		start(1);
		String begin = gs.saveGameState();
		play("UL");
		controller.pause().stop();
		// The second field of this text is not a number, so restoring it fails and the level
		// starts again.
		activity.getPreferences(Context.MODE_PRIVATE).edit().putString("gameState", "0120,x").commit();
		controller.restart();
		assertEquals(begin, gs.saveGameState());
	}
}
