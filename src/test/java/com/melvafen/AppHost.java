package com.melvafen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.backend.BackendServer;

/** The host's part under Robolectric, shared by the start and the tests: starts the backend stand-in,
 * lets the main looper run while answers arrive, launches the activity the app started last. */
public class AppHost
{
	/** Starts the backend stand-in and gives the installed app the signature a device gives it. */
	public static void startBackend()
	{
		BackendServer.start();
		shadowOf( RuntimeEnvironment.getApplication().getPackageManager() ).getInternalMutablePackageInfo( "com.melvafen" ).signatures =
				new Signature[] { new Signature( "0102030405060708" ) };
	}

	/** Runs the main looper (clock and real time) until the condition holds or the time is up. */
	public static boolean waitFor( BooleanSupplier condition, long timeoutMs ) throws InterruptedException
	{
		long end = System.currentTimeMillis() + timeoutMs;
		while( true )
		{
			shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 50 ) );
			if( condition.getAsBoolean() )
				return true;
			if( System.currentTimeMillis() > end )
				return false;
			Thread.sleep( 10 );
		}
	}

	public static void idle( long ms ) throws InterruptedException
	{
		waitFor( () -> false, ms );
	}

	/** The intent the app started last, or null. */
	public static Intent nextStarted()
	{
		return shadowOf( RuntimeEnvironment.getApplication() ).getNextStartedActivity();
	}

	/** Launches, as a device would, the activity that an intent the app built names. */
	@SuppressWarnings( "unchecked" )
	public static Activity launch( Intent intent ) throws Exception
	{
		Class< ? extends Activity > cls = ( Class< ? extends Activity > ) Class.forName( intent.getComponent().getClassName() );
		return Robolectric.buildActivity( cls, intent ).setup().get();
	}

	/** The texts a person sees on the screen. */
	public static String visibleTexts( View view )
	{
		if( view.getVisibility() != View.VISIBLE )
			return "";
		StringBuilder texts = new StringBuilder();
		if( view instanceof TextView && ( ( TextView ) view ).getText().length() > 0 )
			texts.append( ( ( TextView ) view ).getText() ).append( " | " );
		if( view instanceof ViewGroup )
			for( int i = 0; i < ( ( ViewGroup ) view ).getChildCount(); i++ )
				texts.append( visibleTexts( ( ( ViewGroup ) view ).getChildAt( i ) ) );
		return texts.toString();
	}

	public static void screenshot( Activity activity, File file ) throws Exception
	{
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap( Math.max( root.getWidth(), 1 ), Math.max( root.getHeight(), 1 ), Bitmap.Config.ARGB_8888 );
		root.draw( new Canvas( bitmap ) );
		file.getParentFile().mkdirs();
		try( FileOutputStream out = new FileOutputStream( file ) )
		{
			bitmap.compress( Bitmap.CompressFormat.PNG, 100, out );
		}
	}
}
