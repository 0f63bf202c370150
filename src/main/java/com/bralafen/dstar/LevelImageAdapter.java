package com.bralafen.dstar;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Gives the level gallery one item for each level: the level's image, the lock on levels above
 * maxLevel, and the level's best move count.
 */
public class LevelImageAdapter extends BaseAdapter {
	private static final int[] LEVEL_IMAGES = {
		R.drawable.level1, R.drawable.level2, R.drawable.level3, R.drawable.level4,
		R.drawable.level5, R.drawable.level6, R.drawable.level7, R.drawable.level8,
		R.drawable.level9, R.drawable.level10, R.drawable.level11, R.drawable.level12,
		R.drawable.level13, R.drawable.level14, R.drawable.level15, R.drawable.level16,
		R.drawable.level17, R.drawable.level18, R.drawable.level19, R.drawable.level20,
		R.drawable.level21, R.drawable.level22, R.drawable.level23, R.drawable.level24,
		R.drawable.level25, R.drawable.level26, R.drawable.level27, R.drawable.level28,
		R.drawable.level29, R.drawable.level30, R.drawable.level31, R.drawable.level32,
	};

	private LayoutInflater mInflater;
	private int mMaxLevel;
	private int[] mBestScores;
	private int mGalleryItemBackground;

	/**
	 * @param maxLevel the highest unlocked level
	 * @param bestScores bestScores[i] is the best of level i + 1, 0 if never finished
	 */
	public LevelImageAdapter(Context context, int maxLevel, int[] bestScores) {
		mInflater = LayoutInflater.from(context);
		mMaxLevel = maxLevel;
		mBestScores = bestScores;
		TypedArray a = context.obtainStyledAttributes(R.styleable.LevelGallery);
		mGalleryItemBackground = a.getResourceId(R.styleable.LevelGallery_android_galleryItemBackground, 0);
		a.recycle();
	}

	public int getMaxLevel() { return mMaxLevel; }

	public int getCount() {
		return Levels.levels.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView
				: mInflater.inflate(R.layout.selector_level, parent, false);
		v.findViewById(R.id.levelView).setBackgroundResource(mGalleryItemBackground);
		((ImageView) v.findViewById(R.id.levelImage)).setImageResource(LEVEL_IMAGES[position]);
		// position is zero-based, so level position + 1 is locked when above maxLevel
		v.findViewById(R.id.lockImage).setVisibility(position < mMaxLevel ? View.GONE : View.VISIBLE);
		int best = mBestScores[position];
		((TextView) v.findViewById(R.id.bestScore)).setText(best > 0 ? "Best: " + best : "");
		return v;
	}
}
