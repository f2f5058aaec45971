/*
 * Loads the signed-in user's university status and either shows how far the university is from the
 * 125-student unlock or moves straight on to Initial4ShowUnivercityStatusActivity. onCreate binds
 * the views and then sends the status request, whose success handler feeds
 * checkUnivercityStatusAndShowAlert and setDataToFields. Tapping the notification text sends an
 * opt-in request, and a success reply opens a dialog whose OK button leads to the same status
 * screen. Each request keeps its own failure counter, which is raised before Utilities.shouldRetry
 * is asked and reset on success. The swipe layout only serves as a progress indicator that the
 * code starts before each request and stops in its callbacks.
 */
package com.melvafen.pack1.initialsetup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.melvafen.R;
import com.melvafen.pack0.modelclasses.LinkUserProfileResponce;
import com.melvafen.pack0.modelclasses.UnivercityStatusRespnce;
import com.melvafen.pack0.network.ServiceClient;
import com.melvafen.pack0.network.WebserviceBuilder;
import com.melvafen.pack0.utilities.Logger;
import com.melvafen.pack0.utilities.MyPrefManager;
import com.melvafen.pack0.utilities.Utilities;
import com.melvafen.widgets.PercentView;
import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Initial3SendMeNotificationActivity extends Activity implements
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

	public TextView tvSendMeNotification;
	public TextView tvUnivercityMinCount;
	public TextView tvUnivercityName;
	public TextView tvUnivercityInfo;
	public TextView tvStudentLeftToRegistration;

	/**
	 * Log tag passed to every Logger.logger call in this class.
	 */
	private String tag = "SendMeNotificationActivity";

	private PercentView percentViewBlack;

	private PercentView percentViewBlue;

	private PercentView percentViewTranceperent;

	private SwipeRefreshLayout swipeLayout;
	// failures in a row of each request, for Utilities.shouldRetry
	private int mStatusFailures, mUpdateFailures;

	/**
	 * Appended straight after the university name in tvUnivercityName, with no separator added by
	 * the code.
	 */
	private static final String STR_STUDENT_INFO = "STUDENTS HAVE ALREADY SIGNED UP";
	/**
	 * Used only as the denominator text shown in tvUnivercityMinCount; the arithmetic in
	 * setDataToFields uses its own literal 125, so changing this string alone changes only the
	 * displayed text.
	 */
	private static final String MIN_USERS_COUNT = "125";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_me_notification_layout);
		initialise();
		// Sent only after initialise, because the callbacks write into the views and the swipe
		// layout that initialise binds.
		callGetUnivercityInfoAsynkTask();

	}

	private void initialise() {
		tvSendMeNotification = (TextView) findViewById(R.id.tv_send_me_notification);
		tvUnivercityMinCount = (TextView) findViewById(R.id.tv_univ_count);
		tvUnivercityName = (TextView) findViewById(R.id.tv_univercity_name);
		tvUnivercityInfo = (TextView) findViewById(R.id.tv_univercity_info);
		tvStudentLeftToRegistration = (TextView) findViewById(R.id.tv_student_left_to_registration);

		percentViewBlack = (PercentView) findViewById(R.id.percentview_black);
		percentViewBlue = (PercentView) findViewById(R.id.percentview_green);
		percentViewTranceperent = (PercentView) findViewById(R.id.percentview_tranceperent);

		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeColors(Color.GREEN, Color.BLACK,
				Color.BLUE, Color.RED);
		// The pull gesture is turned off, so onRefresh is never reached by the user; the layout is
		// only started and stopped from code.
		swipeLayout.setEnabled(false);

		// The black and gray circles stay at 100 percent as fixed backgrounds, and only
		// percentViewBlue is later set to the real progress.
		percentViewBlack.setPercentage(100);
		percentViewTranceperent.setPercentage(100);

		percentViewBlack.setColort(getResources()
				.getColor(R.color.black_color));
		percentViewTranceperent.setColort(getResources().getColor(
				R.color.gray_circle));

		tvSendMeNotification.setOnClickListener(this);

	}

	/**
	 * this method is used for get univercity information
	 * 
	 * @parameter no parameter
	 * @return void
	 */
	private void callGetUnivercityInfoAsynkTask() {
		// Started before the request; both the success and failure callbacks call stopRefreshing.
		Utilities.startRefreshing(swipeLayout, this);
		// preference key 10: university id
		int univercityId = (Integer) MyPrefManager.getData(this, 10);
		WebserviceBuilder.UnivercityStatus univercityStatus = ServiceClient
				.getInstance().getClient(this,
						WebserviceBuilder.UnivercityStatus.class);
		String strAppVersion = Utilities.getAppVersion(this);
		String strDeviceType = "2";
		// preference key 1: user id
		int userId = (Integer) MyPrefManager.getData(
				Initial3SendMeNotificationActivity.this, 1);
		// Both ids are turned into strings by concatenating them onto an empty string, and the
		// device type and app version go as strings too.
		univercityStatus.getUnivercityStatus("" + userId, "" + univercityId,
				strDeviceType, strAppVersion,
				new Callback<UnivercityStatusRespnce>() {
					@Override
					public void success(UnivercityStatusRespnce univercityStatusResponce,
							Response response) {

						Utilities.stopRefreshing(swipeLayout);
						mStatusFailures = 0;
						Logger.logger(tag,
								"========== onResutSuccess ==========");
						checkUnivercityStatusAndShowAlert(univercityStatusResponce);

					}

					@Override
					public void failure(RetrofitError error) {
						// The counter is raised before the check, so the first failure passes 1 to
						// shouldRetry.
						if (Utilities
								.shouldRetry(Initial3SendMeNotificationActivity.this, ++mStatusFailures)) {
							// The retry runs again while Utilities.shouldRetry allows it.
							// stopRefreshing below runs after the retry has been issued, so the
							// indicator is off while the retried request is pending.
							callGetUnivercityInfoAsynkTask();
						} else {
							Utilities
									.showAlertDialogWithTitle(
											Initial3SendMeNotificationActivity.this,
											"Oops!",
											"MelvaFen had a hiccup. Try again in a couple seconds.");
						}
						Utilities.stopRefreshing(swipeLayout);
					}
				});
	}

	/**
	 * this method is to check univercity status response and show an alert to
	 * user for success or failure.
	 * 
	 * 1=> success 2=> something went wrong 3=> No data for this university
	 * 
	 * @param mUnivercityStatusResponce
	 */
	protected void checkUnivercityStatusAndShowAlert(
			UnivercityStatusRespnce mUnivercityStatusResponce) {
		Logger.logger(tag,
				"========== checkUnivercityStatusAndShowAlert ==========");
		// Status codes other than 1, 2 and 3 leave the screen unchanged with no alert.
		switch (mUnivercityStatusResponce.Status.status) {
		case 1:
			Logger.logger(tag, "========== Status.status ==========  1");
			setDataToFields(mUnivercityStatusResponce);
			break;
		case 2:
			Logger.logger(tag, "========== Status.status ========== 2");
			Utilities.showAlertDialogWithTitle(this, "Error",
					"Something went wrong");
			break;
		case 3:
			Logger.logger(tag, "========== Status.status ========== 3");
			Utilities.showAlertDialogWithTitle(
					Initial3SendMeNotificationActivity.this, "Error",
					"No data for this university");
			break;
		}
	}

	/**
	 * this method for set response univercity response information to fields.
	 * 
	 * @param mUnivercityStatusResponce
	 */
	private void setDataToFields(UnivercityStatusRespnce mUnivercityStatusResponce) {
		// If parsing fails, -1 remains. In setDataToFields it yields (-1 * 100) / 125, which
		// truncates to 0 in integer division, so the blue circle shows 100 percent.
		int studentLeft = -1;
		try {
			studentLeft = Integer
					.parseInt(mUnivercityStatusResponce.UniversityDetail.universityUsersCount);
			// Turns the signed-up count into the number still needed, e.g. "50" gives 125 - 50 =
			// 75.
			studentLeft = 125 - studentLeft;
		} catch (Exception e) {
		}
		// Status "0" with push status "0" shows the progress view; status "0" with push status "1"
		// means the user already opted in and skips ahead; any other combination changes nothing.
		if (mUnivercityStatusResponce.UniversityDetail.universityStatus.equals("0")
				&& mUnivercityStatusResponce.UniversityPushNotificationStatus.equals("0")) {
			tvUnivercityMinCount
					.setText(mUnivercityStatusResponce.UniversityDetail.universityUsersCount
							+ "/" + MIN_USERS_COUNT);
			tvUnivercityName
					.setText(mUnivercityStatusResponce.UniversityDetail.universityName);
			tvUnivercityName.append(STR_STUDENT_INFO);
			// Integer arithmetic runs before the float conversion: with 75 left, 75 * 100 / 125 =
			// 60, so the percentage is 40; with 25 left it is 80.
			float perCentage = 100 - ((studentLeft * 100) / 125);
			Logger.logger(tag, "================== perCentage ================="
					+ perCentage);
			percentViewBlue.setPercentage(perCentage);
			percentViewBlue.setColort(getResources().getColor(
					R.color.user_info_text_color));
			percentViewBlue.setBgColort(getResources().getColor(
					R.color.black_color));

			tvUnivercityInfo
					.setText(mUnivercityStatusResponce.UniversityDetail.universityName
							+ " STILL NEEDS SOME MORE STUDENTS TO UNLOCK");

		} else if (mUnivercityStatusResponce.UniversityDetail.universityStatus
				.equals("0")
				&& mUnivercityStatusResponce.UniversityPushNotificationStatus.equals("1")) {
			// This activity is finished before the next one starts, so Back from the status screen
			// does not return here.
			Utilities.finishThisActivityWithFadeOut(this);
			Utilities.startNewActivity(
					this,
					new Intent(this, Initial4ShowUnivercityStatusActivity.class));
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_send_me_notification:
			Map<String, String> eventInfo = new HashMap<String, String>();
			eventInfo.put("Screen Name", "Not Enough Students");
			Utilities.logMPEventWithInfo("Not Enough Students",
					"Send Notification", eventInfo, MParticle.EventType.UserPreference);

			// Each tap sends a new opt-in request, even while an earlier one is still pending.
			callUpdateSendMiNotificationWebservice();

			break;

		default:
			break;
		}

	}

	/**
	 * this method for update if user want to get notification when university
	 * unlocks.
	 */
	private void callUpdateSendMiNotificationWebservice() {
		Utilities.startRefreshing(swipeLayout, this);
		WebserviceBuilder.UnivercityStatus univercityStatus = ServiceClient
				.getInstance().getClient(this,
						WebserviceBuilder.UnivercityStatus.class);
		// preference key 1: user id
		int userId = (Integer) MyPrefManager.getData(
				Initial3SendMeNotificationActivity.this, 1);
		// The fixed "1" is the push-notification status sent for this user, the same value that
		// setDataToFields checks when deciding to skip ahead.
		univercityStatus.updatePushNotificationStatus("" + userId, "1",
				new Callback<LinkUserProfileResponce>() {
					@Override
					public void success(
							LinkUserProfileResponce linkUserProfileResponce,
							Response response) {
						Utilities.stopRefreshing(swipeLayout);
						// Reset only on success, so failures from separate taps add up until one
						// request gets through.
						mUpdateFailures = 0;
						checkStatusAndShowAlert(linkUserProfileResponce);
					}

					@Override
					public void failure(RetrofitError error) {
						if (Utilities
								.shouldRetry(Initial3SendMeNotificationActivity.this, ++mUpdateFailures)) {
							// The retry uses a fresh call, which restarts the indicator;
							// stopRefreshing below then runs after it, as in the status request.
							callUpdateSendMiNotificationWebservice();
						} else {
							Utilities
									.showAlertDialogWithTitle(
											Initial3SendMeNotificationActivity.this,
											"Oops!",
											"MelvaFen had a hiccup. Try again in a couple seconds.");
						}
						Utilities.stopRefreshing(swipeLayout);
					}
				});

	}

	/**
	 * this method for check push notification responce background and show ui
	 * according to backend.
	 * 
	 * @param linkUserProfileResponce
	 */
	private void checkStatusAndShowAlert(
			LinkUserProfileResponce linkUserProfileResponce) {
		// Only code 1 leads on to the next screen; codes 2 and 3 show a plain alert and leave the
		// user here, and other codes give no feedback.
		switch (linkUserProfileResponce.Status.status) {
		case 1:
			showAlertDialogWithTitle(
					"Melvafen",
					"Success, you will receive Melvafen notification once your university unlocks.");
			break;
		case 2:
			Utilities.showAlertDialogWithTitle(this, "Error",
					"Something went wrong");
			break;
		case 3:
			Utilities.showAlertDialogWithTitle(this, "Error", "No Data Found");
			break;
		}
	}

	/**
	 * Left empty because the pull gesture is disabled in initialise.
	 */
	@Override
	public void onRefresh() {
	}

	/**
	 * this method shows a success alert; pressing OK opens the university
	 * status screen.
	 * 
	 * @parameter two string
	 * @return void
	 */
	private void showAlertDialogWithTitle(String title, String msg) {
		// A custom Dialog is built here rather than using Utilities.showAlertDialogWithTitle,
		// because its OK button has to navigate.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background lets only the custom layout's own background show.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.alert_dialog_popup_layout);
		// Not cancelable, so Back cannot dismiss the dialog and OK is the only way to close it,
		// which always opens the status screen.
		dialog.setCancelable(false);

		TextView popupTitle = (TextView) dialog
				.findViewById(R.id.popup_title);
		popupTitle.setText(title);
		TextView popupMsg = (TextView) dialog.findViewById(R.id.popup_text);
		popupMsg.setText(msg);
		final Button mButton = (Button) dialog.findViewById(R.id.btn_ok);
		mButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog is dismissed before the activity finishes, so it does not outlive the
				// window it is attached to.
				dialog.dismiss();
				Utilities
						.finishThisActivityWithFadeOut(Initial3SendMeNotificationActivity.this);
				Utilities
						.startNewActivity(
								Initial3SendMeNotificationActivity.this,
								new Intent(
										Initial3SendMeNotificationActivity.this,
										Initial4ShowUnivercityStatusActivity.class));
			}
		});
		// show throws if the activity's window is no longer valid. The exception is caught and
		// printed, so in that case neither the dialog nor the navigation happens.
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
