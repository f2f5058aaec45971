/*
 * Is the concrete university picker. On create it lays out the views, asks the server for the full
 * list and attaches the search watcher from the base class. The list reply is handled by its
 * status: store and show it, alert, or hand off to the force-update screen and close. The clear
 * button empties the box, and the base watcher then restores the full list.
 */
package com.melvafen.pack1.initialsetup;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.melvafen.R;
import com.melvafen.pack0.adapter.UnivercityListAdapter;
import com.melvafen.pack0.modelclasses.UnivercityListResponce;
import com.melvafen.pack0.network.ServiceClient;
import com.melvafen.pack0.network.WebserviceBuilder;
import com.melvafen.pack0.utilities.KeyConstants;
import com.melvafen.pack0.utilities.Logger;
import com.melvafen.pack0.utilities.Utilities;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Initial0UnivercityListActivityNew extends Initial0BaseUnivercityListActivityNew implements View.OnClickListener {

	// failures in a row of the list request, for Utilities.shouldRetry
	private int mListFailures;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
		// initialize must come first because the request shows the spinner and the watcher reads
		// views that it assigns. Typing before the reply arrives only filters once the base
		// class's null check on mUnivercityResponce passes.
		initialize();
		callGetUnivercityListAsynkTaskNew();
		setListenerToEdittextUnivercitySearch();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	
	private void callGetUnivercityListAsynkTaskNew() {
		progressBarActivityIndicater.setVisibility(View.VISIBLE);
		WebserviceBuilder.GetUnivercityList mUnivercityListWebService = ServiceClient.getInstance().getClient(this, WebserviceBuilder.GetUnivercityList.class);
		// The app version and the fixed device type "2" are captured once and sent again unchanged
		// on every retry.
		final String strAppVersion=Utilities.getAppVersion(this);
		final String strDeviceType="2";
		mUnivercityListWebService.getUnivercityList(strDeviceType,strAppVersion,new Callback<UnivercityListResponce>() {
				     @Override
				     public void success(UnivercityListResponce univercityListResponce, Response response) {
				    	 progressBarActivityIndicater.setVisibility(View.GONE);
				    	 // A success resets the counter, so a later run of failures gets the full
				    	 // allowance from shouldRetry again.
				    	 mListFailures = 0;
				    	 checkUnivercityListStatusAndShowAlert(univercityListResponce);
				     }

				    @Override
				    public void failure(RetrofitError error) {
						progressBarActivityIndicater.setVisibility(View.GONE);
				    	// Repeats the whole load while Utilities.shouldRetry allows it.
				    	if(Utilities.shouldRetry(Initial0UnivercityListActivityNew.this, ++mListFailures))
				            callGetUnivercityListAsynkTaskNew();
				    }
			    }); 	
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_clr_text:
			// The trimmed text is tested, so a box holding only spaces is left as it is. Setting
			// "" fires the base watcher with length 0, which restores the full list.
			if(!TextUtils.isEmpty(editTextSearchUniv.getText().toString().trim()))
			{
			editTextSearchUniv.setText("");
			editTextSearchUniv.setHint("SEARCH YOUR UNIVERSITY HERE");
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * setContentView must come before the findViewById calls, or they find nothing.
	 */
	private void initialize() {
		setContentView(R.layout.univercity_list_screen_layout_new);
		headerListView = (ListView) findViewById(R.id.list_univercity);
		editTextSearchUniv = (EditText) findViewById(R.id.edt_search_univ);
		imageViewCleareText = (ImageView) findViewById(R.id.img_clr_text);
		progressBarActivityIndicater = (ProgressBar) findViewById(R.id.progress_bar);
		imageViewCleareText.setOnClickListener(this);
	}
	
	/**
	 * Status 1 processes the list and stores it before showing it. Status 3 only alerts and leaves
	 * the list as it was. Statuses 500 and 502 both open Initial7ForceUpdateActivity, each with a
	 * different extra, and close this screen. Other statuses are ignored.
	 */
	protected void checkUnivercityListStatusAndShowAlert(UnivercityListResponce univercityListResponce) {
		switch (univercityListResponce.Status.status) {
		case 1:
			processUnivercityData(univercityListResponce.UniversityList);
			// The list is processed before it is stored, so later local filtering and empty-box
			// restores reuse entries that already carry their display fields.
			mUnivercityResponce=univercityListResponce;
			headerListView.setAdapter(new UnivercityListAdapter(univercityListResponce.UniversityList, Initial0UnivercityListActivityNew.this));
			break;
		case 3:
		    Utilities.showAlertDialogWithTitle(Initial0UnivercityListActivityNew.this, "Oops!", "Unable to load university list, try again later.");
			break;
		case 500:
			Intent updateAppIntent=new Intent(Initial0UnivercityListActivityNew.this, Initial7ForceUpdateActivity.class);
				 updateAppIntent.putExtra(KeyConstants.KEY_UPDATE_APP, KeyConstants.KEY_UPDATE_APP);
			Utilities.startNewActivity(Initial0UnivercityListActivityNew.this, updateAppIntent);
			Utilities.finishThisActivityWithFadeOut(Initial0UnivercityListActivityNew.this);
			break;
		case 502:
			Logger.logger("502","app updated");
			Intent cunstructionAppIntent=new Intent(Initial0UnivercityListActivityNew.this, Initial7ForceUpdateActivity.class);
				 cunstructionAppIntent.putExtra(KeyConstants.KEY_APP_UNDER_MAINTANANCE, KeyConstants.KEY_APP_UNDER_MAINTANANCE);
			Utilities.startNewActivity(Initial0UnivercityListActivityNew.this, cunstructionAppIntent);
			Utilities.finishThisActivityWithFadeOut(Initial0UnivercityListActivityNew.this);
			break;

		default:
			break;
		}
	}
  


}
