package com.melvafen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.melvafen.pack0.database.BlockedUserDatabaseManager;
import com.melvafen.pack0.database.DatabaseManager;
import com.melvafen.pack0.location.Screen1MelvafenLocationFinderActivity;
import com.melvafen.pack0.modelclasses.UnivercityStatusRespnce;
import com.melvafen.pack0.network.ServiceClient;
import com.melvafen.pack0.network.WebserviceBuilder;
import com.melvafen.pack0.utilities.KeyConstants;
import com.melvafen.pack0.utilities.Logger;
import com.melvafen.pack0.utilities.MyPrefManager;
import com.melvafen.pack0.utilities.Utilities;
import com.melvafen.pack1.chatroom.Screen1ChatRoomListActivityMain;
import com.melvafen.pack1.initialsetup.Initial3SendMeNotificationActivity;
import com.melvafen.pack1.initialsetup.Initial4ShowUnivercityStatusActivity;
import com.melvafen.pack1.initialsetup.Initial7ForceUpdateActivity;
import com.google.android.gcm.GCMRegistrar;
import com.mparticle.MParticle;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/*
 * This Activity is the main entry Activity of the application 
 * it displays the splash screen and checks for other user details 
 * like user id , gcm key etc and redirects to the next screen
 */
public class SpashScreenActivity extends Screen1MelvafenLocationFinderActivity
{	
	private static final int UNIVERSITY_NOT_UNLOCKED = 0;

	private static final int USER_NOT_LOGGED_IN = -1;

	private ImageView imageViewAppIcon; 
	
	// this tag is used for logging a message
	private String TAG = "SpashScreenActivity";   
	
	/*
	 * (non-Javadoc)
	 * @see com.melvafen.pack0.location.Screen1MelvafenLocationFinderActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// super.onCreate must run first; the base location-finder activity sets itself up there
		// before this screen uses it.
		super.onCreate(savedInstanceState);    
		setContentView(R.layout.spash_screen_activity_layout);    
		
		// Started before anything else so analytics covers the rest of the launch.
		MParticle.start(this);

		// Print the key hash of the app signature                  
		printKeyHashForThisDevice();
		
		// handle the app launching via url
		handleAppLaunchViaUrl();
				
	    // initialize the Database Manager
	    DatabaseManager.init( this ); 
	    
	    // initialize the BlockedUserDatabaseManager
	    BlockedUserDatabaseManager.init( this );
	     
        // Do the GCM  registration               
        doGCMSetup();
		
        // find the app icon reference
      	imageViewAppIcon = ( ImageView ) findViewById( R.id.img_app_icon );
      	
      	// perform the animation on the icon
      	performAnimation();  
      	
		// get the user id and the university status from the preferences      	
      	int userId = ( Integer ) MyPrefManager.getData( this, 1 );
		
      	// The stored value must be an Integer; anything else throws ClassCastException, and null
      	// throws NullPointerException on unboxing.
      	int univercityStstus = ( Integer ) MyPrefManager.getData( this, 9 );
		
		// Only a logged-in user (userId not equal to USER_NOT_LOGGED_IN, -1) whose stored status is
		// UNIVERSITY_NOT_UNLOCKED (0) is checked with the server. In that case the animation end
		// below navigates nowhere, and the next screen comes from the server reply, or from its
		// failure.
		if( userId != USER_NOT_LOGGED_IN && univercityStstus == UNIVERSITY_NOT_UNLOCKED )
		{
			callGetUnivercityInfoAsynkTask();
		}		
	}

	
	/**
	 * Reads the query of the launch url, if the app was launched via url
	 */
	private void handleAppLaunchViaUrl() 
	{	
	    Intent intent = getIntent();
	    Uri data = intent.getData();
	    if( data != null)
	    {
		    String query = data.getQuery();
		    if( query != null )
		    {
		    	// Splits only on '=', so "a=b&c=d" gives "a", "b&c", "d". Runs of '=' give no
		    	// empty tokens.
		    	StringTokenizer mTokenizer = new StringTokenizer( query, "=" );	    	
		    	ArrayList< String > mList = new ArrayList< String >();
		    	
		    	while( mTokenizer.hasMoreElements() ) 
		    		mList.add( ( String ) mTokenizer.nextElement() );
		   }
	    }
	}

	/*
	 * Perform the animation on the icon view
	 */
	private void performAnimation( ) 
	{
		// Intialize the animation and start it to perform zoomout
		Animation btnAnimationZoomOut = AnimationUtils.loadAnimation(this, R.anim.zoom_out);       
		imageViewAppIcon.startAnimation( btnAnimationZoomOut );            
        // The zoom-in runs only after the zoom-out ends, and navigation waits for the zoom-in to
        // end, so the icon animation always plays fully first.
        btnAnimationZoomOut.setAnimationListener( new Animation.AnimationListener() 
        {
			
			@Override
			public void onAnimationStart( Animation animation ) 
			{
				
			}
			
			@Override
			public void onAnimationRepeat( Animation animation ) 
			{
				
			}
			
			@Override
			public void onAnimationEnd( Animation animation ) 
			{
				// on the end of the animation 
				// this will perform the zoomin animation and it's listener
		        final Animation btnAnimationZoomIn = AnimationUtils.loadAnimation( SpashScreenActivity.this, R.anim.zoom_in);
		        imageViewAppIcon.startAnimation( btnAnimationZoomIn );
		        btnAnimationZoomIn.setAnimationListener( new Animation.AnimationListener() 
		        {
					
					@Override
					public void onAnimationStart(Animation animation) 
					{
					
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) 
					{
					
					}
					
					@Override
					public void onAnimationEnd(Animation animation) 
					{   
						// get the user id and the university status from the preferences       	
				      	int userId = ( Integer ) MyPrefManager.getData( SpashScreenActivity.this, 1 );
						
				      	int univercityStstus = ( Integer ) MyPrefManager.getData( SpashScreenActivity.this, 9 );
						
						// The preferences are read again here because they may have changed while
						// the animation ran.
						if( userId != USER_NOT_LOGGED_IN )
						{							
							if( univercityStstus != UNIVERSITY_NOT_UNLOCKED)
							{
								// start new screen
								Utilities.startNewActivity( SpashScreenActivity.this, new Intent( SpashScreenActivity.this, Screen1ChatRoomListActivityMain.class ));
								Utilities.finishThisActivityWithFadeOut( SpashScreenActivity.this );
							}
						}
						else
						{
							// Login path: this splash is finished so Back does not return to it.
							Intent loginSignupIntent = new Intent( SpashScreenActivity.this, LoginSignupActivity.class );
							loginSignupIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP            						 
												 | Intent.FLAG_ACTIVITY_CLEAR_TASK );						
							Utilities.startNewActivity( SpashScreenActivity.this, loginSignupIntent );
							finish();
						}						
						
					}
				});       
				
			}
		});
	}

	/**
	 * This method creates the hash key from the signatures of the app
	 * and logs it
	 */

	private void printKeyHashForThisDevice()
	{
		// Both exceptions are swallowed, so a failed key-hash log never stops the app from
		// starting.
		try
		{
			PackageInfo info = getPackageManager().getPackageInfo(
					"com.melvafen", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures)
			{
				// "SHA" gives a 20-byte digest, which encodes to 28 Base64 characters. DEFAULT
				// adds a trailing line break.
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String yourKey = Base64.encodeToString(md.digest(),
						Base64.DEFAULT);

				Logger.logger("============================================");
				Logger.logger("KeyHash================  ", yourKey);
				Logger.logger("============================================");
			}
		} catch (PackageManager.NameNotFoundException e)
		{
		} catch (NoSuchAlgorithmException e)
		{
		}

	}
	
		
	/**
	 * This method is used to setup the GCM relate task
	 */
	private void doGCMSetup()
	{
		// When offline, only the alert is shown. No receiver is registered and no registration id
		// is read or saved.
		if (!Utilities.isOnline(this))
		{
			Utilities.showAlertDialogWithTitle(this, "Internet Connection Error", "Please connect to working Internet connection");
		}
		else
		{
			// Make sure the device has the proper dependencies.
			GCMRegistrar.checkDevice(this);

			// Make sure the manifest was properly set
			GCMRegistrar.checkManifest(this);

			// Registered only on the online path. It is unregistered in onDestroy.
			registerReceiver( mHandleMessageReceiver, new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));

			// Get GCM registration id
			final String regId = GCMRegistrar.getRegistrationId(this);
		
			Logger.logger(TAG,"---------------------------------------------------");
			Logger.logger(TAG, "regId ========= " + regId);
			Logger.logger(TAG,"---------------------------------------------------");
					
			// Check if regid already presents
			if (regId.equals(""))
			{
				// Registration is not present, register now with GCM
				
				Logger.logger(TAG,"REG ID BLANK SO REGISTERING ON GCM-----------------------");
				
				GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
			}
			else
			{
				// Device is already registered on GCM, save the registration id
				Logger.logger(TAG,"REG ID NOT BLANK, SO SAVE IN PREFRENCE-----------------------");
				
				MyPrefManager.saveData( this, 16, regId );
			}
		}
	}
	
	/*
	 *  Receiving push messages
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			WakeLocker.acquire(getApplicationContext());
			WakeLocker.release();
		}
	};

	@Override
	protected void onDestroy()
	{
		// When offline, no receiver was registered and unregisterReceiver throws
		// IllegalArgumentException. The catch keeps that from escaping, so super.onDestroy is
		// always reached.
		try
		{
				// Unregister mHandleMessageReceiver as we need to unregister GCM also
			unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(this);
		}
		catch (Exception e)
		{
		}
		super.onDestroy();
	}

	
	
	
   /***
    * This method  used to call the Univercity details Asynk Thread
    */ 
	private void callGetUnivercityInfoAsynkTask(  ) 
	{
		
		int univercityId = ( Integer )MyPrefManager.getData( this, 10 );		
		WebserviceBuilder.UnivercityStatus univercityStatus = ServiceClient.getInstance().getClient( this, WebserviceBuilder.UnivercityStatus.class );	
		String strAppVersion = Utilities.getAppVersion( this );
		String strDeviceType = "2";
		int userId = ( Integer ) MyPrefManager.getData( this, 1 );
		
		// The ids are sent as decimal strings, for example userId 42 becomes "42".
		univercityStatus.getUnivercityStatus( ""+userId, ""+univercityId, strDeviceType,  strAppVersion,
				new Callback<UnivercityStatusRespnce>()
		{

			@Override
			public void success( UnivercityStatusRespnce univercityStatusResponce,
					Response response)
			{
				checkUnivercityStatusAndShowAlert( univercityStatusResponce );
			}

			@Override
			public void failure(RetrofitError error)
			{
				// As login does for a locked university: that screen asks for the status again
				// and shows its own failure
				Utilities.startNewActivity( SpashScreenActivity.this, new Intent( SpashScreenActivity.this, Initial3SendMeNotificationActivity.class ) );
				finish();
			}
		});
	}
	
	/**
	 * @param mUnivercityStatusResponce - this is the GSON model class for getting the university status
	 * from Webservice
	 */
	protected void checkUnivercityStatusAndShowAlert( UnivercityStatusRespnce mUnivercityStatusResponce)
	{
		// Any status not listed here does nothing, and the splash stays open.
		switch( mUnivercityStatusResponce.Status.status )
		{
			case 1:
			{
				Logger.logger(TAG, "Status-> 1");
				setDataToFields( mUnivercityStatusResponce );
				break;
			}
			
			case 2:
			{
				Logger.logger(TAG, "Status-> 2");	
				Utilities.showAlertDialogWithTitle( this, 
						"Error", "Something went wrong" );
				break;
			}
			
			case 3:
			{
				Logger.logger(TAG, "Status-> 3");
				Utilities.showAlertDialogWithTitle( this, 
					"Error", "No data for this university" );				
				break;
			}
			
			// 500 and 502 open the same screen. The extra key tells it which message to show, and
			// the splash is finished.
			case 500:// update the app
			{	
				Logger.logger(TAG, "Status-> 500");
				Intent updateAppIntent = new Intent( this, Initial7ForceUpdateActivity.class );
				updateAppIntent.putExtra( KeyConstants.KEY_UPDATE_APP, KeyConstants.KEY_UPDATE_APP);
				Utilities.startNewActivity(this, updateAppIntent );
				finish();
				break;
			}
						
			case 502:// app under maintenance
			{
				Logger.logger(TAG, "Status-> 502");	
				
				Intent cunstructionAppIntent = new Intent( this, Initial7ForceUpdateActivity.class );
				cunstructionAppIntent.putExtra( KeyConstants.KEY_APP_UNDER_MAINTANANCE, KeyConstants.KEY_APP_UNDER_MAINTANANCE);
				Utilities.startNewActivity(this, cunstructionAppIntent );
				finish();				
				break;
			}			
		}		
	}
	
	/**
	 * @param mUnivercityStatusResponce
	 */
	private void setDataToFields( UnivercityStatusRespnce mUnivercityStatusResponce )
	{
			
		// finish() only schedules the close, so the navigation below still runs.
		finish();
		// Expects UniversityDetail, universityStatus and UniversityPushNotificationStatus to be
		// non-null; the equals calls throw otherwise. Only both values being "0" leads to the
		// notification screen. Every other combination opens the status screen.
		if( mUnivercityStatusResponce.UniversityDetail.universityStatus.equals( "0" ) && mUnivercityStatusResponce.UniversityPushNotificationStatus.equals( "0" ) )
		{
			Intent screen3Intent = new Intent( SpashScreenActivity.this, Initial3SendMeNotificationActivity.class );			
			Utilities.startNewActivity(this, screen3Intent );
			
		}
		else if( mUnivercityStatusResponce.UniversityDetail.universityStatus.equals( "0" ) && mUnivercityStatusResponce.UniversityPushNotificationStatus.equals( "1" ) )
		{				
			Intent screen4Intent = new Intent( SpashScreenActivity.this, Initial4ShowUnivercityStatusActivity.class );
			Utilities.startNewActivity(this, screen4Intent );
		}
		else
		{			
			Intent screen4Intent = new Intent( SpashScreenActivity.this, Initial4ShowUnivercityStatusActivity.class );
			Utilities.startNewActivity(this, screen4Intent );
		}
	}
}
