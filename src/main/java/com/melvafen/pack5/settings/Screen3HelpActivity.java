/*
 * Shows a help screen that loads the FAQ list from a web service into an animated expandable list
 * and offers contact-us and about-us entries. onCreate first wires the views and listeners in
 * initialise, and only then starts the request, because the request callbacks use the progress bar
 * and the list. A success response whose status is 1 fills the list through NewHelpListAdapter.
 * The field selectePosition records the last tapped group, so a tap on a different group first
 * collapses the one tapped before it. The contact-us row opens a dialog whose rows route back into
 * the same onClick, where each one logs an analytics event, dismisses the dialog and then either
 * starts an email compose intent or just closes.
 */
package com.melvafen.pack5.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.melvafen.R;
import com.melvafen.pack0.adapter.NewHelpListAdapter;
import com.melvafen.pack0.modelclasses.FAQResponce;
import com.melvafen.pack0.network.ServiceClient;
import com.melvafen.pack0.network.WebserviceBuilder;
import com.melvafen.pack0.utilities.Utilities;
import com.melvafen.widgets.AnimatedExpandableListView;
import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * @Description Help screen activty contains help list item related to FAQ's
 *
 */
public class Screen3HelpActivity extends Activity implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener {

	private ImageView imgBackBtn;
	private RelativeLayout relLayContactUs;
	private RelativeLayout relLayAbtUs;
	private AnimatedExpandableListView lisstHelp;
	/**
	 * Index of the group tapped last. The value -1 means no group has been tapped yet, which is
	 * why every collapse check skips -1 instead of trying to collapse a group at index -1.
	 */
	private int selectePosition = -1;
	private ProgressBar progressBarActivityIndicater;
	/**
	 * Assigned only by showContactUsDialog. The dialog-row cases in onClick dismiss it, and
	 * because those rows exist only inside this dialog, the field is already set when they are
	 * clicked.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_activity);
		initialise();
		callgetFaqAsynkTask();
	}

	/**
	 * 
	 * @Description This method calls the web service to fetch all faq
	 */
	private void callgetFaqAsynkTask() {
		// Every path of the request hides it again, because both the success and the failure
		// callbacks set it back to GONE.
		progressBarActivityIndicater.setVisibility(View.VISIBLE);
		WebserviceBuilder.FAQInterface faqInterface = ServiceClient
				.getInstance().getClient(this,
						WebserviceBuilder.FAQInterface.class);

		// Asynchronous Retrofit call. On Android, Retrofit 1 delivers these callbacks on the main
		// thread, so they can touch views directly.
		faqInterface.getFAQ(new Callback<FAQResponce>() {

			@Override
			public void success(FAQResponce faqResponce, Response response) {
				progressBarActivityIndicater.setVisibility(View.GONE);
				cheHelpStatusAndShowAlert(faqResponce);
			}

			@Override
			public void failure(RetrofitError error) {
				// On failure only the progress bar changes, and the list keeps the adapter it
				// already had, which is none on the first load.
				progressBarActivityIndicater.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 
	 * @param faqResponce
	 * @Description check faq web-service response and according to status
	 *              perform operation
	 */
	protected void cheHelpStatusAndShowAlert(FAQResponce faqResponce) {
		// Only status 1 is handled. Any other status value leaves the list as it was.
		switch (faqResponce.Status.status) {
		case 1:
			lisstHelp.setAdapter(new NewHelpListAdapter(this,
					faqResponce.FaqList));
			break;
		}
	}

	/**
	 * 
	 * @Description init UI Components
	 */
	private void initialise() {
		lisstHelp = (AnimatedExpandableListView) findViewById(R.id.list_view_help);
		progressBarActivityIndicater = (ProgressBar) findViewById(R.id.progress_bar);
		imgBackBtn = (ImageView) findViewById(R.id.img_btn_back);
		relLayContactUs = (RelativeLayout) findViewById(R.id.rel_lay_contact_us);
		relLayAbtUs = (RelativeLayout) findViewById(R.id.rel_lay_about_us);

		relLayContactUs.setOnClickListener(this);
		imgBackBtn.setOnClickListener(this);
		relLayAbtUs.setOnClickListener(this);

		/**
		 * This code is for stop default system expandable list view indicator
		 * (put '+' sign on list row)
		 */
		lisstHelp.setGroupIndicator(null);

		// Returning true consumes the click, so ExpandableListView does not run its own toggle and
		// the animated calls below are the only expand or collapse. For example, with group 2
		// open, tapping 5 collapses 2, stores 5 and expands 5. Tapping 5 again skips the first
		// collapse because the positions match, and then collapses 5 because it is expanded.
		lisstHelp.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {

				Map<String, String> eventInfo = new HashMap<String, String>();
				// The group index is sent as a string built by concatenation, so group 3 is logged
				// as "3".
				eventInfo.put("Question Clicked", ""
						+ groupPosition);
				Utilities.logMPEventWithInfo("Help Screen",
						"Question Clicked", eventInfo,
						MParticle.EventType.UserPreference);

				if (selectePosition != groupPosition && selectePosition != -1) {
					lisstHelp.collapseGroupWithAnimation(selectePosition);
				}
				selectePosition = groupPosition;
				if (lisstHelp.isGroupExpanded(groupPosition)) {
					lisstHelp.collapseGroupWithAnimation(groupPosition);
				} else {
					lisstHelp.expandGroupWithAnimation(groupPosition);
				}

				return true;
			}
		});

		// A child click applies the same toggle to the child's own group. Because that group is
		// expanded when one of its children is visible, tapping a child row collapses its group.
		lisstHelp.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				if (selectePosition != groupPosition && selectePosition != -1) {
					lisstHelp.collapseGroupWithAnimation(selectePosition);
				}
				selectePosition = groupPosition;
				if (lisstHelp.isGroupExpanded(groupPosition)) {
					lisstHelp.collapseGroupWithAnimation(groupPosition);
				} else {
					lisstHelp.expandGroupWithAnimation(groupPosition);
				}

				return true;
			}
		});

	}

	@Override
	public void onClick(View view) {
		// A new map is created on each click. The back case never fills it.
		Map<String, String> eventInfo = new HashMap<String, String>();
		switch (view.getId()) {
		case R.id.img_btn_back:
			finish();
			break;

		case R.id.rel_lay_contact_us:
			eventInfo.put("Type", "Help Screen");
			Utilities.logMPEventWithInfo("Help Screen",
					"Contact Us Clicked", eventInfo,
					MParticle.EventType.UserPreference);

			showContactUsDialog();
			break;

		case R.id.rel_lay_about_us:
			eventInfo.put("Type", "Help Screen");
			Utilities.logMPEventWithInfo("Help Screen",
					"About Us Clicked", eventInfo,
					MParticle.EventType.UserPreference);

			Utilities.startNewActivity(this, new Intent(this,
					Screen4AboutUsActivity.class));
			break;

		// This case and the three after it are rows of the contact-us dialog, which registers this
		// activity as their listener in showContactUsDialog.
		case R.id.rel_lay_popup_report_container:// This is a call for report
													// issue for contact us
			eventInfo.put("Type", "Report issue");
			Utilities.logMPEventWithInfo("Help - Contact Us",
					"Contact Us", eventInfo,
					MParticle.EventType.UserPreference);

			dialog.dismiss();
			sendEmail("MelvaFen Issue");
			break;

		case R.id.rel_lay_popup_suggetion_container:// This is a call for make
													// suggestion for contact us
			eventInfo.put("Type", "Make suggestion");
			Utilities.logMPEventWithInfo("Help - Contact Us",
					"Contact Us", eventInfo,
					MParticle.EventType.UserPreference);

			dialog.dismiss();
			sendEmail("MelvaFen Suggestion");
			break;

		case R.id.rel_lay_partner_with_us_container:// This is a call for
													// Partner_with_us
													// for contact us
			eventInfo.put("Type", "Partner with us");
			Utilities.logMPEventWithInfo("Help - Contact Us",
					"Contact Us", eventInfo,
					MParticle.EventType.UserPreference);

			dialog.dismiss();

			// Builds the same kind of compose intent as sendEmail, but with its own recipient and
			// subject and with no CC.
			Intent sendIntent = new Intent(android.content.Intent.ACTION_VIEW);
			sendIntent.setType("plain/text");
			sendIntent.setData(Uri.parse(""));

			// The intent names one compose activity explicitly by package and class. If that
			// activity is not installed, startActivity throws ActivityNotFoundException, which is
			// caught below.
			sendIntent.setClassName("com.google.android.gm",
					"com.google.android.gm.ComposeActivityGmail");

			sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { "partner@mail.example" });
			sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					"Partner with MelvaFen ");
			try {
				startActivity(sendIntent);
			} catch (ActivityNotFoundException e) {
				// that app is not installed: nothing opens
			}

			break;

		case R.id.rel_lay_popup_cancel_container:// This is a call for cancle for
													// contact us
			eventInfo.put("Screen Name", "Help - Contact Us");
			Utilities.logMPEventWithInfo("Help - Contact Us",
					"Cancel Clicked", eventInfo,
					MParticle.EventType.UserPreference);

			dialog.dismiss();
			break;
		}
	}

	/**
	 * @Description method call intnet for send email to help, with the partner
	 *              address in CC
	 * @param strSubjedct
	 */
	private void sendEmail(String strSubjedct) {
		Intent sendIntent = new Intent(android.content.Intent.ACTION_VIEW);
		sendIntent.setType("plain/text");
		sendIntent.setData(Uri.parse(""));

		sendIntent.setClassName("com.google.android.gm",
				"com.google.android.gm.ComposeActivityGmail");

		sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { "help@mail.example" });
		// The subject comes from the caller, which is either the issue string or the suggestion
		// string from onClick.
		sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, strSubjedct);
		sendIntent.putExtra(android.content.Intent.EXTRA_CC,
				new String[] { "partner@mail.example" });
		try {
			startActivity(sendIntent);
		} catch (ActivityNotFoundException e) {
			// that app is not installed: nothing opens
		}
	}

	/**
	 * Runs the same collapse-previous-then-toggle logic as the group and child listeners, for a
	 * caller that supplies the group position directly.
	 */
	public void childClicked(int groupPosition) {
		if (selectePosition != groupPosition && selectePosition != -1) {
			lisstHelp.collapseGroupWithAnimation(selectePosition);
		}
		selectePosition = groupPosition;
		if (lisstHelp.isGroupExpanded(groupPosition)) {
			lisstHelp.collapseGroupWithAnimation(groupPosition);
		} else {
			lisstHelp.expandGroupWithAnimation(groupPosition);
		}
	}

	/**
	 * @Description method for display contact us dialog
	 */
	private void showContactUsDialog() {
		// Each call builds a new Dialog and replaces the reference in the dialog field, so onClick
		// always dismisses the dialog opened most recently.
		dialog = new Dialog(Screen3HelpActivity.this);
		dialog.setContentView(R.layout.contact_us_popup);

		RelativeLayout relLayReportAnIsuee = (RelativeLayout) dialog
				.findViewById(R.id.rel_lay_popup_report_container);// Report
																	// issue
																	// popup

		RelativeLayout relayMakeSuggection = (RelativeLayout) dialog
				.findViewById(R.id.rel_lay_popup_suggetion_container);// Make
																		// suggestion
																		// popup

		RelativeLayout relLayPartnerWithUs = (RelativeLayout) dialog
				.findViewById(R.id.rel_lay_partner_with_us_container);// Partner
																		// with
																		// us
																		// popup

		RelativeLayout relLayCancel = (RelativeLayout) dialog
				.findViewById(R.id.rel_lay_popup_cancel_container);// cancel
																	// popup

		relLayPartnerWithUs.setOnClickListener(this);
		relLayReportAnIsuee.setOnClickListener(this);
		relayMakeSuggection.setOnClickListener(this);
		relLayCancel.setOnClickListener(this);

		// Transparent dialog background
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The four rows are wired to onClick before the dialog is shown, so none of them can be
		// tapped without a listener.
		dialog.show();
	}

	@Override
	public void onRefresh() {
	}

}
