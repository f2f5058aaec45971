/*
 * Shows the signed-in user's profile as a two-page ViewPager and links social accounts to it.
 * onCreate builds the views and requests the profile. A status-1 reply caches the details, stores
 * them and only then sets the adapter, so the pages exist only after data arrives. A failed
 * request is sent again while Utilities.shouldRetry allows it. onResume copies stored names and
 * bio back into the cached details. connectSocialNetwork starts a Twitter, Instagram or Facebook
 * login, and each ends in callConnectSocialNetworkWebservice or a false result to the caller's
 * listener. onActivityResult passes results to the fragments and to the Facebook session.
 */
package com.melvafen.pack2.profile;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.melvafen.R;
import com.melvafen.pack0.adapter.ProfileFragmentAdapter;
import com.melvafen.pack0.modelclasses.LinkUserProfileResponce;
import com.melvafen.pack0.modelclasses.ProfileInfoResponce;
import com.melvafen.pack0.network.ServiceClient;
import com.melvafen.pack0.network.TwitterLoginListener;
import com.melvafen.pack0.network.WebserviceBuilder;
import com.melvafen.pack0.utilities.KeyConstants;
import com.melvafen.pack0.utilities.Logger;
import com.melvafen.pack0.utilities.MyPrefManager;
import com.melvafen.pack0.utilities.Utilities;
import com.melvafen.pack3.news.NewsScreenActivity;
import com.melvafen.pack4.dm.Screen1DmListActivity;
import com.melvafen.pack5.settings.Screen1SettingsActivity;
import com.melvafen.pack7.twitterlogin.TwitterSession;
import com.melvafen.pack7.twitterlogin.Twitter_Handler;

import br.com.dina.oauth.instagram.InstagramLogin;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The logged-in user's own profile: a real and an anonymous tab (ProfileFragmentAdapter). The
 * profile is loaded first and the values the tabs read are stored (keys 17, 18, 19, 22, 24, 34).
 * Opened from a post (IS_PROFILE_FROM_CHAT) the home icon goes back to it instead of opening the
 * side menu. Also links Facebook, Twitter and Instagram to the profile for the real tab's icons.
 */
public class Screen1OwnProfileActivity extends FragmentActivity implements View.OnClickListener {

	private static final String TWT_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String TWT_SECRET_KEY = "YOUR_TWITTER_CONSUMER_SECRET";

	private ViewPager viewPagerProfile;
	private TextView tvTabReal, tvTabAnonymous;
	private ImageView imgHomeIcon;
	private RelativeLayout relLayExpandable;
	private ProgressBar progressBarActivityIndicater;
	private ProfileInfoResponce.UserDetails mUserDetails;
	/**
	 * Set by whether the IS_PROFILE_FROM_CHAT extra is present; its value is never read.
	 */
	private boolean isProfileFromChat;
	private String TAG = "OwnProfileActivity";

	private Twitter_Handler mTwitter;
	private InstagramLogin mInstagram;
	/**
	 * Set by connectSocialNetwork. It is told true after a link is stored, and false after a
	 * failed login, a failed request or a status other than 1.
	 */
	private TwitterLoginListener mLinkListener;
	/**
	 * True from the start of a Facebook link until requestFacebookUser uses it up or a closed
	 * session reports failure. It stops repeated session callbacks from sending the link twice. It
	 * also keeps a closed state outside a link attempt from reaching mLinkListener.
	 */
	private boolean isFacebookLinkPending = false;
	// failures in a row of the profile request, for Utilities.shouldRetry
	private int mProfileFailures;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tabs are not restored by the system: they get their details from newInstance, which
		// the adapter calls once the profile below has loaded
		super.onCreate(null);
		setContentView(R.layout.activity_screen1_own_profile);
		initialise();
		callProfileDetailsWebservice();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The real tab hands these details to the edit screen, so they follow what the edit
		// screens stored meanwhile
		if (mUserDetails != null) {
			// mUserDetails is null until the first status-1 profile reply, so a resume before then
			// skips this. It is the same object that was passed to ProfileFragmentAdapter.
			mUserDetails.userFirstName = (String) MyPrefManager.getData(this, 18);
			mUserDetails.userAnonymousName = (String) MyPrefManager.getData(this, 17);
			mUserDetails.userBio = (String) MyPrefManager.getData(this, 19);
		}
	}

	private void initialise() {
		progressBarActivityIndicater = (ProgressBar) findViewById(R.id.progress_bar);
		viewPagerProfile = (ViewPager) findViewById(R.id.view_pager_profile);
		tvTabReal = (TextView) findViewById(R.id.tv_tab_real);
		tvTabAnonymous = (TextView) findViewById(R.id.tv_tab_anonymous);
		imgHomeIcon = (ImageView) findViewById(R.id.img_home_icon);
		relLayExpandable = (RelativeLayout) findViewById(R.id.rel_lay_expandable);
		isProfileFromChat = getIntent().hasExtra(KeyConstants.IS_PROFILE_FROM_CHAT);

		tvTabReal.setOnClickListener(this);
		tvTabAnonymous.setOnClickListener(this);
		imgHomeIcon.setOnClickListener(this);
		findViewById(R.id.rel_lay_home).setOnClickListener(this);
		findViewById(R.id.rel_lay_profile).setOnClickListener(this);
		findViewById(R.id.rel_lay_news).setOnClickListener(this);
		findViewById(R.id.rel_lay_message).setOnClickListener(this);
		findViewById(R.id.rel_lay_settings).setOnClickListener(this);

		viewPagerProfile.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showSelectedTab(position);
			}
		});
		// Colours the real tab as selected before any page exists. After that, the page listener
		// keeps the colours matched to swipes and tab taps.
		showSelectedTab(0);
	}

	private void showSelectedTab(int position) {
		// Position 0 is the real page and 1 the anonymous page, matching the setCurrentItem calls
		// in onClick. The selected label turns black and the other gray.
		tvTabReal.setTextColor(position == 0 ? Color.BLACK : Color.GRAY);
		tvTabAnonymous.setTextColor(position == 1 ? Color.BLACK : Color.GRAY);
	}

	private void callProfileDetailsWebservice() {
		int userId = (Integer) MyPrefManager.getData(this, 1);

		progressBarActivityIndicater.setVisibility(View.VISIBLE);
		WebserviceBuilder.ProfileInfo profileInfoWebInterface =
				ServiceClient.getInstance().getClient(this, WebserviceBuilder.ProfileInfo.class);

		Callback<ProfileInfoResponce> callBack = new Callback<ProfileInfoResponce>() {

			@Override
			public void success(ProfileInfoResponce profileInfoResponce, Response response) {
				progressBarActivityIndicater.setVisibility(View.GONE);
				// Reset on success, so a later run of failures starts counting from one again.
				mProfileFailures = 0;
				checkProfileresponceAndShowAlert(profileInfoResponce);
			}

			@Override
			public void failure(RetrofitError error) {
				progressBarActivityIndicater.setVisibility(View.GONE);
				Logger.logger(TAG, "ERROR==== " + error.toString());
				// A failed request is repeated while Utilities.shouldRetry allows it
				if (Utilities.shouldRetry(Screen1OwnProfileActivity.this, ++mProfileFailures)) {
					callProfileDetailsWebservice();
				}
			}
		};
		profileInfoWebInterface.getUserProfileInfo(userId + "", callBack);
	}

	protected void checkProfileresponceAndShowAlert(ProfileInfoResponce profileInfoResponce) {
		Logger.logger(TAG, "-----checkProfileresponceAndShowAlert---");
		// A status other than 1, 2 or 3 matches no case, so it shows no alert and sets no adapter.
		switch (profileInfoResponce.Status.status) {
		case 1:
			mUserDetails = profileInfoResponce.UserDetails;
			MyPrefManager.saveData(this, 17, mUserDetails.userAnonymousName);
			MyPrefManager.saveData(this, 18, mUserDetails.userFirstName);
			MyPrefManager.saveData(this, 19, mUserDetails.userBio);
			MyPrefManager.saveData(this, 22, mUserDetails.profilePic);
			MyPrefManager.saveData(this, 24, mUserDetails.numberOfAnonymousPosts);
			MyPrefManager.saveData(this, 34, mUserDetails.numberOfAnnonymousUpvotes);
			// The adapter is set only here, so a failed or non-1 reply leaves the pager with no
			// pages. The adapter also receives the progress bar.
			viewPagerProfile.setAdapter(new ProfileFragmentAdapter(getSupportFragmentManager(), mUserDetails, progressBarActivityIndicater));
			break;

		case 2:
			Utilities.showAlertDialogWithTitle(this, "Error", "Something went wrong");
			break;

		case 3:
			Utilities.showAlertDialogWithTitle(this, "Error", "No Data Found");
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_tab_real:
			viewPagerProfile.setCurrentItem(0);
			break;

		case R.id.tv_tab_anonymous:
			viewPagerProfile.setCurrentItem(1);
			break;

		case R.id.img_home_icon:
			// When opened from a post, the home icon closes this screen. Otherwise it toggles the
			// side menu, sliding it up when visible and down when hidden.
			if (isProfileFromChat) {
				Utilities.finishThisActivityWithFadeOut(this);
			} else if (relLayExpandable.isShown()) {
				Utilities.applyUpAnimation(this, relLayExpandable);
			} else {
				Utilities.applyDownAnimation(this, relLayExpandable);
			}
			break;

		case R.id.rel_lay_home:
			Utilities.finishThisActivityWithFadeOut(this);
			break;

		case R.id.rel_lay_profile:
			// This is already the profile screen, so its menu entry only closes the menu.
			if (relLayExpandable.isShown()) {
				Utilities.applyUpAnimation(this, relLayExpandable);
			}
			break;

		case R.id.rel_lay_news:
			Utilities.finishThisActivityWithFadeOut(this);
			startActivity(new Intent(this, NewsScreenActivity.class));
			break;

		case R.id.rel_lay_message:
			Utilities.finishThisActivityWithFadeOut(this);
			startActivity(new Intent(this, Screen1DmListActivity.class));
			break;

		case R.id.rel_lay_settings:
			Utilities.finishThisActivityWithFadeOut(this);
			startActivity(new Intent(this, Screen1SettingsActivity.class));
			break;
		}
	}

	/**
	 * Logs in to the network of the tapped icon (Twitter, Instagram or Facebook) and sends the account's
	 * "url,id" link to user_fb_tw_links. On success keys 20/7 (Twitter), 21/6 (Facebook) or 28/8
	 * (Instagram) are stored; the listener hears the outcome.
	 */
	public void connectSocialNetwork(int iconId, TwitterLoginListener listener) {
		mLinkListener = listener;
		// Any icon id other than the Twitter and Instagram ones takes the Facebook branch.
		if (iconId == R.id.img_share_via_twitter) {
			mTwitter = new Twitter_Handler(this, TWT_CONSUMER_KEY, TWT_SECRET_KEY);
			mTwitter.setListener(mTwLoginDialogListener);
			// With a stored token the login is skipped, and the stored user name goes straight to
			// the success path.
			if (mTwitter.hasAccessToken()) {
				mTwLoginDialogListener.onComplete(new TwitterSession(this).getUsername());
			} else {
				mTwitter.authorize();
			}
		} else if (iconId == R.id.img_share_via_instagram) {
			mInstagram = new InstagramLogin();
			mInstagram.authorize(mInstagramAuthListener);
		} else {
			// Set before the session is touched, because an already open session calls
			// requestFacebookUser directly, and that method returns early unless this flag is
			// true.
			isFacebookLinkPending = true;
			Session session = Session.getActiveSession();
			if (session != null && session.isOpened()) {
				requestFacebookUser(session);
			} else {
				Session.openActiveSession(this, true, facebookStatusCallback);
			}
		}
	}

	private final Twitter_Handler.TwDialogListener mTwLoginDialogListener = new Twitter_Handler.TwDialogListener() {
		@Override
		public void onError(String value) {
			Utilities.showToast(Screen1OwnProfileActivity.this, "Login Failed");
			mTwitter.resetAccessToken();
			mLinkListener.onOkClickedListsner(false);
		}

		@Override
		public void onComplete(String value) {
			// The link is the profile URL built from the screen name, then a comma, then the id
			// from the stored access token. For example, name "abc" with id 123 gives a link
			// ending in "abc,123".
			long twitterId = new TwitterSession(Screen1OwnProfileActivity.this).getAccessToken().getUserId();
			callConnectSocialNetworkWebservice("twitter", "https://twitter.com/" + value + "," + twitterId);
		}
	};

	private final InstagramLogin.AuthListener mInstagramAuthListener = new InstagramLogin.AuthListener() {
		@Override
		public void onSuccess() {
			// Has the same "url,id" shape as the Twitter link, built from the name and id the
			// Instagram login returned.
			callConnectSocialNetworkWebservice("instagram", "http://instagram.com/" + mInstagram.getUserName() + "," + mInstagram.getId());
		}

		@Override
		public void onFail(String error) {
			Utilities.showToast(Screen1OwnProfileActivity.this, "Login Failed");
			mLinkListener.onOkClickedListsner(false);
		}
	};

	private Session.StatusCallback facebookStatusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (session.isOpened()) {
				requestFacebookUser(session);
			} else if (session.isClosed() && isFacebookLinkPending) {
				isFacebookLinkPending = false;
				mLinkListener.onOkClickedListsner(false);
			}
		}
	};

	private void requestFacebookUser(Session session) {
		// A session may report more than one state change; the link is sent once
		if (!isFacebookLinkPending) {
			return;
		}
		isFacebookLinkPending = false;
		Request.newMeRequest(session, new Request.GraphUserCallback() {
			@Override
			public void onCompleted(GraphUser user, com.facebook.Response response) {
				// A null user means the me request gave no user; the listener then hears false and
				// no link is sent.
				if (user != null) {
					callConnectSocialNetworkWebservice("facebook", user.getLink() + "," + user.getId());
				} else {
					Utilities.showToast(Screen1OwnProfileActivity.this, "Login Failed");
					mLinkListener.onOkClickedListsner(false);
				}
			}
		}).executeAsync();
	}

	/** linkType is "twitter", "facebook" or "instagram", the link_type user_fb_tw_links takes */
	private void callConnectSocialNetworkWebservice(final String linkType, final String strLink) {
		// Callers pass only these three values. The key choice below tests for twitter and then
		// facebook, while the request choice tests for twitter and then instagram.
		final boolean isTwitter = linkType.equals("twitter"), isFacebook = linkType.equals("facebook");
		int userId = (Integer) MyPrefManager.getData(this, 1);

		progressBarActivityIndicater.setVisibility(View.VISIBLE);
		Callback<LinkUserProfileResponce> callBack = new Callback<LinkUserProfileResponce>() {
			@Override
			public void success(LinkUserProfileResponce linkResponce, Response response) {
				progressBarActivityIndicater.setVisibility(View.GONE);
				// Only status 1 stores anything. Any other status, like a network failure, leaves
				// the link flag and link stored earlier for that network unchanged.
				if (linkResponce.Status.status == 1) {
					MyPrefManager.saveData(Screen1OwnProfileActivity.this, isTwitter ? 20 : isFacebook ? 21 : 28, true);
					MyPrefManager.saveData(Screen1OwnProfileActivity.this, isTwitter ? 7 : isFacebook ? 6 : 8, strLink);
					mLinkListener.onOkClickedListsner(true);
				} else {
					Utilities.showAlertDialogWithTitle(Screen1OwnProfileActivity.this, "Error", "Something went wrong");
					mLinkListener.onOkClickedListsner(false);
				}
			}

			@Override
			public void failure(RetrofitError error) {
				progressBarActivityIndicater.setVisibility(View.GONE);
				Utilities.showAlertDialogWithTitle(Screen1OwnProfileActivity.this, "Oops!", "MelvaFen had a hiccup. Try again in a couple seconds.");
				mLinkListener.onOkClickedListsner(false);
			}
		};

		WebserviceBuilder.ConnectSocialNetwork connectSocialNetwork =
				ServiceClient.getInstance().getClient(this, WebserviceBuilder.ConnectSocialNetwork.class);
		if (isTwitter) {
			connectSocialNetwork.connectTwitter(userId + "", "twitter", strLink, callBack);
		} else if (linkType.equals("instagram")) {
			connectSocialNetwork.connectToInstagram(userId + "", "instagram", strLink, callBack);
		} else {
			connectSocialNetwork.connectToFacebook(userId + "", "facebook", strLink, callBack);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super hands the photo requests of the real tab to that fragment
		super.onActivityResult(requestCode, resultCode, data);
		// Passing the result on lets a Facebook login started by connectSocialNetwork finish and
		// reach facebookStatusCallback.
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
	}
}
