/*
 * Runs a Cocos2d-x game inside an Android activity and gives static helpers a way to reach the
 * running activity through a shared instance. The native library is loaded when the class
 * initializes. onCreate sets up a GLES 2.0 surface over a text field, or closes the activity if
 * the device lacks GLES 2.0. The back key opens an exit confirmation, and confirming calls the
 * native endGame. A network check reports wifi, mobile or no connection, and a no-network dialog
 * can open the wireless settings or end the game.
 */
package org.cocos2dx.application;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.evrifen.ucsdk.UCLoginManager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class ApplicationDemo extends Cocos2dxActivity { 
	
	/**
	 * Set at the start of onCreate; GetNetworkStatus and callNoIntentDialog reach the activity
	 * only through this field.
	 */
	protected static ApplicationDemo m_pSharedInstance = null;
	
    private Cocos2dxGLSurfaceView mGLView;
    
    static {
        // Runs once at class initialization, so the native endGame is bound before any instance
        // exists.
        System.loadLibrary("MagicMissle");
    }
	
    
    public static void callNoIntentDialog()
    {
    	Log.d("appdev", "----------------------->> callNoIntentDialog <-----------------------------" );
 		// Posting to the main looper builds the dialog on the UI thread whatever thread calls
 		// this.
 		new Handler(Looper.getMainLooper()).post(
 				new Runnable() 
 				{
 					@Override 
 					public void run() 
 					{
 				    		m_pSharedInstance.showNoIntentDialog();
 					}
 				});
    }
 	

    
    @Override
    protected void onCreate(Bundle savedInstanceState){
        // Assigned first, so the static helpers see this instance from the start of creation.
        m_pSharedInstance = this;

        super.onCreate(savedInstanceState);
        // The screen stays on while this activity's window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        UCLoginManager.setActivity(this);
        
        Log.d("appdev", "----------------------->> onCreate appdev <-----------------------------" );
        
        
        if (detectOpenGLES20()) {
            
            String packageName = getApplication().getPackageName();  
            super.setPackageName(packageName); 
            Log.d("gamedev", "onCreate   111");
            
            ViewGroup.LayoutParams framelayout_params =
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT);
            FrameLayout framelayout = new FrameLayout(this);
            framelayout.setLayoutParams(framelayout_params);
            
           
            ViewGroup.LayoutParams edittext_layout_params =
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
            Cocos2dxEditText edittext = new Cocos2dxEditText(this);
            edittext.setLayoutParams(edittext_layout_params);
            
            // A FrameLayout draws later children above earlier ones, so the GL surface covers the
            // edit text; the text field is instead linked to the view through setTextField.
            framelayout.addView(edittext);
            mGLView = new Cocos2dxGLSurfaceView(this);
            
            framelayout.addView(mGLView);
            
            
            // Asks for a GLES 2.0 context, the same version that detectOpenGLES20 checked for.
            mGLView.setEGLContextClientVersion(2);
            mGLView.setCocos2dxRenderer(new Cocos2dxRenderer());
            mGLView.setTextField(edittext);
            
            setContentView(framelayout);
            
            Log.d("gamedev", "onCreate   22222");
        } else {
            Log.d("activity", "don't support gles2.0");
            // Without GLES 2.0 the activity ends here and no content view is set.
            finish();
        }
       
       Log.d("gamedev", " end onCreate   111223" );
       
        
    }
    
    
    public void showCloseDlg() {
		Log.d("gamedev", " start endGame   23423" );
		// The positive button calls the native endGame with code 1; the negative button has an
		// empty handler, so it only dismisses the dialog.
		new AlertDialog.Builder(this).setTitle("确定退出")
			.setMessage("你确定要离开吗？")
			.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							ApplicationDemo.endGame(1);
						}
					})
			.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
						}
					}).show();
		
		Log.d("gamedev", " end endGame   23423" );
    
    }
    
    @Override
    public boolean onKeyDown(int pKeyCode, KeyEvent pKeyEvent) {
        // Back and menu return true, which consumes them; every other key returns whatever the GL
        // view reports.
        boolean bRet = true;
        Log.d("appdev", "1--onKeyDown" ); 
        
        switch (pKeyCode) {
            
	        case KeyEvent.KEYCODE_BACK:
	        	Log.d("appdev", "onKeyDown---> KEYCODE_BACK"); 
	        	showCloseDlg();
                break;
                
	        case KeyEvent.KEYCODE_MENU:
	        	Log.d("appdev", "onKeyDown-->KEYCODE_MENU"); 
            	break;
        	
            default:
                bRet = mGLView.doonKeyDown( pKeyCode, pKeyEvent);
        }
        
        return bRet;
    }
    
    public static int GetNetworkStatus()
	{
		Log.d("appdev", "CheckNetwork  --- 1" ); 
		// Returns -1 before any activity has been created; otherwise 0, 1 or 2 from checkNetwork.
		int nStatus = -1;
		if (m_pSharedInstance == null){
			Log.d("appdev", "CheckNetwork  --- 1" ); 
		}
		else
		{
			nStatus = m_pSharedInstance.checkNetwork();
		} 	
		
		return nStatus;
	}	
    
    public void showNoIntentDialog()
	{
	        Log.d("appdev", "Settings.showNoIntentDialog") ;
	    	// The positive button opens the system wireless settings, and the neutral button
	    	// cancels the dialog and calls endGame(1); there is no negative button.
	    	new AlertDialog.Builder(this)
	
	        .setTitle("没有可用的网络 ")
	
	        .setMessage("请开启GPRS或WIFI网络连接")
	
	        .setPositiveButton("确定",
	
	        //设置确定按钮
	
	                new DialogInterface.OnClickListener() {
	
	                    @Override
	
	                    public void onClick(DialogInterface dialog,
	
	                            int whichButton) {
	
	                    	Log.d("appdev", "enter Settings.ACTION_WIRELESS_SETTINGS") ;
	    		    		Intent intent = new Intent(
	    					    Settings.ACTION_WIRELESS_SETTINGS);
	    							startActivity(intent);
	
	                    }
	
	                })
	
	        .setNeutralButton("退出游戏", new DialogInterface.OnClickListener() {
	
	            @Override
	
	            public void onClick(DialogInterface dialog,
	
	                    int whichButton) {
	            	Log.d("appdev", "CheckNetwork  --- 7" ); 
					dialog.cancel();
					ApplicationDemo.endGame(1);
	            }
	
	        }).show();
	    	
			Log.d("gamedev", " end showNoIntentDialog   23423" );
			
			
	
	}
    /**
     * @return 0 无网络 1 wifi 2 gprs
     */
    public int checkNetwork() {
		int ret = 0;
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// mobile
		NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A null NetworkInfo, such as on a device without that network type, becomes UNKNOWN,
		// which counts as not connected below.
		NetworkInfo.State mobile = mobileInfo != null ? mobileInfo.getState() : NetworkInfo.State.UNKNOWN;
		Log.d("appdev", "checkNetwork > mobile:" + mobile.toString());
		// wifi
		NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState() : NetworkInfo.State.UNKNOWN;
		Log.d("appdev", "checkNetwork > wifi:" + wifi.toString());

		// Wifi is tested first, so if both are up the result is 1, and CONNECTING counts as
		// available. For example, wifi DISCONNECTED and mobile CONNECTING gives 2.
		if (wifi == NetworkInfo.State.CONNECTED
				|| wifi == NetworkInfo.State.CONNECTING) {
			ret = 1;
			Log.d("appdev", "checkNetwork > return 1" );
		} else if (mobile == NetworkInfo.State.CONNECTED
				|| mobile == NetworkInfo.State.CONNECTING) {
			Log.d("appdev", "checkNetwork > return 2" );
			ret = 2;
		} else {
			Log.d("appdev", "checkNetwork > return 0" );
			ret = 0;
		}
		return ret;
	}
    
    @Override
    protected void onPause() {
        super.onPause();
        // Passes the pause on to the GL view so rendering stops with the activity.
        mGLView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGLView.onResume();
    }
    

    private boolean detectOpenGLES20() {
        ActivityManager am =
            (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 means 2.0; a 3.0
        // device reports 0x30000 and passes.
        return (info.reqGlEsVersion >= 0x20000);
    }
    

    
    /**
     * Implemented in the native library loaded above; both dialogs pass the code 1.
     */
    private static native void endGame(int code);
    
}
