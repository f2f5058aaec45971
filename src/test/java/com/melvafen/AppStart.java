package com.melvafen;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The app's start (README): Robolectric is the host. Starts the backend stand-in, launches the launcher
 * activity with the real application class, lets it route, prints the screen now shown with its texts
 * and saves a screenshot in target/start.png. Not part of the test run. */
@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
public class AppStart
{
	@Test
	public void start() throws Exception
	{
		AppHost.startBackend();
		Activity screen = Robolectric.buildActivity( SpashScreenActivity.class ).setup().get();
		System.out.println( "START: on screen " + screen.getClass().getName() );
		AppHost.idle( 3000 );
		for( Intent next; ( next = AppHost.nextStarted() ) != null; AppHost.idle( 3000 ) )
		{
			screen = AppHost.launch( next );
			System.out.println( "START: on screen " + screen.getClass().getName() );
		}
		System.out.println( "START: texts " + AppHost.visibleTexts( screen.getWindow().getDecorView() ) );
		AppHost.screenshot( screen, new File( "target/start.png" ) );
		System.out.println( "START: screenshot target/start.png" );
	}
}
