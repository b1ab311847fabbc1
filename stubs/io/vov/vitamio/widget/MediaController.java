/*
 * Stand-in for Vitamio's io.vov.vitamio.widget.MediaController (not served by any registry):
 * Android's MediaController (show, setEnabled, setAnchorView), which the stand-in VideoView takes.
 */
package io.vov.vitamio.widget;

import android.content.Context;

public class MediaController extends android.widget.MediaController {
	public MediaController(Context context) {
		super(context);
	}
}
