package com.velmerix.christmasvideo;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ImageView;

/** Shows a promotional image in a dialog that OK closes. */
public class GifDialog {
	public static void show(Activity activity, int item) {
		ImageView image = new ImageView(activity);
		image.setImageResource(item);
		new AlertDialog.Builder(activity)
			.setView(image)
			.setPositiveButton(Util.OKbuttonText(), null)
			.show();
	}
}
