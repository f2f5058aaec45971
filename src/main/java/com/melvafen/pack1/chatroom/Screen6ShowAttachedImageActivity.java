/*
 * Displays one image whose URL arrives in the launching intent: onCreate inflates the layout,
 * finds the ImageView, then reads the URL extra and has Picasso load it, showing a placeholder
 * drawable while the download runs.
 */
package com.melvafen.pack1.chatroom;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.melvafen.R;
import com.melvafen.pack0.utilities.KeyConstants;
import com.squareup.picasso.Picasso;

public class Screen6ShowAttachedImageActivity extends Activity implements View.OnClickListener {

	private String strAttachedImageUrl          = "";
	private ImageView imageViewAttcahedImage    = null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_attached_image_screen);
		// initialise must run before getIntentData, because Picasso loads into
		// imageViewAttcahedImage, which stays null until findViewById fills it.
		initialise();
		getIntentData();
	}

	/**
	 * initialise all view
	 */
	private void initialise() {
		imageViewAttcahedImage = (ImageView) findViewById(R.id.img_attached_image);
	}

	/**
	 * get data from intent
	 */
	private void getIntentData() {
		if(getIntent().hasExtra(KeyConstants.KEY_ATTACHED_IMAGE_URL)){
			strAttachedImageUrl = getIntent().getStringExtra(KeyConstants.KEY_ATTACHED_IMAGE_URL);
			// The extra can be present yet null, or an empty string; in either case no load starts
			// and the view keeps what the layout gave it.
			if(strAttachedImageUrl != null && strAttachedImageUrl.length() > 0){
				Picasso.with(this)
		  	    .load(strAttachedImageUrl)
		  	    .placeholder(R.drawable.img_post_placeholder)
		  	    .into(imageViewAttcahedImage);
			}
		}
	}

	@Override
	public void onClick(View v) {

	}
}
