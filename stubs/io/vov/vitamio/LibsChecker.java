/*
 * Stand-in for Vitamio's io.vov.vitamio.LibsChecker (not served by any registry). Vitamio unpacks
 * its native decoders before the first play; this stand-in plays through Android's own media
 * player, which has nothing to unpack, so the check always lets the activity go on.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {
	public static boolean checkVitamioLibs(Activity activity) {
		return true;
	}
}
