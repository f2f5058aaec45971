/*
 * Shows another user's public profile, whose id comes from the launch intent, and links out to
 * their social accounts. onCreate wires the views and then starts the profile request. Its
 * callback retries on failure and passes each response to checkProfileresponceAndShowAlert, which
 * fills the fields and keeps the response only on status 1. The social buttons read that stored
 * response, try the matching app through a deep link, and fall back to an in-app web page whenever
 * that attempt throws. A home icon toggles a navigation panel by animating its height between 0
 * and its measured height.
 */
package com.melvafen.pack2.profile;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvafen.R;
import com.melvafen.TermsAndConditionActivity;
import com.melvafen.pack0.modelclasses.ProfileInfoResponce;
import com.melvafen.pack0.network.ServiceClient;
import com.melvafen.pack0.network.WebserviceBuilder;
import com.melvafen.pack0.utilities.KeyConstants;
import com.melvafen.pack0.utilities.Logger;
import com.melvafen.pack0.utilities.Utilities;
import com.melvafen.widgets.CircleTransform;
import com.squareup.picasso.Picasso;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Screen3OtherUserProfileActivity extends FragmentActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private ImageView imgHomeIcon, imageProfilePic,
            imgFacebook, imgTwitter, imgInstagram;
    private TextView tvUserName, tvAnonymousName, tvPostCount, tvVoteCount, tvUserBio;
    public RelativeLayout relLayExpandable, relLayHome, relLayProfile,
            relLayNews, relLayMessage, relLaySettings;
    private ProgressBar progressBarActivityIndicater;
    /**
     * strUserId defaults to "" so the request still has a value when the intent carries no id.
     */
    private String TAG = "ProfileActivity", strUserId = "";
    /**
     * This stays null until a status-1 response arrives, so the three social buttons do nothing
     * before then.
     */
    private ProfileInfoResponce mProfileInfoResponce;
    // failures in a row of the profile request, for Utilities.shouldRetry
    private int mProfileFailures;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.other_user_profile_screen_real);

        initialise();
        // initialise must run first, because the request immediately shows the spinner that
        // initialise looks up.
        callProfileDetailsWebservice();
    }

    private void callProfileDetailsWebservice() {

        // Every attempt, retries included, shows the spinner, and both callbacks hide it.
        progressBarActivityIndicater.setVisibility(View.VISIBLE);
        WebserviceBuilder.ProfileInfo profileInfoWebInterface =
                ServiceClient.getInstance().getClient(Screen3OtherUserProfileActivity.this,
                        WebserviceBuilder.ProfileInfo.class);

        Callback<ProfileInfoResponce> callBack = new Callback<ProfileInfoResponce>() {

            @Override
            public void success(ProfileInfoResponce profileInfoResponce, Response response) {

                progressBarActivityIndicater.setVisibility(View.GONE);
                // Resetting the counter here means a later failure counts from 1 again, since the
                // failure branch pre-increments.
                mProfileFailures = 0;
                Logger.logger(TAG, profileInfoResponce.Status.statusMsg);
                checkProfileresponceAndShowAlert(profileInfoResponce);
            }

            @Override
            public void failure(RetrofitError error) {

                progressBarActivityIndicater.setVisibility(View.GONE);
                Logger.logger(TAG, "ERROR==== " + error.toString());
                // A failed request is repeated while Utilities.shouldRetry allows it. Otherwise
                // the spinner just hides and nothing is shown.
                if (Utilities.shouldRetry(Screen3OtherUserProfileActivity.this, ++mProfileFailures)) {
                    callProfileDetailsWebservice();
                }
            }
        };
        // strUserId + "" yields the same string, so a missing id is sent as an empty string.
        profileInfoWebInterface.getUserProfileInfo(strUserId + "", callBack);
    }

    protected void checkProfileresponceAndShowAlert(ProfileInfoResponce profileInfoResponce) {

        Logger.logger(TAG, "-----checkProfileresponceAndShowAlert---");
        // Statuses other than 1, 2 and 3 are ignored, leaving the fields as the layout set them
        // and the social buttons inactive.
        switch (profileInfoResponce.Status.status) {
            case 1: {
                // Only a response with details is kept for the social buttons
                mProfileInfoResponce = profileInfoResponce;
                setDataToFields(profileInfoResponce);
            }
            break;

            case 2: {
                Utilities.showAlertDialogWithTitle(this, "Error", "Something went wrong");
            }
            break;

            case 3: {
                Utilities.showAlertDialogWithTitle(this, "Error", "No Data Found");
            }
            break;
        }
    }

    private void initialise() {

        progressBarActivityIndicater = (ProgressBar)findViewById(R.id.progress_bar);

        relLayExpandable = (RelativeLayout)findViewById(R.id.rel_lay_expandable);
        imgHomeIcon = (ImageView)findViewById(R.id.img_home_icon);
        relLayExpandable.setOnClickListener(this);
        imgHomeIcon.setOnClickListener(this);

        if (getIntent().hasExtra(KeyConstants.KEY_USER_ID)) {
            strUserId = getIntent().getStringExtra(KeyConstants.KEY_USER_ID);
        }

        imageProfilePic = (ImageView)findViewById(R.id.img_profile_image);

        relLayHome = (RelativeLayout)findViewById(R.id.rel_lay_home);
        relLayProfile = (RelativeLayout)findViewById(R.id.rel_lay_profile);
        relLayNews = (RelativeLayout)findViewById(R.id.rel_lay_news);
        relLayMessage = (RelativeLayout)findViewById(R.id.rel_lay_message);
        relLaySettings = (RelativeLayout)findViewById(R.id.rel_lay_settings);
        tvPostCount = (TextView)findViewById(R.id.tv_post_counts);
        tvVoteCount = (TextView)findViewById(R.id.tv_like_counts);

        tvUserBio = (TextView)findViewById(R.id.edt_bio_info);

        imgFacebook = (ImageView)findViewById(R.id.img_share_via_facebook);
        imgTwitter = (ImageView)findViewById(R.id.img_share_via_twitter);
        imgInstagram = (ImageView)findViewById(R.id.img_share_via_instagram);
        tvUserName = (TextView)findViewById(R.id.tv_user_profile_name);
        tvAnonymousName = (TextView)findViewById(R.id.tv_user_anynymous_name);

        // Listeners are set here for all three buttons. setDataToFields later turns off clicking
        // for any button whose link is empty.
        imgFacebook.setOnClickListener(this);
        imgTwitter.setOnClickListener(this);
        imgInstagram.setOnClickListener(this);

        relLayHome.setOnClickListener(this);
        relLayProfile.setOnClickListener(this);
        relLayNews.setOnClickListener(this);
        relLayMessage.setOnClickListener(this);
        relLaySettings.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.img_home_icon: {
                Logger.logger(TAG, "========== R.id.img_home_icon =========");
                // The panel counts as closed only once it is GONE, which collapse sets at the end
                // of its animation.
                if (relLayExpandable.getVisibility() == View.GONE) {
                    expand(relLayExpandable);
                }
                else {
                    collapse(relLayExpandable);
                }
            }
            break;

            case R.id.rel_lay_home: {
                // Home just finishes this screen, returning to whatever launched it.
                finish();
            }
            break;
            case R.id.rel_lay_profile: {
                Logger.logger(TAG, "========== R.id.rel_lay_profile =========");
                Logger.logger(TAG, "========== R.id.rel_lay_home =========");

                // Profile only collapses an open panel and starts no navigation.
                if (relLayExpandable.getVisibility() == View.VISIBLE) {
                    collapse(relLayExpandable);
                }
            }
            break;

            // News, messages and settings only log the tap.
            case R.id.rel_lay_news: {
                Logger.logger(TAG, "========== R.id.rel_lay_news =========");
            }
            break;

            case R.id.rel_lay_message: {
                Logger.logger(TAG, "========== R.id.rel_lay_message =========");

            }
            break;

            case R.id.rel_lay_settings: {
                Logger.logger(TAG, "========== R.id.rel_lay_settings =========");
            }
            break;

            case R.id.img_share_via_facebook: {
                if (mProfileInfoResponce != null) {
                    String[] array = mProfileInfoResponce.UserDetails.facebook_link.split(",");
                    // The try also covers the array[1] read. A link without a comma throws
                    // ArrayIndexOutOfBoundsException and ends in the web fallback. A device with
                    // no app for the scheme also ends there, because startActivity throws
                    // ActivityNotFoundException.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("fb://profile/" + array[1]));
                        startActivity(intent);
                    } catch (Exception e) {
                        showUserProfileInWebview("FACEBOOK PROFILE", array[0]);
                    }
                }
            }
            break;

            case R.id.img_share_via_twitter: {
                if (mProfileInfoResponce != null) {

                    String[] array = mProfileInfoResponce.UserDetails.twitter_link.split(",");
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse("twitter://user?user_id=" + array[1])));
                    } catch (Exception e) {
                        showUserProfileInWebview("TWITTER PROFILE", array[0]);
                    }
                }

            }
            break;

            case R.id.img_share_via_instagram: {
                if (mProfileInfoResponce != null) {

                    String[] array = mProfileInfoResponce.UserDetails.instagram_link.split(",");
                    // The username is the last "/" segment of element 0. String.split drops
                    // trailing empty strings, so "a/b/name/" still gives "name".
                    String[] linkarray = array[0].split("/");

                    try {
                        // getLaunchIntentForPackage returns null when the app is not installed, so
                        // setComponent then throws and the catch opens the web page instead.
                        Intent iIntent = getPackageManager().getLaunchIntentForPackage(
                                "com.instagram.android");
                        iIntent.setComponent(new ComponentName("com.instagram.android",
                                "com.instagram.android.activity.UrlHandlerActivity"));
                        iIntent.setData(Uri.parse("http://instagram.com/_u/"
                                + linkarray[linkarray.length - 1]));
                        startActivity(iIntent);
                    } catch (Exception e) {
                        showUserProfileInWebview("INSTAGRAM PROFILE", array[0]);
                    }
                }

            }
            break;
        }
    }

    /**
     * Reuses TermsAndConditionActivity as a generic web page, passing it the URL and the title for
     * its header.
     */
    private void showUserProfileInWebview(String strActivityHeader, String strUrl) {
        Intent webPageIntent = new Intent(Screen3OtherUserProfileActivity.this,
                TermsAndConditionActivity.class);
        webPageIntent.putExtra(KeyConstants.KEY_NAVIGATION_URL, strUrl);
        webPageIntent.putExtra(KeyConstants.KEY_ACTIVTY_HEADER, strActivityHeader);
        startActivity(webPageIntent);
    }

    /**
     * ValueAnimator needs API 11, hence the Honeycomb target. The panel is made visible first so
     * it draws while growing, then its height animates from 0 up to its natural measured height.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void expand(final RelativeLayout mExpandedLayout) {

        mExpandedLayout.setVisibility(View.VISIBLE);
        // UNSPECIFIED lets the panel report the full height its children want, without being
        // limited by the screen.
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        mExpandedLayout.measure(widthSpec, heightSpec);
        // After the animation, the layout height stays fixed at the measured pixel value rather
        // than wrap_content.
        ValueAnimator mAnimator = slideAnimator(0, mExpandedLayout.getMeasuredHeight(),
                mExpandedLayout, true);
        mAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                mExpandedLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        mAnimator.start();

    }

    /**
     * Builds, but does not start, an integer animator from start to end whose every frame writes
     * the current value into the panel's layout height. expand and collapse each attach their own
     * end listener and then start it.
     */
    @SuppressLint("NewApi")
    private ValueAnimator slideAnimator(int start, final int end, final RelativeLayout mExpandedLayout,
            final boolean isExpanding) {

        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @SuppressLint("NewApi")
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                // Update Height
                int value = (Integer)valueAnimator.getAnimatedValue();

                ViewGroup.LayoutParams layoutParams = mExpandedLayout.getLayoutParams();
                layoutParams.height = value;
                mExpandedLayout.setLayoutParams(layoutParams);
                if (isExpanding) {

                    if (value == end) {
                        layoutParams = mExpandedLayout.getLayoutParams();
                        layoutParams.height = value;
                        mExpandedLayout.setLayoutParams(layoutParams);
                    }
                }
            }
        });
        return animator;
    }

    @SuppressLint("NewApi")
    public void collapse(final RelativeLayout mExpandedLayout) {

        // The animation starts from the height drawn at this moment, so a panel collapsed
        // mid-expansion shrinks from wherever it currently is.
        int finalHeight = mExpandedLayout.getHeight();

        ValueAnimator mAnimator = slideAnimator(finalHeight, 0, mExpandedLayout, false);

        mAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // The panel becomes GONE only after its height reaches 0, so it then frees its
                // space and onClick sees it as closed.
                mExpandedLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        mAnimator.start();
    }

    private void setDataToFields(ProfileInfoResponce profileInfoResponce) {
        // An empty picture URL shows the placeholder. Otherwise Picasso loads the picture cropped
        // to a circle and shows the placeholder while it loads.
        if (profileInfoResponce.UserDetails.profilePic.length() > 0) {
            Picasso
                    .with(this)
                    .load(profileInfoResponce.UserDetails.profilePic)
                    .transform(new CircleTransform())
                    .placeholder(R.drawable.user_image_placeholder)
                    .into(imageProfilePic);
        }
        else {
            imageProfilePic.setImageResource(R.drawable.user_image_placeholder);
        }

        // An empty bio leaves the view at whatever visibility the layout gives it.
        if (profileInfoResponce.UserDetails.userBio.length() > 0) {
            tvUserBio.setVisibility(View.VISIBLE);
            tvUserBio.setText(profileInfoResponce.UserDetails.userBio);
        }
        tvUserName.setText(profileInfoResponce.UserDetails.userFirstName);
        tvAnonymousName.setText("@" + profileInfoResponce.UserDetails.userName);
        // The plural form is used only above 1: 0 and 1 give "0 UPVOTE" and "1 UPVOTE", while 2
        // gives "2 UPVOTES".
        if (profileInfoResponce.UserDetails.numberOfRealUpvotes > 1) {
            tvVoteCount.setText((profileInfoResponce.UserDetails.numberOfRealUpvotes) + " UPVOTES");
        }
        else {
            tvVoteCount.setText((profileInfoResponce.UserDetails.numberOfRealUpvotes) + " UPVOTE");
        }

        // numberOfPosts arrives as text and is parsed on each use, so "07" displays as "7 POSTS".
        // A non-numeric value throws NumberFormatException here.
        if (Integer.parseInt((profileInfoResponce.UserDetails.numberOfPosts)) > 1) {
            tvPostCount.setText((Integer.parseInt((profileInfoResponce.UserDetails.numberOfPosts)))
                    + " POSTS");
        }
        else {
            tvPostCount.setText((Integer.parseInt((profileInfoResponce.UserDetails.numberOfPosts)))
                    + " POST");
        }

        // For an empty link, the button gets the inactive icon and setClickable(false). This must
        // come after the setOnClickListener call in initialise, because setting a listener turns
        // clicking back on.
        if (profileInfoResponce.UserDetails.facebook_link.length() > 0) {
            imgFacebook.setBackgroundResource(R.drawable.img_share_facebook_active);
        }
        else {
            imgFacebook.setBackgroundResource(R.drawable.fb_inactive);
            imgFacebook.setClickable(false);
        }

        // Twitter
        if (profileInfoResponce.UserDetails.twitter_link.length() > 0) {
            imgTwitter.setBackgroundResource(R.drawable.img_share_twitter_active);
        }
        else {
            imgTwitter.setBackgroundResource(R.drawable.twitter_inactive);
            imgTwitter.setClickable(false);
        }

        // Instagram
        if (profileInfoResponce.UserDetails.instagram_link.length() > 0) {
            imgInstagram.setBackgroundResource(R.drawable.img_share_instagram_active);
        }
        else {
            imgInstagram.setBackgroundResource(R.drawable.instagram_inactive);
            imgInstagram.setClickable(false);
        }
    }

    /**
     * Left empty, so a refresh callback changes nothing on this screen.
     */
    @Override
    public void onRefresh() {

    }
}
