/*
 * Drives the VideoSelector grid through Robolectric. It covers paging of six thumbnails, tap
 * versus swipe, and opening the player. It also covers the launch preferences, the upgrade and
 * launch-count dialogs, and the storage permission request. Shared preferences and Global fields
 * persist between launches within one case, and several cases rely on this to test the second
 * launch.
 */
package com.velmerix.christmasvideo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoSelectorTest {
	/**
	 * Six thumbnail slots make one page, so the seven videos fill one full page and one slot of
	 * the next.
	 */
	private static final int[] SLOTS = { R.id.imgPic1, R.id.imgPic2, R.id.imgPic3, R.id.imgPic4, R.id.imgPic5, R.id.imgPic6 };

	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
	}

	private VideoSelector launch() {
		return Robolectric.buildActivity(VideoSelector.class).setup().get();
	}

	private ImageView slot(VideoSelector activity, int i) {
		return (ImageView) activity.findViewById(SLOTS[i]);
	}

	/**
	 * Gives null for a disabled slot, which is past the last video. Otherwise it gives the picture
	 * index held in the slot's tag.
	 */
	private Integer shownIndex(VideoSelector activity, int i) {
		ImageView view = slot(activity, i);
		return view.isEnabled() ? (Integer) view.getTag() : null;
	}

	/**
	 * Sends down at fromX and up at toX 100 ms later on the first slot, with y fixed at 50. Idling
	 * then runs any work the gesture posted.
	 */
	private void swipe(VideoSelector activity, float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		View view = slot(activity, 0);
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 50, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Takes the next started activity, so each check consumes one launch and a later check sees
	 * only newer ones.
	 */
	private boolean openedPlayer(VideoSelector activity) {
		Intent started = shadowOf(activity).getNextStartedActivity();
		return started != null && new ComponentName(activity, VideoMsgEntryView.class).equals(started.getComponent());
	}

	@Test
	public void launchShowsFirstPageStoresPreferencesAndAsksForStorage() {
		VideoSelector activity = launch();
		for (int i = 0; i < 6; i++) {
			assertEquals(Integer.valueOf(i), shownIndex(activity, i));
		}
		assertEquals(4, prefs().getInt("version", 0));
		assertEquals(0, prefs().getInt("language", -1));
		assertEquals(1, prefs().getInt("cv_new_2", 0));
		String uid = prefs().getString("UID", "");
		assertTrue(uid.startsWith("UID"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(1, request.requestCode);
		assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, request.requestedPermissions);

		// The second launch keeps the stored UID, loads it into Global.UID and raises the count to
		// 2.
		launch();
		assertEquals(uid, prefs().getString("UID", ""));
		assertEquals(uid, Global.UID);
		assertEquals(2, prefs().getInt("cv_new_2", 0));
	}

	@Test
	public void grantedStorageIsNotAskedFor() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertNull(shadowOf(launch()).getLastRequestedPermission());
	}

	@Test
	public void upgradeNoticeShowsOnlyAfterAnOlderVersion() {
		// A stored version equal to the current 4 shows nothing. Only an older stored value such
		// as 3 brings up the upgrade notice.
		prefs().edit().putInt("version", 4).commit();
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		prefs().edit().putInt("version", 3).commit();
		launch();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Upgrade Notice", shadowOf(alert).getTitle());
		assertEquals("Chinese New Year Video. Thank you!", shadowOf(alert).getMessage());
	}

	@Test
	public void launchPromotionShowsFromTheThirdToTheHundredthLaunch() {
		// With 2 stored, the launch writes 3 and shows nothing. With 3 stored, it shows GIF_AD[3 %
		// 4] and writes 4, so the image is picked from the count stored before the increment.
		prefs().edit().putInt("cv_new_2", 2).commit();
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		launch();
		ImageView image = (ImageView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals(Global.GIF_AD[3 % Global.GIF_AD.length], shadowOf(image.getDrawable()).getCreatedFromResId());
		assertEquals(4, prefs().getInt("cv_new_2", 0));

		// Clears the last recorded dialog so the next null check sees only the coming launch. A
		// stored count of 101 shows nothing.
		ShadowAlertDialog.reset();
		prefs().edit().putInt("cv_new_2", 101).commit();
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void buttonsPageThroughSixAndBlankTheSlotsPastTheEnd() {
		VideoSelector activity = launch();
		// On the first page, previous stays on index 0.
		activity.findViewById(R.id.prevPage).performClick();
		assertEquals(Integer.valueOf(0), shownIndex(activity, 0));

		// The second page holds only index 6, and its five other slots are disabled. Next on the
		// last page changes nothing, and previous goes back to indexes 0–5.
		activity.findViewById(R.id.nextPage).performClick();
		assertEquals(Integer.valueOf(6), shownIndex(activity, 0));
		for (int i = 1; i < 6; i++) {
			assertNull(shownIndex(activity, i));
		}
		activity.findViewById(R.id.nextPage).performClick();
		assertEquals(Integer.valueOf(6), shownIndex(activity, 0));

		activity.findViewById(R.id.prevPage).performClick();
		assertEquals(Integer.valueOf(5), shownIndex(activity, 5));
	}

	@Test
	public void swipeOfMoreThanFortyPixelsTurnsThePageAndShorterIsATap() {
		VideoSelector activity = launch();
		// Moving 40 px left counts as a tap: the page stays and the player opens.
		swipe(activity, 100, 60);
		assertEquals(Integer.valueOf(0), shownIndex(activity, 0));
		assertTrue(openedPlayer(activity));

		// Moving 41 px left turns to the next page, and 41 px right turns back. Neither opens the
		// player.
		swipe(activity, 100, 59);
		assertEquals(Integer.valueOf(6), shownIndex(activity, 0));
		assertFalse(openedPlayer(activity));
		swipe(activity, 100, 141);
		assertEquals(Integer.valueOf(0), shownIndex(activity, 0));
		assertFalse(openedPlayer(activity));
	}

	@Test
	public void pickOpensThePlayerAndComingBackLandsOnItsPage() {
		// The controller is kept so the same activity can go through stop and restart.
		ActivityController<VideoSelector> controller = Robolectric.buildActivity(VideoSelector.class).setup();
		VideoSelector activity = controller.get();
		activity.findViewById(R.id.nextPage).performClick();
		slot(activity, 0).performClick();
		// Slot 0 of the second page stands for index 6, which is written to Global.picSelected
		// before the player opens.
		assertEquals(6, Global.picSelected);
		assertTrue(openedPlayer(activity));

		activity.findViewById(R.id.prevPage).performClick();
		// Even after paging back by hand, returning from the player shows the page holding the
		// picked picture again.
		controller.pause().stop().restart().start().resume();
		assertEquals(Integer.valueOf(6), shownIndex(activity, 0));
	}

	@Test
	public void offlinePickNeedsABundledOrDownloadedVideo() throws Exception {
		// A null active network means offline. Index 2 is bundled, so it still opens.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		VideoSelector activity = launch();
		slot(activity, 2).performClick();
		assertTrue(openedPlayer(activity));

		activity.findViewById(R.id.nextPage).performClick();
		// Index 6 is neither bundled nor stored, so the offline pick shows a toast and opens
		// nothing.
		slot(activity, 0).performClick();
		assertFalse(openedPlayer(activity));
		assertEquals("Network not available. Video cannot be downloaded now.", ShadowToast.getTextOfLatestToast());

		File dir = new File(activity.getFilesDir(), "christmasvideo");
		dir.mkdirs();
		// An empty file at the stored path is enough: only its existence is checked, and the pick
		// then opens the player.
		new File(dir, Global.aVideoFileName[6]).createNewFile();
		slot(activity, 0).performClick();
		assertTrue(openedPlayer(activity));
	}

	@Test
	public void backClosesTheGrid() {
		VideoSelector activity = launch();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void refusedStorageClosesTheGridAndGrantedKeepsIt() {
		String[] storage = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
		VideoSelector activity = launch();
		// A granted result for request code 1 keeps the grid open.
		activity.onRequestPermissionsResult(1, storage, new int[] { PackageManager.PERMISSION_GRANTED });
		assertFalse(activity.isFinishing());

		// A denied result finishes the grid with a toast, and so does an empty results array on a
		// fresh launch.
		activity.onRequestPermissionsResult(1, storage, new int[] { PackageManager.PERMISSION_DENIED });
		assertTrue(activity.isFinishing());
		assertEquals("Cannot proceed if permission is not granted to write to storage.", ShadowToast.getTextOfLatestToast());

		activity = launch();
		activity.onRequestPermissionsResult(1, storage, new int[0]);
		assertTrue(activity.isFinishing());
	}
}
