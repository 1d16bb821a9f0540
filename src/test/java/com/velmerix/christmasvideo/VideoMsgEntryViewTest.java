/*
 * Drives the VideoMsgEntryView player through Robolectric for bundled, downloadable and missing
 * videos. Each case sets Global.picSelected, builds the activity, and checks what it plays, starts
 * or shares. Downloads run the DownloadVideo service by hand against a loopback HTTP server whose
 * port is written into Global.videoHost. The shared helpers check that a shared content URI reads
 * back the expected bytes.
 */
package com.velmerix.christmasvideo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VideoMsgEntryViewTest {
	/**
	 * Arbitrary bytes that the server returns, compared against stored and shared files.
	 */
	private static final byte[] CLIP = "served clip bytes".getBytes();

	/** FileProvider caches its roots for the process, but every test here has a new files dir. */
	@Before
	public void forgetFileProviderRoots() throws Exception {
		// The private static sCache field keeps the roots of the previous test's files dir.
		// Clearing it lets FileProvider resolve URIs inside the current one.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	/**
	 * The selection must be set before setup(), which runs create through resume. By the time
	 * setup() returns, the player has already chosen its video.
	 */
	private VideoMsgEntryView open(int picture) {
		Global.picSelected = picture;
		return Robolectric.buildActivity(VideoMsgEntryView.class).setup().get();
	}

	private ShadowVideoView video(VideoMsgEntryView activity) {
		return shadowOf((VideoView) activity.findViewById(R.id.videoview));
	}

	/**
	 * Builds the path under files/christmasvideo where a finished download is expected to end up.
	 */
	private File stored(int picture) {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "christmasvideo/" + Global.aVideoFileName[picture]);
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buff = new byte[1024];
		// Stops when read returns 0 or -1.
		for (int n; (n = in.read(buff)) > 0; ) {
			out.write(buff, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** Runs the service that the player started against a loopback host serving CLIP at /video5.mp4 only. */
	private void download(VideoMsgEntryView activity) throws Exception {
		// Port 0 lets the system choose a free port, which is then copied into Global.videoHost.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			boolean found = exchange.getRequestURI().getPath().equals("/video5.mp4");
			// A length of -1 sends the 404 with no body. Any path other than /video5.mp4 fails, so
			// index 5 (video6.mp4) makes a download fail.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? CLIP.length : -1);
			if (found) {
				exchange.getResponseBody().write(CLIP);
			}
			exchange.close();
		});
		server.start();
		try {
			Global.videoHost = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			// This dialog was shown by the player when it started the download. Its dismissal is
			// the sign that message 1 reached the player's handler.
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			Intent service = shadowOf(activity).getNextStartedService();
			assertEquals(DownloadVideo.class.getName(), service.getComponent().getClassName());
			// Robolectric records a started service but doesn't run it, so the captured intent is
			// used to create DownloadVideo and call onStartCommand, which spawns the download
			// thread.
			Robolectric.buildService(DownloadVideo.class, service).create().startCommand(0, 1);
			// Polls for at most 200 × 50 ms = 10 s. Idling the main looper runs the handler
			// message posted from the download thread, and that message closes the dialog.
			for (int i = 0; i < 200 && dialog.isShowing(); i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertFalse(dialog.isShowing());
			// The handler also stopped the service.
			assertEquals(DownloadVideo.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
		} finally {
			// The server stops even when an assertion above fails.
			server.stop(0);
		}
	}

	/**
	 * Share wraps ACTION_SEND in a chooser titled "Send Video". The inner intent is what gets
	 * checked.
	 */
	private Intent sentVideo(VideoMsgEntryView activity, byte[] expected) throws Exception {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Send Video", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertSends(activity, send, expected);
		return send;
	}

	private void assertSends(VideoMsgEntryView activity, Intent send, byte[] expected) throws Exception {
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("video/mp4", send.getType());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// Reading through the content resolver proves the URI resolves to the expected bytes, not
		// just that it has the right authority.
		assertEquals("com.velmerix.christmasvideo.fileprovider", uri.getAuthority());
		assertArrayEquals(expected, read(activity.getContentResolver().openInputStream(uri)));
	}

	@Test
	public void bundledVideoPlaysFromTheRawResource() {
		VideoMsgEntryView activity = open(1);
		// Index 1 falls inside the three bundled raw videos, so it plays from an android.resource
		// URI with no download service.
		assertEquals("android.resource://com.velmerix.christmasvideo/" + R.raw.video2, video(activity).getVideoURIString());
		assertEquals(ShadowVideoView.START, video(activity).getCurrentVideoState());
		assertNull(shadowOf(activity).getNextStartedService());
	}

	@Test
	public void missingVideoIsDownloadedPlayedAndThenPlayedFromStore() throws Exception {
		// Index 4 is past the bundled videos and has no stored file, so the player starts the
		// download first. After it, the player plays the stored file by path, and a second open
		// finds that file and starts no service.
		VideoMsgEntryView activity = open(4);
		download(activity);
		assertArrayEquals(CLIP, Files.readAllBytes(stored(4).toPath()));
		assertEquals(stored(4).getPath(), video(activity).getVideoURIString());
		assertEquals(ShadowVideoView.START, video(activity).getCurrentVideoState());

		activity = open(4);
		assertNull(shadowOf(activity).getNextStartedService());
		assertEquals(stored(4).getPath(), video(activity).getVideoURIString());
	}

	@Test
	public void failedDownloadStoresNothing() throws Exception {
		// The 404 makes openStream throw, so DownloadVideo deletes the .part file and never
		// renames it. Message 1 is sent anyway, so the dialog still closes.
		download(open(5));
		assertFalse(stored(5).exists());
		assertFalse(new File(stored(5).getPath() + ".part").exists());
	}

	@Test
	public void shareSendsTheBundledVideoThroughTheChooser() throws Exception {
		VideoMsgEntryView activity = open(0);
		activity.findViewById(R.id.share).performClick();
		byte[] clip = read(activity.getResources().openRawResource(R.raw.video1));
		sentVideo(activity, clip);
		// A bundled video has no file of its own, so sharing first copies the raw resource to
		// christmasvideo/xmas.mp4.
		assertArrayEquals(clip, Files.readAllBytes(new File(activity.getFilesDir(), "christmasvideo/xmas.mp4").toPath()));
	}

	@Test
	public void shareSendsADownloadedVideoWhereItIsStored() throws Exception {
		// Writing the file beforehand makes index 3 count as downloaded. Share then sends that
		// file directly and makes no xmas.mp4 copy.
		stored(3).getParentFile().mkdirs();
		Files.write(stored(3).toPath(), CLIP);
		VideoMsgEntryView activity = open(3);
		activity.findViewById(R.id.share).performClick();
		sentVideo(activity, CLIP);
		assertFalse(new File(activity.getFilesDir(), "christmasvideo/xmas.mp4").exists());
	}

	@Test
	public void whatsappGetsTheSameIntentOrAToastWhenItIsMissing() throws Exception {
		VideoMsgEntryView activity = open(2);
		// The Whatsapp button sends the same ACTION_SEND straight to the com.whatsapp package,
		// with no chooser.
		activity.findViewById(R.id.shareWhatsapp).performClick();
		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.whatsapp", send.getPackage());
		assertSends(activity, send, read(activity.getResources().openRawResource(R.raw.video3)));

		// With checkActivities on, starting an activity that nothing resolves fails. Because
		// com.whatsapp isn't installed, the player shows a toast instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		activity.findViewById(R.id.shareWhatsapp).performClick();
		assertEquals("Cannot send by Whatsapp", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noAdLoadsAndBackClosesThePlayer() {
		VideoMsgEntryView activity = open(0);
		// InterstitialAd.isLoaded always returns false here, so back closes the player without
		// showing an ad.
		assertFalse(activity.mInterstitialAd.isLoaded());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
