/*
 * Shows a paged grid of video thumbnails, six per page, that the user flips through with buttons
 * or a horizontal swipe, and opens the message entry screen for the tapped video. On create it
 * reads and updates the shared preferences, which may show an upgrade alert or a promotional
 * dialog, then sizes the grid, shows the page holding Global.picSelected, asks for storage
 * permission and loads an interstitial ad. Global.picSelected is the shared state: getPic sets it,
 * and each restart, start and resume uses it to pick the page again.
 */
package com.velmerix.christmasvideo;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.InputStream;

public class VideoSelector extends Activity implements View.OnTouchListener {
	private static final String TAG = "VideoSelector";
	/**
	 * Version written to preferences on every launch; onCreate compares it with the value read
	 * back to decide whether to show the upgrade alert.
	 */
	private static int mThisVer = 4;
	/**
	 * Stays 0 when no version was stored yet, which is how a first install is told apart from an
	 * upgrade.
	 */
	private static int mStoredVer = 0;
	private static final String UID = "UID";
	private static final String VERSION = "version";
	
	/*--For the Screen Size variable*/
	int m_scrnWidth = 0, m_scrnHeight = 0;
	
	/*--For initial values - Total # of Pages and page,# --*/
	private static final int picPerPage = 6;
	/**
	 * maxPageNum is the last zero-based page index.
	 */
	int maxPageNum, curPageNum=0;
	
	/*- Touch start position */
	float initialX=0;
	
	//Bitmap
	Bitmap m_bitmap=null;	
	ImageView imgPic[];
	
	//Google Ads/Interstitial Ads
	InterstitialAd mInterstitialAd;
	
    /**
     * Title and message pairs for the upgrade alert, in one English and two Chinese variants,
     * chosen by Global.language.
     */
    private static final String sAlertMessageTitle_Eng = "Upgrade Notice";
    private static final String sAlertMessageTitle_Chn = "升級提示";
    private static final String sAlertMessageTitle_Sch = "升级提示";
    private static final String sAlertMessage_Eng = "Chinese New Year Video. Thank you!";
    private static final String sAlertMessage_Chn = "加入農曆新年影片。謝謝!";
    private static final String sAlertMessage_Sch = "加入农历新年视频。谢谢!";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		// mStoredVer and Global.language are only set inside getAndStorePref, so it has to run
		// before the version check below.
		getAndStorePref(); // Must be first to get language
		
		// Shows the alert only when an older version was stored, so a fresh install (stored 0)
		// sees nothing. Both sides of the non-short-circuit & are always evaluated.
		if ((mThisVer > mStoredVer) & (mStoredVer > 0) ) {
			// new version
			if (Global.language == 0) {
				Alerts.showAlert(sAlertMessageTitle_Eng, sAlertMessage_Eng, this);
			}
			else if (Global.language == 1) {
				Alerts.showAlert(sAlertMessageTitle_Chn, sAlertMessage_Chn, this);
			}
			else 
			{
				Alerts.showAlert(sAlertMessageTitle_Sch, sAlertMessage_Sch, this);
			}			
		}
		// Resets the selection so initDisplay opens on the first page.
		Global.picSelected = 0;
		
		Display display = getWindowManager().getDefaultDisplay(); 
		m_scrnHeight = display.getHeight();
		m_scrnWidth = display.getWidth();
		
		setContentView(R.layout.video_selector);
        // imgPic must be filled before initDisplay and touchScroll, which dereference each slot.
        getView();
        // Example: 14 thumbnails give (14-1)/6 = 2, so pages 0 to 2. The last page holds indexes
        // 12 and 13.
        maxPageNum = (Global.aVideoImageResId.length-1)/picPerPage;
        initDisplay();
        touchScroll();
        isStoragePermissionGranted();
        
		/* Interstitial Ads.. pic selection screen */
	    mInterstitialAd = new InterstitialAd(this);
	    mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
	    mInterstitialAd.setAdListener(new AdListener() {
	      @Override
	      public void onAdClosed() {
	      }
	    });
	    requestNewInterstitial();
	}

	/**
	 * The builder marks the emulator as a test device so it receives test ads.
	 */
	private void requestNewInterstitial() {
	    AdRequest adRequest = new AdRequest.Builder()
	        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)       // emulator
	        .build();
	    mInterstitialAd.loadAd(adRequest);
	    
	}

	private void showInterstitial() {
	    // show() is only called once the ad has finished loading.
	    if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
	      mInterstitialAd.show();
	    }
	}
	
	
	@Override
    public void onBackPressed() {
        super.onBackPressed();
		finish();
    }

	
	/**
	 * The six slots are in the same order as the layout ids. setDisplay and touchScroll index them
	 * from 0 to picPerPage-1.
	 */
	public void getView() {
		imgPic = new ImageView[picPerPage];
			
		imgPic[0] = (ImageView)findViewById(R.id.imgPic1);
        imgPic[1] = (ImageView)findViewById(R.id.imgPic2);
        imgPic[2] = (ImageView)findViewById(R.id.imgPic3);
        imgPic[3] = (ImageView)findViewById(R.id.imgPic4);
        imgPic[4] = (ImageView)findViewById(R.id.imgPic5);
        imgPic[5] = (ImageView)findViewById(R.id.imgPic6);
	}
	
	
	public void getNextPage(View v) {
		gotoNextPage();
	}
	
	public void gotoNextPage() {
		// Both page moves are bounded to 0..maxPageNum. A move past either end is ignored and
		// nothing is redrawn.
		if (curPageNum < maxPageNum)
		{
			curPageNum++;
			setDisplay();
		}		
    }
	
	public void getPrevPage(View v) {
		gotoPrevPage();
	}
	
	public void gotoPrevPage() {
		if (curPageNum > 0)
		{
			curPageNum--;
			setDisplay();
		}
    }
	
	
    public void initDisplay() {
	      
    	// All six views share this one LayoutParams object, so every slot gets the same height.
    	// Example: a 1920-pixel-high screen gives (int)(1920/3.5) = 548.
    	ViewGroup.LayoutParams parm = imgPic[0].getLayoutParams();
	    parm.height =  (int)(m_scrnHeight/3.5);
	    
	    for(int i=0;i<picPerPage;i++) { 	    
	    	imgPic[i].setLayoutParams(parm);
	    }
	    curPageNum = Global.picSelected / picPerPage;
	    setDisplay();
    }
	
    /**
     * Moves to the page that holds the last selected video. Example: picSelected 8 gives page 8/6
     * = 1.
     */
    public void reInit() {      
	    curPageNum = Global.picSelected / picPerPage;
	    setDisplay();
    }
    
    public void setDisplay() {
    	// Slot i shows thumbnail curPageNum*6+i. On page 2 with 14 thumbnails, slots 0 and 1 show
    	// 12 and 13, and slots 2 to 5 are cleared and disabled.
    	int startIndex =  curPageNum*picPerPage;
    	
    	for (int i=0; i<picPerPage; i++) {
    			if((startIndex+i) < Global.aVideoImageResId.length ){
    				
    				InputStream is = getResources().openRawResource(Global.aVideoImageResId[startIndex+i]);
    				m_bitmap = BitmapFactory.decodeStream(is);
    				try { is.close(); } catch (Exception e) { }
    				imgPic[i].setImageBitmap(m_bitmap);    				
    		    	// The tag holds the absolute thumbnail index, which getPic reads back as the
    		    	// selection.
    		    	imgPic[i].setTag(new Integer(startIndex+i));  // set the tag value
    		    	imgPic[i].setEnabled(true);
    			}
    			else {
    				imgPic[i].setImageResource(android.R.color.transparent);
    				imgPic[i].setEnabled(false);
    			}
    	}
	    
    }
    
    
    public void getPic(View v) {
    	Global.picSelected = (Integer)v.getTag();

    	/* Verify the mp4 file exist (or can be downloaded) before starting msg entry view */
		if ( !bVideoFileExist() && !bConnected())
		{
			showLongToastMsg("Network not available. Video cannot be downloaded now.");
		}
		else {
	        Intent intent1 = new Intent(this, VideoMsgEntryView.class);
	        startActivity(intent1);
		}
    }
    
    /*------------------------------------------------
    *  Handle Application Life cycle
    *-------------------------------------------------*/
    @Override
    protected void onResume() {
      Log.v(TAG, "on Resume");
      super.onResume();
      // onRestart, onStart and onResume all redraw. Coming back from the entry screen runs reInit
      // three times, each time landing on the page that holds the selection.
      reInit();
    }
    @Override
    protected void onStart() {
      Log.v(TAG, "on Start");
      super.onStart();
      reInit();
    }
    @Override
    protected void onRestart() {
      Log.v(TAG, "on Restart");
      super.onRestart();
      reInit();
    }
    
    
    /*------------------------------------------------
     *  Handle Halting the Application process
     *-------------------------------------------------*/
     @Override
     protected void onPause() {
       Log.v(TAG, "Pausing...");
       super.onPause();
     }
     @Override
     protected void onStop() {
       Log.v(TAG, "Stopping...");
       super.onStop();
     }
     @Override
     protected void onDestroy() {
       Log.v(TAG, "Destroying...");
       super.onDestroy();
     }
    
    /*------------------------------------------------
     *  LifeCycle Transition
     *-------------------------------------------------*/
     
     public void releaseMemory() {
    	 
    	for (int i=0; i<picPerPage; i++) {
   			imgPic[i] = null;
    	}
    	
    	//Trigger Garbage Collection
    	System.gc();
     }

    
    //Touch Scrolling
    public void touchScroll() {
    	for(int i=0;i<picPerPage;i++) {
    		imgPic[i].setOnTouchListener(this);
    	}
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
		boolean value=false;
		int action = event.getAction();
		float newX;
		
		switch(action)
		{
			case MotionEvent.ACTION_DOWN:
				// Records where the finger went down. Returning false here lets the view's own
				// click handling go on.
				initialX = event.getX();
				break;
				
			case MotionEvent.ACTION_UP:
				newX= event.getX();
				// A move of more than 40 pixels counts as a swipe: rightward goes to the previous
				// page, leftward to the next. The swipe returns true on release so the release is
				// not also taken as a tap.
				if (newX > (initialX+40)) {
					gotoPrevPage();
					value = true;
				}
				else if (newX < (initialX-40)) {
					gotoNextPage();
					value = true;
				}
				break;
		}
		return value;
    }
	/**--------------------------------------------------------------
	 * Check if network is available
	 --------------------------------------------------------------*/
	private boolean bConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// Only checks that an active network exists, not that it is connected.
		return (activeNetwork != null) ? true : false;    
	}		
    
	private boolean bVideoFileExist() {
		boolean bExist=false;
		
		// Indexes below mp4RawResource.length are bundled. Higher ones are looked up by name in
		// the app's private files directory under christmasvideo.
		if (Global.picSelected >= Global.mp4RawResource.length) {
			try {		        	
	        	String strDir = getFilesDir().getAbsolutePath()+ "/christmasvideo";
	    		String fullpath = strDir+ "/"+Global.aVideoFileName[Global.picSelected];
				File file = new File(fullpath);
				bExist = file.exists();
			} catch (Exception e) {
				e.printStackTrace();
				bExist=false;
			}
		}
		else 
		{
			bExist = true;
		}
		return bExist;
	}
	

    public void getAndStorePref() {
    	SharedPreferences pref1 = getSharedPreferences("myPrefs", MODE_PRIVATE);
    	SharedPreferences.Editor pref1Editor = pref1.edit();

    	// The previous version must be read before it is overwritten in the editor. The edits take
    	// effect only at the commit below.
    	mStoredVer = pref1.getInt(VERSION, 0);
    	
    	pref1Editor.putInt(VERSION, mThisVer);
    	
    	Global.UID = pref1.getString(UID, "");
    	// An empty UID means none was stored, so a new one is built from the current time and kept
    	// for later launches.
    	if (Global.UID.length() == 0)
    	{
	        String name = "UID" + System.currentTimeMillis();
	        //set it to global
	        Global.UID = name;
	        
	        pref1Editor.putString(UID, Global.UID);
    	}

    	Global.language = 0;											// English as default
    	pref1Editor.putInt("language", Global.language);								// reset language setting
    	
    	// Launch counter that is incremented and saved on every run. It picks which promotional
    	// dialog, if any, is shown.
    	int halloween_count = pref1.getInt("cv_new_2", 0);
    	if (halloween_count > 2 && halloween_count <=100) 			// use ad from 2 and to 100
    	{
    		// Rotates through the GIF ads on counts 3 to 100. Example: count 7 with 4 entries
    		// gives index 3.
    		int item = halloween_count % Global.GIF_AD.length;
    		GifDialog.show(VideoSelector.this, Global.GIF_AD[item]);
    	}	
		else if (halloween_count > 20 && halloween_count <=100) 	// use ad from 20 to 100 for non GIF ads
    	{
    		int item = halloween_count % Global.AD_1xx.length;
    		HalloweenDialog.show(VideoSelector.this, Global.AD_1xx[item]);
    	}
    	
		halloween_count++;
		pref1Editor.putInt("cv_new_2", halloween_count);
    	// commit writes synchronously, so the version, UID, language and counter are stored before
    	// the screen is drawn.
    	pref1Editor.commit();			// force write
    }

  	/*------------------------------------------------------------
     * 	Internal Utility routines
     ----------------------------------------------------------*/
  	
  	private void showLongToastMsg(String msg) {
  		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		toast.show();  
  	}
  	
	@TargetApi(Build.VERSION_CODES.M)
	public boolean isStoragePermissionGranted() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ActivityCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				Log.v(TAG,"Permission is granted");
				return true;
			} else {
				Log.v(TAG,"Permission is revoked");
				// The answer arrives later in onRequestPermissionsResult with
				// PERMISSION_REQUEST_STORAGE as its code.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_STORAGE);
				return false;
			}
		}
		else { //permission is automatically granted on sdk<23 upon installation
			Log.v(TAG,"Permission is granted");
			return true;
		}
	}


	private static final int PERMISSION_REQUEST_STORAGE = 1;
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void	onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
			if (requestCode == PERMISSION_REQUEST_STORAGE)
			{
				// an interrupted request delivers empty results
				if(grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
					Log.v(TAG,"Permission: "+permissions[0]+ "was "+grantResults[0]);
					// positive response granting permission
				}
				else {
					// A refusal, or the empty result of an interrupted request, closes this
					// screen.
					showLongToastMsg("Cannot proceed if permission is not granted to write to storage.");
					finish();
				}
			}
		}
	
}
