/*
 * Shows how close the user's university is to the sign-up threshold and offers ways to invite more
 * students. onCreate binds the views, requests the university status from the web service, and
 * restores or creates the Facebook session before wiring the Facebook share button through
 * updateView. The status response either fills the progress ring and texts or, when the university
 * is no longer locked, hands off to the unlocked screen. Facebook session changes flow back
 * through statusCallback into updateView, which rebinds the share button. The isFbLogin and
 * isLoginWebserviceHit flags gate the feed dialog so it opens once per login.
 */
package com.melvafen.pack1.initialsetup;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvafen.R;
import com.melvafen.pack0.modelclasses.UnivercityStatusRespnce;
import com.melvafen.pack0.network.AsyncTaskCompleteListener;
import com.melvafen.pack0.network.ServiceClient;
import com.melvafen.pack0.network.UrlImageDownloadAsyncTask;
import com.melvafen.pack0.network.WebserviceBuilder;
import com.melvafen.pack0.utilities.KeyConstants;
import com.melvafen.pack0.utilities.Logger;
import com.melvafen.pack0.utilities.MyPrefManager;
import com.melvafen.pack0.utilities.Utilities;
import com.melvafen.pack7.twitterlogin.Screen2SharingImageOnTwitterActivity;
import com.melvafen.widgets.PercentView;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.LoggingBehavior;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.mparticle.MParticle;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@SuppressWarnings("ucd")
public class Initial4ShowUnivercityStatusActivity extends Activity implements View.OnClickListener {

	public TextView tvUnivercityMinCount;
	public ImageView imageShareViaFacebook;
	/**
	 * Logo downloaded for the Instagram share; its host comes from ServiceClient.SERVER.
	 */
	private static final String IMAGE_URL = "http://" + ServiceClient.SERVER + "/images/app-logo.png";
	public TextView tvStudentLeftToRegistration;
	public TextView tvUnivercityName;
	private PercentView percentViewBlue, percentViewBlack, percentViewTranceperent;
	private String tag = "ShowUnivercityStatusActivity";
	/**
	 * The sign-up threshold is kept as a string, parsed wherever arithmetic needs it, and shown as
	 * the denominator of the count label.
	 */
	private static final String MIN_USERS_COUNT = "125";
	/**
	 * Appended straight after the university name in the same label, with no separating space.
	 */
	private static final String STR_STUDENT_INFO = "STUDENTS HAVE ALREADY SIGNED UP";
	private ImageButton imageButtonLeaderboard;
	private ProgressBar progressBarActivityIndicater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.univ_status_layout);
		initialise();
		callGetUnivercityInfoAsynkTask();
		Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
		Session session = Session.getActiveSession();
		if (session == null) {
			if (savedInstanceState != null) {
				Logger.logger(tag, " session  ======================savedInstanceState==================");
				session = Session.restoreSession(this, null, statusCallback, savedInstanceState);
			}
			if (session == null) {
				Logger.logger(tag, " session new ====================== session============== ");
				session = new Session(this);
			}
			Session.setActiveSession(session);
			// A session restored with a cached token is opened for publishing right away, without
			// waiting for a tap.
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				Logger.logger(tag, " session ====================== already exist===============");
				openMyActiveSession(this, true, statusCallback, Arrays.asList("publish_stream"));
			}
		}
		updateView();
	}

	/**
	 * The black and gray rings are filled to 100 as a backdrop; the blue ring over them is sized
	 * later from the server counts. The Facebook button gets this class as its listener here, but
	 * updateView replaces that listener.
	 */
	private void initialise() {
		tvUnivercityMinCount = (TextView) findViewById(R.id.tv_univ_count);
		imageShareViaFacebook = (ImageView) findViewById(R.id.img_share_via_facebook);
		imageShareViaTwitter = (ImageView) findViewById(R.id.img_share_via_twitter);
		imageViewShareViaInstagram = (ImageView) findViewById(R.id.img_share_via_instagram);

		tvUnivercityName = (TextView) findViewById(R.id.tv_univercity_name);
		tvStudentLeftToRegistration = (TextView) findViewById(R.id.tv_student_left_to_registration);
		percentViewBlack = (PercentView) findViewById(R.id.percentview_black);
		percentViewBlue = (PercentView) findViewById(R.id.percentview_green);
		imageButtonLeaderboard = (ImageButton) findViewById(R.id.img_btn_leaderboard);
		progressBarActivityIndicater = (ProgressBar) findViewById(R.id.progress_bar);
		imageButtonLeaderboard.setOnClickListener(this);
		percentViewTranceperent = (PercentView) findViewById(R.id.percentview_tranceperent);

		percentViewBlack.setPercentage(100);
		percentViewTranceperent.setPercentage(100);
		percentViewBlack.setColort(getResources().getColor(R.color.black_color));
		percentViewTranceperent.setColort(getResources().getColor(R.color.gray_circle));

		imageShareViaFacebook.setOnClickListener(this);
		imageShareViaTwitter.setOnClickListener(this);
		imageViewShareViaInstagram.setOnClickListener(this);

	}

	/**
	 * Fires the asynchronous status request. The progress bar is shown here and hidden on both
	 * success and failure, so initialise must run first. User and university ids are read from
	 * preferences under keys 1 and 10 and sent as strings, together with the device type and app
	 * version.
	 */
	private void callGetUnivercityInfoAsynkTask() {
		progressBarActivityIndicater.setVisibility(View.VISIBLE);
		int univercityId = (Integer) MyPrefManager.getData(this, 10);
		WebserviceBuilder.UnivercityStatus univercityStatus = ServiceClient.getInstance().getClient(this,
				WebserviceBuilder.UnivercityStatus.class);
		String strAppVersion = Utilities.getAppVersion(this);
		String strDeviceType = "2";
		int userId = (Integer) MyPrefManager.getData(this, 1);
		univercityStatus.getUnivercityStatus("" + userId, "" + univercityId, strDeviceType, strAppVersion,
				new Callback<UnivercityStatusRespnce>() {

					@Override
					public void success(UnivercityStatusRespnce univercityStatusResponce, Response response) {
						progressBarActivityIndicater.setVisibility(View.GONE);
						Logger.logger(tag, "========== onResutSuccess ==========");
						checkUnivercityStatusAndShowAlert(univercityStatusResponce);
					}

					@Override
					public void failure(RetrofitError error) {
						progressBarActivityIndicater.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Routes on the response's status code: 1 fills the screen, 2 and 3 show an error dialog, and
	 * any other value leaves the screen unchanged.
	 */
	protected void checkUnivercityStatusAndShowAlert(UnivercityStatusRespnce mUnivercityStatusResponce) {
		Logger.logger(tag, "========== checkUnivercityStatusAndShowAlert ==========");
		switch (mUnivercityStatusResponce.Status.status) {
		case 1:
			Logger.logger(tag, "========== Status.status ==========  1");
			setDataToFields(mUnivercityStatusResponce);
			break;
		case 2:
			Logger.logger(tag, "========== Status.status ========== 2");
			Utilities.showAlertDialogWithTitle(this, "Error", "Something went wrong");
			break;
		case 3:
			Logger.logger(tag, "========== Status.status ========== 3");
			Utilities.showAlertDialogWithTitle(this, "Error", "No data for this university");
			break;
		}
	}

	@SuppressWarnings("deprecation")
	private void setDataToFields(UnivercityStatusRespnce mUnivercityStatusResponce) {

		// Stays -1 if the user count is not a number. The text then reads -1 students, and the
		// formula below gives 100 - (-100/125) = 100, because integer division truncates to 0.
		int studentLeft = -1;
		try {
			studentLeft = Integer.parseInt(mUnivercityStatusResponce.UniversityDetail.universityUsersCount);
			studentLeft = Integer.parseInt(MIN_USERS_COUNT) - studentLeft;
		} catch (Exception e) {
		}
		// University status "0" is treated as still locked; any other value moves on to the
		// unlocked screen.
		if (mUnivercityStatusResponce.UniversityDetail.universityStatus.equals("0")) {
			tvUnivercityMinCount.setText(mUnivercityStatusResponce.UniversityDetail.universityUsersCount + "/" + MIN_USERS_COUNT);
			tvUnivercityName.setText(mUnivercityStatusResponce.UniversityDetail.universityName);
			tvUnivercityName.append(STR_STUDENT_INFO);
			String text = "ONLY" + " <font color=\"#ffa300\"> " + studentLeft + "</font> " + "MORE STUDENTS TO UNLOCK "
					+ "MELVAFEN AT " + mUnivercityStatusResponce.UniversityDetail.universityName;
			// The count is wrapped in a font tag so Html.fromHtml colours it, and SPANNABLE keeps
			// the styled spans.
			tvStudentLeftToRegistration.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);

			// The arithmetic is done in integers before the float conversion. With 100 users,
			// studentLeft is 25 and 25*100/125 = 20, so the ring shows 80. With 1 user,
			// 124*100/125 truncates to 99 and the ring shows 1.
			float perCentage = 100 - ((studentLeft * 100) / Integer.parseInt(MIN_USERS_COUNT));
			Logger.logger(tag, "================== perCentage ================="+perCentage);
			percentViewBlue.setPercentage(perCentage);
			percentViewBlue.setColort(getResources().getColor(R.color.user_info_text_color));
			percentViewBlue.setBgColort(getResources().getColor(R.color.black_color));

		} else {
			// The unlocked screen receives the name and the raw count through the KeyConstants
			// extras, which Initial5UnivercityUnlockedActivty reads back.
			Utilities.finishThisActivityWithFadeOut(this);
			Intent intent = new Intent(this, Initial5UnivercityUnlockedActivty.class);
			intent.putExtra(KeyConstants.KEY_UNIVERCITY_NAME, mUnivercityStatusResponce.UniversityDetail.universityName);
			intent.putExtra(KeyConstants.KEY_UNIVERCITY_COUNT, mUnivercityStatusResponce.UniversityDetail.universityUsersCount);
			Utilities.startNewActivity(this, intent);

		}
	}

	@Override
	public void onClick(View v) {
		// Every branch logs an analytics event with a fresh map before it navigates or shares.
		Map<String, String> eventInfo = new HashMap<String, String>();

		switch (v.getId()) {
		case R.id.img_share_via_twitter:
			eventInfo.put("Screen Name", "Not Enough Students - Share");
			eventInfo.put("Medium", "Twitter");
			Utilities.logMPEventWithInfo("Not Enough Students - Share", "Invite Friends", eventInfo, MParticle.EventType.UserPreference);
			Utilities.startNewActivity(this, new Intent(this, Screen2SharingImageOnTwitterActivity.class));
			break;

		case R.id.img_share_via_instagram:
			eventInfo.put("Screen Name", "Not Enough Students - Share");
			eventInfo.put("Medium", "Instagram");
			Utilities.logMPEventWithInfo("Not Enough Students - Share", "Invite Friends", eventInfo, MParticle.EventType.UserPreference);
			// Dedicated pool for the image download: 60 core threads, up to 80, a queue bounded at
			// 80 and a 10 second keep-alive.
			int CORE_POOL_SIZE = 60;
			int MAXIMUM_POOL_SIZE = 80;
			int KEEP_ALIVE = 10;

			BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(MAXIMUM_POOL_SIZE);
			ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
					TimeUnit.SECONDS, workQueue);

			final UrlImageDownloadAsyncTask imageDownloadAsyncTask = new UrlImageDownloadAsyncTask(this, IMAGE_URL,
					"post.jpg");
			// executeOnExecutor exists only from Honeycomb on; older platforms fall back to the
			// default execute.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				imageDownloadAsyncTask.executeOnExecutor(threadPoolExecutor);
			} else {
				imageDownloadAsyncTask.execute();
			}
			// the pool ends its thread once the download is done
			threadPoolExecutor.shutdown();
			// On completion the listener rebuilds the path of post.jpg in the Melvafen folder on
			// external storage, the file name given to the download task, and passes its file URI
			// to the Instagram share.
			imageDownloadAsyncTask.setOnResultsListener(new AsyncTaskCompleteListener() {

				@Override
				public void onResultsSucceeded(String result, int asyncTaskNo) {
					String root = Environment.getExternalStorageDirectory().toString();
					File f = new File(root + "/" + "Melvafen" + "/", "post.jpg");
					Uri imageUri = Uri.fromFile(f);
					shareInstagram(imageUri);
				}
			});
			break;
		case R.id.img_btn_leaderboard:
			eventInfo.put("Screen Name", "Not Enough Students - Share");
			Utilities.logMPEventWithInfo("Not Enough Students - Share", "Side Navigation Clicked", eventInfo,
					MParticle.EventType.UserPreference);
			Utilities.startNewActivity(this, new Intent(this, Initial6LiderboardActivity.class));
			break;

		}

	}

	/**
	 * A single callback instance, so onStart and onStop add and remove the same object on the
	 * active session.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();

	/**
	 * Set once the Graph "me" result has triggered the feed dialog, so later callbacks for the
	 * same login do not open it again; cleareflag resets it.
	 */
	private boolean isLoginWebserviceHit = false;

	/**
	 * Set when the Facebook button is tapped; the Graph user callback acts only while it is true,
	 * and clears it.
	 */
	private boolean isFbLogin = false;

	public ImageView imageShareViaTwitter;

	public ImageView imageViewShareViaInstagram;

	/**
	 * Rebinds the Facebook button from the active session's state; it runs from onCreate and from
	 * every session status change. When the session is open, a tap opens the feed dialog directly,
	 * and a "me" request is fired so that after a login started from this button the dialog opens
	 * once the user data arrives. When it is not open, a tap starts the login.
	 */
	private void updateView() {
		final Session session = Session.getActiveSession();

		// Relies on onCreate having set an active session, which it does whenever none existed.
		if (session.isOpened()) {
			imageShareViaFacebook.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					isFbLogin = true;
					publishFeedDialog();

				}
			});
			Request.newMeRequest(session, new Request.GraphUserCallback() {

				@Override
				public void onCompleted(GraphUser user, com.facebook.Response response) {
					Logger.logger("MainActivity", "=======================User fb  Drta ===================");

					if (user != null && !isLoginWebserviceHit && isFbLogin) {
						isLoginWebserviceHit = true;
						if (isFbLogin) {
							isFbLogin = false;
							printGraphUserDataAndCallFbTask(user);
						}
					}

				}
			}).executeAsync();

		} else {
			imageShareViaFacebook.setClickable(true);
			imageShareViaFacebook.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					isFbLogin = true;

					onClickLogin();
					Logger.logger("MainActivity", "==== else { ======");
				}
			});
		}
	}

	/**
	 * A session that is neither opened nor closed, such as a freshly created one, is opened with
	 * the publish_stream permission; otherwise the SDK's default openActiveSession is used.
	 */
	protected void onClickLogin() {
		Session session = Session.getActiveSession();
		Logger.logger(tag, "onClickLogin");
		if (!session.isOpened() && !session.isClosed()) {
			openMyActiveSession(this, true, statusCallback, Arrays.asList("publish_stream"));
			Logger.logger(tag, "with email permission");
		} else {
			Logger.logger(tag, "without email permission");
			Session.openActiveSession(this, true, statusCallback);
		}
	}

	/**
	 * Builds a new session rather than reusing the active one. The session is activated and opened
	 * for publishing when a cached token is loaded or login UI is allowed. Both callers pass true,
	 * so it always opens; it returns null only when neither condition holds.
	 */
	private Session openMyActiveSession(Activity context, boolean allowLoginUI, Session.StatusCallback callback,
			List<String> permissions) {
		Session.OpenRequest openRequest = new Session.OpenRequest(context).setPermissions(permissions).setCallback(callback);

		Session session = new Session.Builder(context).build();
		if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState()) || allowLoginUI) {
			Session.setActiveSession(session);
			session.openForPublish(openRequest);
			return session;
		}
		return null;
	}

	/**
	 * Any state change with a non-null session refreshes the Facebook button binding through
	 * updateView.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (session != null) {
				updateView();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Logger.logger(tag, "onStart");
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().addCallback(statusCallback);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.logger(tag, "onStop");
		Session.getActiveSession().removeCallback(statusCallback);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Logger.logger(tag, "onSaveInstanceState");
		Session session = Session.getActiveSession();
		// Stored in the bundle so onCreate can restore the session through Session.restoreSession
		// after the activity is recreated.
		Session.saveSession(session, outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarding the result lets the SDK finish the login and report back through
		// statusCallback.
		if (resultCode != RESULT_CANCELED) { // if not login cancelled
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		} else {
			// A cancelled login closes the session, clears its token and resets the flags, so the
			// next tap starts over.
			cleareflag();
		}
	}

	/**
	 * Opens the feed dialog only when the Graph user carries an email; otherwise it only logs.
	 */
	private void printGraphUserDataAndCallFbTask(GraphUser user) {
		Logger.logger(tag, "printGraphUserDataAndCallFbTask");
		Logger.logger(tag, "strEmail=======" + String.valueOf(user.asMap().get("email")));

		Logger.logger(tag, "=============user.getLink()=======" + user.getLink());

		if (user.asMap().get("email") != null) {
			publishFeedDialog();
		} else {
			Logger.logger(tag, "Email not obtained.......!!!");
		}
	}

	private void cleareflag() {
		isFbLogin = true;
		isLoginWebserviceHit = false;
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().closeAndClearTokenInformation();
		}
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().closeAndClearTokenInformation();
		}
	}

	/**
	 * Logs the Facebook share event, then shows the SDK feed dialog for the active session with a
	 * fixed name, message, caption, link, description and picture. The completion listener maps
	 * the outcome to a toast: a post id means posted, while no id or an operation-cancelled
	 * exception means cancelled. Any other error means posting failed.
	 */
	private void publishFeedDialog() {
		Map<String, String> eventInfo = new HashMap<String, String>();
		eventInfo.put("Screen Name", "Not Enough Students - Share");
		eventInfo.put("Medium", "Facebook");
		Utilities.logMPEventWithInfo("Not Enough Students - Share", "Invite Friends", eventInfo, MParticle.EventType.UserPreference);
		
		Bundle params = new Bundle();
		params.putString("name", "MelvaFen");
		params.putString("message", "Download it today from http://www.campus-app.example");
		params.putString("caption", "Check out MelvaFen for smart phones!");
		params.putString("link", "http://campus-app.example/#home");
		params.putString("description", "Download it today from http://www.campus-app.example");
		params.putString("picture", "http://" + ServiceClient.SERVER + "/app/api/app_1_0/chat_images/app_logo.png");

		WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(this, Session.getActiveSession(), params))
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values, FacebookException error) {
						if (error == null) {
							// When the story is posted, report the success
							final String postId = values.getString("post_id");
							if (postId != null) {
								Utilities.showToast(getApplicationContext(), "Successfully posted on facebook");
							} else {
								// User clicked the Cancel button
								Utilities.showToast(getApplicationContext(), "Post cancelled successfully");
							}
						} else if (error instanceof FacebookOperationCanceledException) {
							// User clicked the "x" button
							Utilities.showToast(getApplicationContext(), "Post cancelled successfully");
						} else {
							// Generic, ex: network error
							Utilities.showToast(getApplicationContext(), "Posting error");
						}
					}

				}).build();
		feedDialog.show();
	}

	/**
	 * Sends the image and promo text through ACTION_SEND, restricted to the Instagram package. If
	 * that app is missing, startActivity throws and the toast reports it.
	 */
	private void shareInstagram(Uri uri) {
		try {
			final String shareText = "Check out MelvaFen. It's literally the easiest way to connect "
					+ "with everyone on campus: http://www.campus-app.example";
			// create the share intent
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/*");

			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
			shareIntent.setPackage("com.instagram.android");
			startActivity(shareIntent);
		} catch (Exception e) {
			Utilities.showToast(this, "Application not found");
		}

	}
}
