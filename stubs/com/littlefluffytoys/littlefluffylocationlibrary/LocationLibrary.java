// Stand-in for LocationLibrary of LittleFluffyLocationLibrary: only the debug switch the app calls. The app never
// initialises the library, so no location work is done here.
package com.littlefluffytoys.littlefluffylocationlibrary;

public class LocationLibrary {

	private static boolean sShowDebugOutput;

	public static void showDebugOutput(boolean showDebugOutput) {
		sShowDebugOutput = showDebugOutput;
	}
}
