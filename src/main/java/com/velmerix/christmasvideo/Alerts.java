/*
 * Shows a titled message dialog whose one button, labelled by Util.OKbuttonText, only closes it.
 */
package com.velmerix.christmasvideo;

import android.app.Activity;
import android.app.AlertDialog;

public class Alerts {
	public static void showAlert(String title, String message, Activity activity) {
		new AlertDialog.Builder(activity)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(Util.OKbuttonText(), null)
			.show();
	}
}
