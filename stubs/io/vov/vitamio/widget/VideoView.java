/*
 * Stand-in for Vitamio's io.vov.vitamio.widget.VideoView (not served by any registry): a plain
 * player, Android's VideoView, plus the quality setting videoPlayActivity makes. Android's player
 * has no quality knob: the value is kept and the video plays at its own resolution.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

public class VideoView extends android.widget.VideoView {
	private int videoQuality;

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setVideoQuality(int quality) {
		videoQuality = quality;
	}
}
