/*
 * Builds the selector grid activity through create, start and resume in Robolectric. It then draws
 * the window's decor view into a bitmap and writes it as a PNG file, giving a viewable picture of
 * the launch screen.
 */
package com.velmerix.christmasvideo;

import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Starts the app in Robolectric and saves a picture of its first screen (README: start). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		View screen = Robolectric.buildActivity(VideoSelector.class).setup().get().getWindow().getDecorView();
		// The bitmap takes the size of the laid-out decor view, and NATIVE graphics mode lets draw
		// put real pixels into it.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new android.graphics.Canvas(bitmap));
		// The relative path resolves against the test run's working directory, so the absolute
		// form is printed to show where it landed.
		File file = new File("target/VideoSelector.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to " + file);
	}
}
