package com.melvafen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvafen.pack0.utilities.KeyConstants;

/**
 * This Activity represents the activity which shows the activity header and related WebView
 * these screen is use for showing the screens like Terms and condition about us etc
 */
public class TermsAndConditionActivity extends Activity
{

	private TextView textViewActivityHeader;

	private String strNevigationUrl;

	private String strActivityHeader;

	private WebView webViewTermsCondition;
	
	private ProgressBar progressBarActivityIndicater;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState );
      		
		// Must be called before setContentView, or the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.terms_condition);
	
		// initialize the xml layout fields
		initialize();

		webViewTermsCondition = (WebView) findViewById(R.id.webview_terms_condition);
		WebSettings settings = webViewTermsCondition.getSettings();		
		settings.setJavaScriptEnabled(true);
		webViewTermsCondition.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);		
		webViewTermsCondition.setWebViewClient(new MyWebViewClient( this, progressBarActivityIndicater ) );
	
		loadAboutUsWebview();
	}

	/**
	 * Initialize the basic fields and the getting the data from the 
	 * intent extra's
	 */
	private void initialize()
	{
		textViewActivityHeader = (TextView) findViewById(R.id.tv_activity_header);
		progressBarActivityIndicater = (ProgressBar) findViewById(R.id.progress_bar);
		
		// The header is set only when a navigation URL is also given. Without the URL extra,
		// strNevigationUrl stays null.
		if (getIntent().hasExtra(KeyConstants.KEY_NAVIGATION_URL))
		{
			strNevigationUrl = getIntent().getStringExtra(KeyConstants.KEY_NAVIGATION_URL);
			
			if (getIntent().hasExtra(KeyConstants.KEY_ACTIVTY_HEADER))
			{
				strActivityHeader = getIntent().getStringExtra(KeyConstants.KEY_ACTIVTY_HEADER);
				
				// set it to the header textview
				textViewActivityHeader.setText( strActivityHeader );
			}
		}
		
		// this is the layout variable for the webview
		webViewTermsCondition = (WebView) findViewById( R.id.webview_terms_condition);		
	}

	/**
	 * this method load th webview with the respective url on the basis of 
	 * the key which is sended to Initialize method
	 * KeyConstants.KEY_NAVIGATION_URL
	 */
	public void loadAboutUsWebview()
	{
		// Shown before the load starts, so it appears even if the page loads quickly.
		progressBarActivityIndicater.setVisibility( View.VISIBLE );
		
		webViewTermsCondition.loadUrl(strNevigationUrl);
	}
}
