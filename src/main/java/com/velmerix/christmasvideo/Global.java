package com.velmerix.christmasvideo;

/**
 * Values shared by the screens. A picture index picks the same video in aVideoImageResId,
 * aVideoFileName and, below its length, mp4RawResource.
 */
public class Global {
	public static int language = 0;				// 0 English, 1 Traditional Chinese, else Simplified
	public static int picSelected = 0;
	public static String UID = "";
	public static String tracking = "";
	public static String trackingCommon = "";

	public static int[] aVideoImageResId = {
		R.drawable.thumb1, R.drawable.thumb2, R.drawable.thumb3, R.drawable.thumb4,
		R.drawable.thumb5, R.drawable.thumb6, R.drawable.thumb7 };
	// Bundled videos; the others are downloaded from videoHost.
	public static int[] mp4RawResource = { R.raw.video1, R.raw.video2, R.raw.video3 };
	public static String[] aVideoFileName = {
		"video1.mp4", "video2.mp4", "video3.mp4", "video4.mp4",
		"video5.mp4", "video6.mp4", "video7.mp4" };

	// Base address of the video host (stubs/videos served on this machine).
	public static String videoHost = "http://127.0.0.1:8000/";

	public static int[] GIF_AD = { R.drawable.gif_ad1, R.drawable.gif_ad2, R.drawable.gif_ad3, R.drawable.gif_ad4 };
	public static int[] AD_1xx = { R.drawable.ad_101 };
}
