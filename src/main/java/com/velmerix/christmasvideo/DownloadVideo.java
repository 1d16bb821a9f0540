package com.velmerix.christmasvideo;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the selected video from Global.videoHost into files/christmasvideo, then sends
 * message 1 to VideoMsgEntryView.imageHandler, which plays it and stops this service.
 */
public class DownloadVideo extends Service {
	private static final String TAG = "DownloadVideo";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String name = Global.aVideoFileName[Global.picSelected];
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(name);
				VideoMsgEntryView.imageHandler.sendEmptyMessage(1);
			}
		}).start();
		return START_NOT_STICKY;
	}

	private void download(String name) {
		File dir = new File(getFilesDir().getAbsolutePath() + VideoMsgEntryView.IMAGE_PATH);
		dir.mkdirs();
		// The file gets its name only when complete, so a broken download never counts as stored.
		File part = new File(dir, name + ".part");
		try {
			try (InputStream in = new URL(Global.videoHost + name).openStream();
					OutputStream out = new FileOutputStream(part)) {
				byte[] buff = new byte[8192];
				int read;
				while ((read = in.read(buff)) > 0) {
					out.write(buff, 0, read);
				}
			}
			part.renameTo(new File(dir, name));
		} catch (Exception e) {
			Log.v(TAG, "download failed: " + e);
			part.delete();
		}
	}
}
