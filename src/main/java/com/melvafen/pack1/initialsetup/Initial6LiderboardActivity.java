/*
 * Shows a leaderboard list. On create it looks up the list and progress bar, then requests
 * leaderboard data through a Retrofit LeaderBoard client, passing an empty string. A success hides
 * the spinner, clears the failure count and binds a LeadUnivAdapter built from the response to the
 * list. A failure hides the spinner and, depending on Utilities.shouldRetry and the running
 * failure count, either sends the request again or shows an alert.
 */
package com.melvafen.pack1.initialsetup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.melvafen.R;
import com.melvafen.pack0.adapter.LeadUnivAdapter;
import com.melvafen.pack0.modelclasses.LeaderboardResponce;
import com.melvafen.pack0.network.ServiceClient;
import com.melvafen.pack0.network.WebserviceBuilder;
import com.melvafen.pack0.utilities.Logger;
import com.melvafen.pack0.utilities.Utilities;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Initial6LiderboardActivity extends Activity
{
	private ProgressBar progressBarActivityIndicater;
	private ListView listViewLeadUniv;
	private String TAG="LiderboardActivity";
	// failures in a row of the leaderboard request, for Utilities.shouldRetry
	private int mLiderboardFailures;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lead_univ_list);
		
		// Must run before the request, since both callbacks use the view fields, which stay null
		// until found here.
		intitialise();
		
		callLiderboardAsynkTask();
		
		
	}
	
	/**
	 * Function used for calling leaderboard webservice.
	 */
	private void callLiderboardAsynkTask()
	{
		Logger.logger(TAG, "=====LiderboardActivity =======");
		// Each retry passes through here again, so the spinner reappears for every new attempt.
		progressBarActivityIndicater.setVisibility(View.VISIBLE);
		WebserviceBuilder.LeaderBoard leaderBoardObject = ServiceClient.getInstance().getClient(this, WebserviceBuilder.LeaderBoard.class);
		leaderBoardObject.getUnivercityStatus("", new Callback<LeaderboardResponce>()
				{

					@Override
					public void success(LeaderboardResponce leaderboardResponce, Response response)
					{
						progressBarActivityIndicater.setVisibility(View.GONE);
						// Resetting here means a later series of failures counts from one again.
						mLiderboardFailures = 0;
						checkStatusAndShowAlert(leaderboardResponce);
					}

					@Override
					public void failure(RetrofitError error)
					{
						progressBarActivityIndicater.setVisibility(View.GONE);
						// While Utilities.shouldRetry allows it, a failure starts a new request.
						// Otherwise the alert appears.
						if (Utilities.shouldRetry(Initial6LiderboardActivity.this, ++mLiderboardFailures))
						{
							callLiderboardAsynkTask();
						}
						else
						{
							Utilities.showAlertDialogWithTitle(Initial6LiderboardActivity.this, "Oops!",
									"MelvaFen had a hiccup. Try again in a couple seconds.");
						}
					}
				});
		
	}

	/**
	 * Function used for check the status and show alert.
	 * @param leaderboardResponce
	 */
	protected void checkStatusAndShowAlert(LeaderboardResponce leaderboardResponce)
	{
		
		// Each response gets a new adapter, which replaces any earlier one on the list.
		listViewLeadUniv.setAdapter(new LeadUnivAdapter(this, leaderboardResponce));
		
	}

	/**
	 * Function used for init of the current activity.
	 */
	private void intitialise()
	{
		listViewLeadUniv=(ListView)findViewById(R.id.list_lead_univercity);
		progressBarActivityIndicater = (ProgressBar) findViewById(R.id.progress_bar);
		
		
		
	}
}
