/*
 * Plays the video chosen by Global.picSelected and lets the user share it. Indexes below
 * Global.mp4RawResource.length point to bundled raw resources; higher indexes point to files named
 * by Global.aVideoFileName in the IMAGE_PATH folder under the app's files directory. onCreate
 * plays the video at once when it is available; otherwise it shows a progress dialog and starts
 * the DownloadVideo service. A message with what 1 sent to the static imageHandler then dismisses
 * the dialog, plays the video and stops the service. Sharing first sets the static bSendWhatsapp
 * flag, then sends the video through an ACTION_SEND intent, either to one fixed app package or
 * through a chooser.
 */
package com.velmerix.christmasvideo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class VideoMsgEntryView extends Activity{
	private static final String TAG = "VideoMsgEntryView";
	private static final String IMAGE_FILENAME_PREFIX = "/picture";
	private static final String IMAGE_FILENAME_EXT = ".jpg";
	static final String IMAGE_PATH = "/christmasvideo";
	private static final String VIDEO_FILENAME = "/xmas.mp4";

	private static String sImgFileName ="";
	
	private static int m_scrnHeight;
	private static int m_scrnWidth;	
	private static boolean bSendWhatsapp = false;
	/**
	 * Public and static so that code outside this activity can post to it; a new one is created on
	 * every onCreate, on the main thread's looper.
	 */
	public static ImageHandler imageHandler = null;
	private ProgressDialog mProgressDialog;

	VideoView videoview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView( R.layout.videoview );	
	
	imageHandler = new ImageHandler();
	getView();

	Display display = getWindowManager().getDefaultDisplay();
			
	m_scrnHeight = display.getHeight();  // deprecated
	m_scrnWidth = display.getWidth();  // deprecated				
				  
		
		mAdView = (AdView) findViewById(R.id.ad_view);

       AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)     
        .build();
        mAdView.loadAd(adRequest);
		
		// Create the interstitial.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Create ad listener.
        mInterstitialAd.setAdListener(new AdListener() {
        	@Override
            public void onAdClosed() {
            }
        });

        // Begin loading your interstitial.
        requestNewInterstitial();
        
        // playVideo needs videoview from getView, and the download path needs imageHandler ready
        // for the completion message, so this check runs after both are set up.
        if (bVideoFileExist())
      	  playVideo();
        else downloadVideo();
	} // onCreate

	
    private AdView mAdView;
    InterstitialAd mInterstitialAd;
		
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)     
                .build();
        mInterstitialAd.loadAd(adRequest);
          
      }
    
    private void showInterstitial() {
        // Show the ad if it's ready.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
          mInterstitialAd.show();
        } 
    }
    /**
     * The interstitial shows only if it has finished loading, and the activity closes either way.
     */
    @Override
    public void onBackPressed() {
        showInterstitial();
        super.onBackPressed();
        finish();
    }

    private void getView() {
		
		videoview = (VideoView) findViewById(R.id.videoview);
		MediaController mc = new MediaController(this);
		  mc.setAnchorView(videoview);
		  videoview.setMediaController(mc);
	}
	
    private void playVideo() {
		String uriPath;
		if (Global.picSelected < Global.mp4RawResource.length) {
			uriPath = "android.resource://" + getPackageName() + "/" + Global.mp4RawResource[Global.picSelected];

		
			} else {
				String strDir = getFilesDir().getAbsolutePath()+IMAGE_PATH;
			uriPath = strDir+"/"+Global.aVideoFileName[Global.picSelected];
			
			}
			
		Uri uri = Uri.parse(uriPath);
		videoview.setVideoURI(uri);
		
		videoview.requestFocus();
		videoview.start();	
    }
    
  public void showToastMsg( String strEng, String strChn, String strSch) {
      String toastMsg = Util.selLang(strEng, strChn, strSch);
		Toast toast = Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT);
		toast.show();
      }
      
    /**
     * Button handler that takes the clicked View. shareRawVideo and shareStoredVideo read the
     * static flag it sets, so the flag must be set before shareImageCommon runs.
     */
    public void shareImageByWhatsapp(View target) {
    	bSendWhatsapp = true;
    			shareImageCommon();
		}
		
	public void shareImage(View target) {
		bSendWhatsapp = false;
		shareImageCommon();
	}
	
      
	  
	public void shareImageCommon() {
		// Builds the tracking query from Global.trackingCommon and the selected index and stores
		// it in Global.tracking.
		Global.tracking = Global.trackingCommon + "&whatsapp=Y"+
		                      "&category="+Global.picSelected +
		                      "&picture="+999 +
		                      "&gifonly="+999;
		Log.v(TAG, Global.tracking);
					  
		Intent intent = new Intent(this, HTMLreader.class);
		
                shareVideo();
     }
	
	private void shareVideo() {
		
		// Same split as in playVideo: a raw resource must first be copied to a file, while a
		// downloaded video is shared from where it is stored.
		if (Global.picSelected < Global.mp4RawResource.length)
		  		shareRawVideo();
		else shareStoredVideo();
	}
     
     
	// copies the raw resource video to internal storage before sharing
	private void shareRawVideo() {
			FileOutputStream out = null;
			InputStream in = null;
			String sVideoFileNameFinal = "";
			
			try {
				String strDir = getFilesDir().getAbsolutePath()+IMAGE_PATH;
				File dir1 = new File(strDir);
			
			    if (!dir1.exists()) {
			        dir1.mkdirs();
			    }
			   // Every copy goes to the same fixed name, so each share overwrites the previous
			   // copy.
			   sVideoFileNameFinal = strDir + VIDEO_FILENAME;
			  
			  in = getResources().openRawResource(Global.mp4RawResource[Global.picSelected]);
			  out = new FileOutputStream(sVideoFileNameFinal);
			  byte[] buff = new byte[1024];
			  int read = 0;
			  // Copies in 1 KB chunks and stops as soon as read returns 0 or -1.
			  while((read = in.read(buff)) > 0) {
			    out.write(buff, 0, read);
			  }
			 out.flush();
			 in.close();
			  out.close();
    Log.v(TAG, "shareVideo file closed");
			} catch (Exception e) {
			   // Each stream is closed in its own try, so a failure closing one does not stop the
			   // other from closing; the method then returns without sending.
			   try { if (in != null) in.close(); } catch (Exception e2) { }
			   try { if (out != null) out.close(); } catch (Exception e2) { }
		   showToastMsg( "Function not supported!", "不支援功能", "不支援功能");
       return;
			}
			
	      Intent sendIntent = new Intent(Intent.ACTION_SEND);
	      sendIntent.setType("video/mp4");
	   
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
	      		File newFile = new File(sVideoFileNameFinal);
				Uri  uri = FileProvider.getUriForFile(this, "com.velmerix.christmasvideo.fileprovider", newFile);
		     	sendIntent.putExtra(Intent.EXTRA_STREAM, uri);	
		        } else {
		     	sendIntent.putExtra(Intent.EXTRA_STREAM,Uri.parse("file://"+sVideoFileNameFinal));
		      }
				
			// Targeting one package makes startActivity throw when that app is not installed, and
			// the catch turns this into a toast.
			if (bSendWhatsapp) {
				sendIntent.setPackage("com.whatsapp");
				try {
				  startActivity(sendIntent);
				} catch (Exception e) {
					showToastMsg( "Cannot send by Whatsapp", "Cannot send by Whatsapp", "Cannot send by Whatsapp");
					}
			} else {
			  Intent i = Intent.createChooser(sendIntent, Util.selLang("Send Video", "發送影片", "发送影片"));
			  i.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
			  startActivity(i);
			}
     }
     
			/**
			 * Shares the downloaded file in place without copying it, using a path built the same
			 * way as in playVideo.
			 */
			private void shareStoredVideo() {
    			String strDir = "";   
		strDir = getFilesDir().getAbsolutePath()+IMAGE_PATH;

			  strDir = strDir+"/"+Global.aVideoFileName[Global.picSelected];
				String sVideoFileNameFinal = strDir; 
	      Intent sendIntent = new Intent(Intent.ACTION_SEND);
	      sendIntent.setType("video/mp4");
	   
		
    
if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
    			File newFile = new File(sVideoFileNameFinal);
				Uri  uri = FileProvider.getUriForFile(this, "com.velmerix.christmasvideo.fileprovider", newFile);
		     	sendIntent.putExtra(Intent.EXTRA_STREAM, uri);	
		        } else {
		       sendIntent.putExtra(Intent.EXTRA_STREAM,Uri.parse("file://"+sVideoFileNameFinal));
    			  }
				
			if (bSendWhatsapp) {
				sendIntent.setPackage("com.whatsapp");
				try {
				  startActivity(sendIntent);
				} catch (Exception e) {
					showToastMsg( "Cannot send by Whatsapp", "Cannot send by Whatsapp", "Cannot send by Whatsapp");
					}
			} else {
			  Intent i = Intent.createChooser(sendIntent, Util.selLang("Send Video", "發送影片", "发送影片"));
			  i.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
			  startActivity(i);
			}
		  
		}
		
	/**
	 * An inner, non-static class, so it can reach mProgressDialog, playVideo and stopService on
	 * the activity that created it.
	 */
	class ImageHandler extends Handler
      { 
        @Override
        public void handleMessage(Message msg) {
        	Log.v(TAG, "rec msg "+ msg.what);
        	switch (msg.what) {
		// Only what 1 is handled: the dialog is dismissed if it exists, the downloaded video plays
		// and the download service is stopped; any other value is only logged.
		case 1: 	
		if (mProgressDialog != null) {
                      mProgressDialog.dismiss();    
         }
      
      playVideo();
	stopService(new Intent(VideoMsgEntryView.this, DownloadVideo.class));

	
		break;
		
}  // switch
	super.handleMessage(msg);
	} // handleMessage
	} // class ImageHandler
 

	private boolean bVideoFileExist() {
		// Raw resources are bundled with the app, so no disk check is made for them.
		if (Global.picSelected < Global.mp4RawResource.length) {
		return true;
		} 
		
		try {
 		String strDir = getFilesDir().getAbsolutePath()+IMAGE_PATH;

			String fullpath = strDir + "/" + Global.aVideoFileName[Global.picSelected];
			
	  		File file = new File(fullpath);
			if (file.exists()) {
				return true;
			} 	else {
				return false;
    				}
		} catch (Exception e) {
			// Any exception here, such as picSelected being past the end of aVideoFileName, counts
			// as a missing file and sends onCreate down the download path.
			e.printStackTrace();
              return false;
		}
	}
	
	private void downloadVideo() {
		 // The dialog stays up until ImageHandler receives message 1.
		 mProgressDialog = ProgressDialog.show(this, "", "Downloading Video. Please Wait ...");
 startService(new Intent(this, DownloadVideo.class));
	}
	
} // class VideoMsgEntryView
