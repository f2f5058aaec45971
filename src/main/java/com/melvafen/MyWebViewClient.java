/*
 * WebView client that sends mailto links to a mail app's compose screen and lets the WebView load
 * every other URL itself. It hides the progress bar given in the constructor when a page finishes.
 */
package com.melvafen;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class MyWebViewClient extends WebViewClient{

	private Activity mContext;
	private ProgressBar mProgressBar;
	
	public MyWebViewClient(Activity mContext, ProgressBar mProgressBar){
		this.mContext = mContext;
		this.mProgressBar = mProgressBar;
	}
	

	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, String url) {
		boolean isHandled;
    	// The recipients, CC and subject are fixed; the address in the mailto link itself is not
    	// used.
    	if (MailTo.isMailTo(url)) {
    		 Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
    	        intent = new Intent(Intent.ACTION_VIEW); 
    	    	intent.setType("plain/text"); 
    	    	intent.setData(Uri.parse("")); 
    	    	intent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
    	    	String email[] = { "support@mail.example" };
    	    	intent.putExtra(Intent.EXTRA_EMAIL, email); 
    	    	intent.putExtra(Intent.EXTRA_SUBJECT, "MelvaFen Suggestion");
    	    	String cc[] = { "contact@mail.example" };
    	    	intent.putExtra(Intent.EXTRA_CC, cc);
    	    	try {
    	    		mContext.startActivity(intent);
    	    	} catch (ActivityNotFoundException e) {
    	    		// that app is not installed: the link does nothing
    	    	}
    	        // Reported as handled even when no app could open it, so the WebView never loads a
    	        // mailto URL.
    	        isHandled = true;

        } else {
        	 System.out.println("MyWebViewClient ====> ELSE");

            // False lets the WebView load the URL itself.
            isHandled = false;
        }
    	return isHandled;
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Hidden after each finished page; nothing here shows it again.
		mProgressBar.setVisibility(View.GONE);
	}
}
