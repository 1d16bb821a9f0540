/*
 * Passes straight to GifDialog.show, so the drawable appears in an OK-closed dialog.
 */
package com.velmerix.christmasvideo;

import android.app.Activity;

public class HalloweenDialog {
	public static void show(Activity activity, int item) {
		GifDialog.show(activity, item);
	}
}
