package com.bralafen.dstar;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * Draws the game surface frame after frame while running. Each frame is drawn while holding the
 * holder's monitor, the lock that GameSurface's saveGameState and restoreGameState take.
 */
public class GameThread extends Thread {
	private SurfaceHolder mSurfaceHolder;
	private GameSurface mGameSurface;
	private volatile boolean mRunning = false;

	public GameThread(SurfaceHolder surfaceHolder, GameSurface gameSurface) {
		mSurfaceHolder = surfaceHolder;
		mGameSurface = gameSurface;
	}

	/**
	 * false ends the loop after the frame being drawn; surfaceDestroyed then joins the thread
	 * @param running whether frames are drawn
	 */
	public void setRunning(boolean running) {
		mRunning = running;
	}

	@Override
	public void run() {
		while (mRunning) {
			Canvas canvas = mSurfaceHolder.lockCanvas();
			// no canvas while the surface is not there: this frame draws nothing
			if (canvas == null) continue;
			try {
				synchronized (mSurfaceHolder) {
					mGameSurface.onDraw(canvas);
				}
			} finally {
				mSurfaceHolder.unlockCanvasAndPost(canvas);
			}
		}
	}
}
