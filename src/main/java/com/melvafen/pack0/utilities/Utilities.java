/*
 * Static helpers shared by the app's screens: connectivity and location checks, input validation,
 * Gson conversion of chat history and server responses, dialogs and toasts, menu animations,
 * screenshot files, a multipart image upload, and per-row preparation of Chatroom items for a
 * list. The methods are mostly independent. getBodyString relies on readBodyToBytesIfNecessary,
 * replaceResponseBody and streamToBytes to buffer a Retrofit body before decoding it, and
 * closeLeftMenuSmoothly chains collapse and slideAnimator. Most failures are caught and printed,
 * so callers get null, false or an empty string rather than an exception.
 */
package com.melvafen.pack0.utilities;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvafen.R;
import com.melvafen.pack0.modelclasses.Chatroom;
import com.melvafen.pack0.modelclasses.ChatroomHistory;
import com.melvafen.pack0.network.AlertDialogClickedListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mparticle.MParticle;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

import retrofit.client.Response;
import retrofit.mime.MimeUtil;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

@SuppressWarnings("deprecation")
public class Utilities {
	/**
	 * Static File slot. The screenshot methods and deleteFile each declare a local of the same
	 * name, so none of them assigns this field.
	 */
	public static File casted_image = null;

	public static boolean isNetworkProviderOn(Activity context) {
		boolean returnRes;
		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// Either provider being enabled counts as on. For example, GPS off with the network
		// provider on returns true. Only the provider settings are read here; no location fix is
		// requested.
		boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean network_enabled = lm
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		if (gps_enabled || network_enabled) {
			returnRes = true;
		} else {
			returnRes = false;

		}
		return returnRes;
	}

	public static int getProfileImageFromColor(String strName) {

		// The name is lowercased first so that the prefix checks below ignore case. A null name
		// skips every check and keeps the blue default.
		strName = strName != null ? strName.toLowerCase() : null;
		int drawableToSet = R.drawable.img_blue_circle;
		// Matching is by prefix, so "BlueSky" gives the blue circle and "grayish" gives the gray
		// one. Any unmatched name, for example "navy", falls back to blue.
		if (strName != null) {
			if (strName.startsWith("blue")) {
				drawableToSet = R.drawable.img_blue_circle;
			} else if (strName.startsWith("green")) {
				drawableToSet = R.drawable.img_green_circle;
			} else if (strName.startsWith("red")) {
				drawableToSet = R.drawable.img_red_circle;
			} else if (strName.startsWith("gray")) {
				drawableToSet = R.drawable.img_gray_circle;
			} else if (strName.startsWith("yellow")) {
				drawableToSet = R.drawable.img_yellow_circle;
			} else if (strName.startsWith("purple")) {
				drawableToSet = R.drawable.img_purple_circle;
			} else if (strName.startsWith("orange")) {
				drawableToSet = R.drawable.img_orange_circle;
			} else if (strName.startsWith("brown")) {
				drawableToSet = R.drawable.img_brown_circle;
			}

		}
		return drawableToSet;

	}

	public static void applyDownAnimation(Activity mActivity,
			RelativeLayout relLayExpandable) {
		// The layout must be visible before the slide-down starts, or the animation would run on a
		// view that is not drawn.
		relLayExpandable.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(mActivity,
				R.anim.leftmenu_slide_down);
		animation.setDuration(300);
		relLayExpandable.startAnimation(animation);
	}

	/**
	 * @Description This method warts for half second
	 * @param mActivity
	 * @param relLayExpandable
	 */
	public static void applyUpAnimationAfterFewSecs(final Activity mActivity,
			final RelativeLayout relLayExpandable) {
		// new Handler() binds to the calling thread's Looper, so this must be called from a thread
		// that has one, normally the main thread. The slide-up then runs there 500 ms later.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				applyUpAnimation(mActivity, relLayExpandable);
			}
		}, 500);

	}

	public static void applyUpAnimation(final Activity mActivity,
			final RelativeLayout relLayExpandable) {

		Animation animation = AnimationUtils.loadAnimation(mActivity,
				R.anim.leftmenu_slide_up);
		animation.setDuration(300);
		relLayExpandable.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// View animations move only the drawn image, not the layout. Setting GONE at the
				// end keeps the menu from reappearing in place once the slide-up finishes.
				relLayExpandable.setVisibility(View.GONE);

			}
		});
	}

	public static void startRefreshing(SwipeRefreshLayout swipeRefreshLayout,
			final SwipeRefreshLayout.OnRefreshListener mOnRefreshListener) {
		if (swipeRefreshLayout != null) {
			// The listener is stored for later swipe gestures. Calling setRefreshing(true) below
			// only shows the indicator and does not invoke it.
			swipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);

			// All four scheme colors are transparent, so the progress arrow's colors do not show
			// while refreshing.
			swipeRefreshLayout.setColorSchemeResources(
					android.R.color.transparent, android.R.color.transparent,
					android.R.color.transparent, android.R.color.transparent);

			swipeRefreshLayout.setRefreshing(true);
		}
	}

	public static String chathistoryListToString(
			ArrayList<ChatroomHistory> chatroomHistory) {
		// The TypeToken keeps the element type List<ChatroomHistory> at runtime, so Gson
		// serializes each element as ChatroomHistory.
		Type listType = new TypeToken<List<ChatroomHistory>>() {
		}.getType();
		String historyAsString = null;
		try {

			GsonBuilder gsonb = new GsonBuilder();
			Gson gson = gsonb.create();
			historyAsString = gson.toJson(chatroomHistory, listType);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return historyAsString;
	}



	public static ArrayList<ChatroomHistory> stringToChatroomhistoryList(
			String historyString) {

		ArrayList<ChatroomHistory> arrayList = null;
		// The list TypeToken tells Gson which element type to build. For a List type, Gson creates
		// an ArrayList, which the cast below depends on. A null string gives null, and malformed
		// JSON is caught and also gives null.
		Type listType = new TypeToken<List<ChatroomHistory>>() {
		}.getType();


		try {
			GsonBuilder gsonb = new GsonBuilder();
			Gson gson = gsonb.create();
			arrayList = (ArrayList<ChatroomHistory>) gson.fromJson(historyString,
					listType);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return arrayList;
	}

	/***
	 * 
	 * @param mContext
	 * @return this function will check network availability
	 */
	public static boolean isOnline(Context mContext) {

		// A null context, or any exception while querying the ConnectivityManager, leaves the
		// result false. Online means there is an active network that is both available and
		// connected.
		boolean result = false;
		if (mContext == null)
			result = false;
		else {
			try {
				ConnectivityManager cm = (ConnectivityManager) mContext
						.getSystemService(Context.CONNECTIVITY_SERVICE);

				if (cm.getActiveNetworkInfo() != null
						&& cm.getActiveNetworkInfo().isAvailable()
						&& cm.getActiveNetworkInfo().isConnected()) {
					result = true;
				} else {
					
					result = false;

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * @param failures how many times in a row the request or connection has failed, this failure
	 *        included
	 * @return whether it is tried again: only while the device is online and, for a screen's, the
	 *         screen is open, and at most twice in a row
	 */
	public static boolean shouldRetry(Context mContext, int failures) {
		// Allows at most two failures in a row: failures of 1 or 2 return true, and 3 returns
		// false. A finishing Activity stops retries. A non-Activity context skips that check. A
		// null context fails isOnline and so returns false.
		return failures <= 2 && !(mContext instanceof Activity && ((Activity) mContext).isFinishing()) && isOnline(mContext);
	}

	/***
	 * 
	 * @param mActivity
	 * 
	 * This function will show Custome toast if you want to diplay some
	 * information on screen regarding custome
	 */

	public static void showCustomeToast(Activity mActivity) {

		// The custom_toast layout is inflated against the activity's relativeLayout1 as parent,
		// then shown centered as the toast's view.
		LayoutInflater inflater = mActivity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.custome_toast,
				(ViewGroup) mActivity.findViewById(R.id.relativeLayout1));

		// Setup Toast
		Toast toast = new Toast(mActivity);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(layout);
		toast.setDuration(50);
		toast.show();

	}

	/***
	 * 
	 * @param mactivity
	 * @return Sitring 
	 */


	public static String getDeviceId(Context mactivity) {
		// Returns the platform ANDROID_ID, the same value that getDeviceToken reads.
		String strDeviceId = Settings.Secure.getString(mactivity.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return strDeviceId;
	}

	/***
	 * 
	 * @param userName
	 * @return boolean
	 * This function will check whether username is valid or not
	 */
	public static boolean isUserNameValid(String userName) {
		// Accepts 1 to 150 characters, each a letter, a digit or an underscore. "ab_12" passes,
		// while "" and "a-b" fail. A null name throws from Pattern.matcher.
		boolean isValid = false;
		String USERNAME_PATTERN = "^[A-Za-z0-9_]{1,150}$";
		Pattern pattern = Pattern.compile(USERNAME_PATTERN);
		Matcher matcher = pattern.matcher(userName);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}

	public static void logMPEvent(String screenName,String eventName,MParticle.EventType eventType){

		try{
			MParticle.getInstance().logEvent(eventName, eventType, screenName);
		}catch (Exception e){
			e.printStackTrace();
		}

	}


	public static void logMPEventWithInfo(String screenName,String eventName,Map<String, String> eventInfo,MParticle.EventType eventType){
		try{
			MParticle.getInstance().logEvent(eventName, eventType, eventInfo, screenName);

		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/***
	 * 
	 * @param firstNAme
	 * @return
	 * 
	 * This function will check whether user is first name is valid or not
	 */
	public static boolean isFirstNameNameValid(String firstNAme) {
		// The * quantifier also accepts the empty string, so "" is valid, while "Ann Marie" fails
		// on the space. A null name throws from Pattern.matcher.
		boolean isValid = false;
		String FIRST_NAME_PATTERN = "^[a-zA-Z]*$";
		Pattern pattern = Pattern.compile(FIRST_NAME_PATTERN);
		Matcher matcher = pattern.matcher(firstNAme);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}

	/***
	 * 
	 * @param mContext
	 *            Activity
	 * @param msg
	 *            type String this will accept custom string message and display
	 *            short time on screen
	 */
	public static void showToast(Context mContext, String msg) {

		// The context may be any Context; the message is shown with LENGTH_SHORT.
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	/***
	 * 
	 * @param value
	 *            type double
	 * @return int
	 * 
	 * This function rounds a double value to the nearest int, halves away
	 * from zero
	 */
	public static int round(double value) {
		// since truncation is being used the number is made positive
		boolean neg = value < 0;
		// Rounding half away from zero on the absolute value: 2.5 becomes 2, then the 0.5
		// remainder lifts it to 3. -2.5 becomes 3 and then -3. -2.4 becomes 2 and then -2.
		value = Math.abs(value);
		int result = (int) value;
		if (value - result >= .5) {
			result++;
		}
		// here the number is set back to its negative value
		result *= neg ? -1 : 1;
		return result;
	}

	/**
	 * 
	 * @param cmgActivity
	 *            this method will finish check ur activity with finish in out
	 *            animation
	 */
	public static void finishThisActivityWithFadeOut(Activity cmgActivity) {
		cmgActivity.finish();
		// overridePendingTransition must come right after finish() so that the fade replaces the
		// default exit transition.
		cmgActivity.overridePendingTransition(R.anim.abc_fade_in,
				R.anim.abc_fade_out);
	}

	/***
	 * 
	 * @param email
	 * @return boolean
	 * @Desc this function will validate email address who invloves Java Regex to
	 *       varify or not weather email is correct or not
	 */

	public static boolean isEmailValid(String email) {
		String regExpn = "^[^\\W][a-zA-Z0-9\\_\\-\\.]*\\@[a-zA-Z0-9_]+(\\.[a-zA-Z0-9_]+)*\\.[a-zA-Z]+$";

		CharSequence inputStr = email;

		Pattern pattern = Pattern.compile(regExpn, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);

		// check or not
		if (matcher.matches())
			return true;
		else
			return false;

	}

	/***
	 * 
	 * @param mActivity
	 * @return
	 * @Desc getAppVersion Name using this function we can easily get Application
	 *       version name like 1.0 or 2.5 etc
	 */
	public static String getAppVersion(Activity mActivity) {
		PackageInfo pinfo;
		// Starts empty, so a package lookup failure returns "" rather than null.
		String strAppVersion = "";
		try {
			pinfo = mActivity.getPackageManager().getPackageInfo(
					mActivity.getPackageName(), 0);
			strAppVersion = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Logger.logger("FacebookLoginActivity",
					"Version Name Not Found......!!!!!");
		}

		return strAppVersion;

	}

	/***
	 * 
	 * @param mActivity
	 * @return
	 * @Desc This function will return device token Id of android device each device
	 *       has unique token id
	 */

	public static String getDeviceToken(Activity mActivity) {
		// Reads the same ANDROID_ID setting as getDeviceId, so both methods return the same
		// string.
		String mStrAnroidDeciceToken = Settings.Secure.getString(
				mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
		return mStrAnroidDeciceToken;
	}

	/***
	 * 
	 * @param mContext
	 *            activity
	 * @param mIntent
	 *            Intent
	 * 
	 * @desc This methood will start new activity with fade animations
	 */
	public static void startNewActivity(Activity mContext, Intent mIntent) {
		// The fade in and fade out animations travel as an options bundle, which ActivityCompat
		// passes along with the intent.
		Bundle bndlanimation = ActivityOptionsCompat.makeCustomAnimation(
				mContext, R.anim.abc_fade_in, R.anim.abc_fade_out).toBundle();
		ActivityCompat.startActivity(mContext, mIntent, bndlanimation);
	}

	public static void showAlertDialogWithTitle(Context mContext, String title,
			String msg) {
		final Dialog dialog = new Dialog(mContext);
		// A window feature has to be requested before setContentView. The transparent background
		// then lets the popup layout's own shape show.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.alert_dialog_popup_layout);
		TextView popupTitle = (TextView) dialog.findViewById(R.id.popup_title);
		popupTitle.setText(title);
		TextView popupMsg = (TextView) dialog.findViewById(R.id.popup_text);
		popupMsg.setText(msg);
		Button mButton = (Button) dialog.findViewById(R.id.btn_ok);
		mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// show() is wrapped so that showing on a context whose window can no longer host the
		// dialog only prints the exception instead of crashing.
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * @Desc This methood will collapse left menu smoothly
	 * @param relLayExpandable
	 */
	public static void closeLeftMenuSmoothly(
			final RelativeLayout relLayExpandable) {
		// After a 500 ms delay, collapse animates the menu's height from its current value down to
		// 0 on the Handler's thread.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				collapse(relLayExpandable);

			}
		}, 500);
	}

	private static void collapse(RelativeLayout mExpandedLayout) {

		// The current measured height is the starting value. A layout that has not been laid out
		// yet reports 0, so it animates from 0 to 0 and is then hidden.
		int finalHeight = mExpandedLayout.getHeight();

		ValueAnimator mAnimator = slideAnimator(finalHeight, 0, mExpandedLayout,
				false);

		mAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationEnd(Animator animation) {
				// Once the height reaches 0, GONE removes the menu from layout.
				mExpandedLayout.setVisibility(View.GONE);

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationStart(Animator animation) {

			}
		});
		mAnimator.start();
	}

	@SuppressLint("NewApi")
	private static ValueAnimator slideAnimator(int start, int end,
			final RelativeLayout mExpandedLayout, final boolean isExpanding) {

		// The ValueAnimator runs with its default duration and produces integer heights between
		// start and end.
		ValueAnimator animator = ValueAnimator.ofInt(start, end);

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@SuppressLint("NewApi")
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				// Update Height
				int value = (Integer) valueAnimator.getAnimatedValue();

				// Each frame writes the animated height into the layout params and sets them
				// again, which triggers a relayout at the new height.
				ViewGroup.LayoutParams layoutParams = mExpandedLayout
						.getLayoutParams();

				layoutParams.height = value;
				mExpandedLayout.setLayoutParams(layoutParams);

				// When expanding, the params are fetched and set once more with the end value as
				// the final frame arrives. collapse passes false, so this branch is skipped there.
				if (isExpanding && value == end) {

					layoutParams = mExpandedLayout.getLayoutParams();
					layoutParams.height = value;
					mExpandedLayout.setLayoutParams(layoutParams);
				}
			}
		});
		return animator;
	}

	public static void showAlertDialogWithTitleListener(Context mContext,
			String title, String msg,
			final AlertDialogClickedListener alertDialogClickedListener) {
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.alert_dialog_popup_layout);
		TextView popupTitle = (TextView) dialog.findViewById(R.id.popup_title);
		popupTitle.setText(title);
		// FLAG_NOT_TOUCH_MODAL lets touches outside the dialog's window reach the windows behind
		// it.
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		TextView popupMsg = (TextView) dialog.findViewById(R.id.popup_text);
		popupMsg.setText(msg);
		Button mButton = (Button) dialog.findViewById(R.id.btn_ok);
		mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the listener runs. A null listener throws here on
				// click rather than when the dialog is shown.
				dialog.dismiss();
				alertDialogClickedListener.onOkClickedListsner();
			}
		});
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static String getBase64Data(String mCommentData) {
		byte[] data = null;
		String text = null;
		try {
			// default decoding flags
			data = Base64.decode(mCommentData, 0);
			// A null result from decode leaves text null. The bytes are read as UTF-8, so the
			// method returns the decoded string or null.
			if (data != null) {
				text = new String(data, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return text;
	}

	public static String takeScreenShot(View question) {

		// The view's drawing cache supplies the bitmap. If it returns null, compress throws inside
		// the try below and the exception is only printed.
		question.requestLayout();
		Bitmap bitmap = question.getDrawingCache();// gets bitmap from view
		// The returned string is this timestamp. The image itself is always written to
		// attachment.jpg under external storage.
		String filename = "" + System.currentTimeMillis(); // get a unique file
															// name
		deleteFile();

		String root = Environment.getExternalStorageDirectory().toString();
		File casted_image = new File(root, "attachment.jpg");

		if (casted_image.exists()) {
			casted_image.delete();
		}
		try {
			// The file is created before writing, so a failure during compress leaves an empty
			// file behind. The bytes are PNG even though the name ends in .jpg.
			casted_image.createNewFile();
			FileOutputStream ostream = new FileOutputStream(casted_image);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
			ostream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return filename;

	}

	public static String takeScreenShot2(View question) {

		question.requestLayout();
		Bitmap bitmap = question.getDrawingCache();// gets bitmap from view
		// Here the timestamp name is used for the written file as well as the return value. The
		// earlier attachment.jpg is still removed by deleteFile.
		String filename = System.currentTimeMillis() + ".jpg"; // get a unique file
															// name

		deleteFile();

		String root = Environment.getExternalStorageDirectory().toString();
		File casted_image = new File(root, filename);

		if (casted_image.exists()) {
			casted_image.delete();
		}
		try {
			casted_image.createNewFile();
			FileOutputStream ostream = new FileOutputStream(casted_image);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
			ostream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return filename;

	}

	public static void deleteFile() {

		String root = Environment.getExternalStorageDirectory().toString();
		// Targets the fixed attachment.jpg path used by takeScreenShot. Other timestamped files
		// are not touched.
		File casted_image = new File(root, "attachment.jpg");

		if (casted_image.exists()) {
			casted_image.delete();
		}
	}

	/**
	 * Returns Object, so the caller casts to responseClass. Null input, malformed JSON or a type
	 * mismatch all yield null.
	 */
	public static <E> Object getParsedResponse(String result, Class<E> responseClass) {
		Object parsed = null;
		try {
			GsonBuilder gsonb = new GsonBuilder();
			Gson gson = gsonb.create();
			parsed = gson.fromJson(result, responseClass);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return parsed;
	}

	public static String getBodyString(Response response) throws IOException {
		String str = null;
		TypedInput body = response.getBody();
		if (body != null) {
			// A body that is not already a TypedByteArray is a stream. It is read fully into bytes
			// first, so callers should not read the same body again afterward.
			if (!(body instanceof TypedByteArray)) {

				body = Utilities.readBodyToBytesIfNecessary(response).getBody();
			}

			byte[] bodyBytes = ((TypedByteArray) body).getBytes();
			String bodyMime = body.mimeType();
			// The charset is taken from the body's MIME type. An unknown charset name surfaces as
			// UnsupportedEncodingException, which is an IOException thrown to the caller.
			String bodyCharset = MimeUtil.parseCharset(bodyMime);
			str = new String(bodyBytes, bodyCharset);
		}

		return str;
	}

	static Response readBodyToBytesIfNecessary(Response response)
			throws IOException {
		Response res = null;
		TypedInput body = response.getBody();
		// Only stream bodies are copied. A null body or one that is already a TypedByteArray
		// returns the same Response unchanged.
		if (body != null && !(body instanceof TypedByteArray)) {

			String bodyMime = body.mimeType();
			byte[] bodyBytes = streamToBytes(body.in());
			body = new TypedByteArray(bodyMime, bodyBytes);
			res = replaceResponseBody(response, body);
		} else {
			res = response;
		}
		return res;
	}

	static Response replaceResponseBody(Response response, TypedInput body) {
		// The new Response has a null URL but keeps the status, reason and headers, with only the
		// body swapped.
		return new Response(null, response.getStatus(), response.getReason(),
				response.getHeaders(), body);
	}

	static byte[] streamToBytes(InputStream stream) throws IOException {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// A null stream gives an empty array. The stream is read in 1 KB chunks until read returns
		// -1 and is not closed here.
		if (stream != null) {

			byte[] buf = new byte[1024];

			int r;

			while ((r = stream.read(buf)) != -1) {

				baos.write(buf, 0, r);

			}

		}

		return baos.toByteArray();

	}

	public static String uploadImage(Bitmap bitmap, String imageName,
			ArrayList<StringBody> imageUploadValues,
			ArrayList<String> imageUploadkeys, String imageUrl) {
		StringBuilder s = null;
		try {

			// Convert bitmap to byte array
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The bitmap is sent as JPEG at quality 75.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bos);
			byte[] data = bos.toByteArray();

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost postRequest = new HttpPost(imageUrl);
			ByteArrayBody imageByte = new ByteArrayBody(data, imageName);
			MultipartEntity entity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			// Keys and values are parallel lists indexed by the values' size. Key i names value i,
			// so the key list must be at least as long, and any extra keys are ignored.
			for (int i = 0; i < imageUploadValues.size(); i++) {
				entity.addPart(imageUploadkeys.get(i), imageUploadValues.get(i));
			}
			// The image part is always named "image_name"; imageName is used as its filename.
			entity.addPart("image_name", imageByte);
			postRequest.setEntity(entity);
			HttpResponse response = httpClient.execute(postRequest);
			BufferedReader reader;

			reader = new BufferedReader(new InputStreamReader(response
					.getEntity().getContent(), "UTF-8"));

			// Response lines are joined without separators. If an exception occurs after this
			// point, the text read so far is returned. If it occurs earlier, the result is null.
			s = new StringBuilder();
			String sResponse = null;
			while ((sResponse = reader.readLine()) != null) {
				s = s.append(sResponse);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return s != null ? s.toString() : null;
	}

	public static void showAlertDialogWithTitleOkCancle(Activity activity,
			String title, String msg,
			final AlertDialogClickedListener alertDialogClickedListener,
			int flaGAlowRemove) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.confirmation_popup_layout);
		TextView popupTitle = (TextView) dialog.findViewById(R.id.popup_title);
		popupTitle.setText(title);
		TextView popupMsg = (TextView) dialog.findViewById(R.id.popup_text);
		popupMsg.setText(msg);
		Button mButtonOk = (Button) dialog.findViewById(R.id.btn_ok);
		// A flag of 1 labels the confirm button "Allow". Any other value labels it "Remove".
		if (flaGAlowRemove == 1) {
			mButtonOk.setText("Allow");
		} else {
			mButtonOk.setText("Remove");
		}

		mButtonOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener runs before dismiss, so it executes while the dialog is still
				// showing.
				alertDialogClickedListener.onOkClickedListsner();

				dialog.dismiss();
			}
		});
		Button mButtonCancle = (Button) dialog.findViewById(R.id.btn_cancel);

		mButtonCancle.setText("No Thanks");
		mButtonCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void stopRefreshing(SwipeRefreshLayout swipeRefreshLayout) {
		// Null-safe counterpart to startRefreshing; it hides the indicator without touching the
		// listener.
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setRefreshing(false);
		}
	}

	public static void showAlertDialogWithOkNoCancle(Activity activity,
			String title, String msg,
			final AlertDialogClickedListener alertDialogClickedListener) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.confirmation_popup_layout);
		TextView popupTitle = (TextView) dialog.findViewById(R.id.popup_title);
		popupTitle.setText(title);
		TextView popupMsg = (TextView) dialog.findViewById(R.id.popup_text);
		popupMsg.setText(msg);
		Button mButtonOk = (Button) dialog.findViewById(R.id.btn_ok);

		mButtonOk.setText("Ok");
		mButtonOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialogClickedListener.onOkClickedListsner();

				dialog.dismiss();
			}
		});
		Button mButtonCancle = (Button) dialog.findViewById(R.id.btn_cancel);
		// Only this exact message, compared ignoring case, gets a "Cancel" button. Every other
		// message gets "No Thanks". A null msg throws here.
		if (msg.equalsIgnoreCase("Are you sure you want to delete your MelvaFen account? There's no turning back...")) {
			mButtonCancle.setText("Cancel");
		} else {
			mButtonCancle.setText("No Thanks");
		}
		mButtonCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void showAlertDialogWithYesNo(Activity activity,
			String title, String msg,
			final AlertDialogClickedListener alertDialogClickedListener) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.confirmation_popup_layout);
		TextView popupTitle = (TextView) dialog.findViewById(R.id.popup_title);
		popupTitle.setText(title);
		TextView popupMsg = (TextView) dialog.findViewById(R.id.popup_text);
		popupMsg.setText(msg);
		Button mButtonOk = (Button) dialog.findViewById(R.id.btn_ok);

		// The confirm button reads "Yes" and runs the listener; "No" only dismisses the dialog.
		mButtonOk.setText("Yes");
		mButtonOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialogClickedListener.onOkClickedListsner();

				dialog.dismiss();
			}
		});
		Button mButtonCancle = (Button) dialog.findViewById(R.id.btn_cancel);

		mButtonCancle.setText("No");
		mButtonCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * @description : This method will process single chatroom item before showing
	 *              it in listvIew
	 * @param mChatroomObject
	 * @param mComtext
	 * @return
	 */
	public static Chatroom processSingleRow(Chatroom mChatroomObject,
			Context mComtext) {
		// This is the same object as the argument, not a copy, so the caller's Chatroom is mutated
		// and then returned.
		Chatroom chatroomObject = mChatroomObject;
		// The icon is replaced only when the logo key exists in chatroomIcons. Otherwise the
		// earlier value of mProccesedChatroomIcon stays.
		if (ApplicationConstants.chatroomIcons.containsKey(chatroomObject.chatroomLogo)) {
			chatroomObject.mProccesedChatroomIcon = ApplicationConstants.chatroomIcons
					.get(chatroomObject.chatroomLogo);
		}

		// The status must be non-null, since equals is called on it. "unjoined" rooms get gray
		// backgrounds with black text; any other status gets green and blue with white text.
		if (chatroomObject.chatroomStatus.equals("unjoined")) {
		
			chatroomObject.mProccesedCommentBackground = mComtext.getResources()
					.getColor(R.color.gray_text_color);
	
			
			chatroomObject.mProccesedCommentTextColor = mComtext.getResources()
					.getColor(R.color.black_color);
			chatroomObject.mProccesedBackgroundResource = mComtext
					.getResources().getColor(R.color.gray_text_color);

		} else {
			chatroomObject.mProccesedBackgroundResource = mComtext
					.getResources().getColor(R.color.green_text);
			chatroomObject.mProccesedCommentBackground = mComtext
					.getResources().getColor(R.color.blue_sqare);
			chatroomObject.mProccesedBackgroundResource = mComtext
					.getResources().getColor(R.color.green_text);
			chatroomObject.mProccesedCommentTextColor = mComtext.getResources()
					.getColor(R.color.white_text);

		}

		// The count text uses a line break. A count of 5 gives "5\nPOSTS", a count of 1 gives "1
		// \n POST ", and 0 or less hides the count.
		if (chatroomObject.chatroomCommentCount > 0) {
			chatroomObject.isCommentCountVisible = true;

			if (chatroomObject.chatroomCommentCount > 1) {
				chatroomObject.mStrProccesedChatRoomCommentText = chatroomObject.chatroomCommentCount
						+ "\n" + "POSTS";
			} else {
				chatroomObject.mStrProccesedChatRoomCommentText = chatroomObject.chatroomCommentCount
						+ " " + "\n" + " POST ";
			}

		} else {
			chatroomObject.isCommentCountVisible = false;
		}

		if (chatroomObject.chatroomMemberCount > 1) {
			// The unread post is Base64-decoded in both branches, so the member count does not
			// change the result.
			chatroomObject.strProccessedLastPost = Utilities
					.getBase64Data(chatroomObject.unreadPost);
		} else {
			chatroomObject.strProccessedLastPost = Utilities
					.getBase64Data(chatroomObject.unreadPost);
		}
		// Only the exact status "new" shows the NEW CHATROOM label. Every other status clears it
		// to "".
		if (chatroomObject.chatroomStatus.equals("new")) {
			chatroomObject.isNewChatroomVisible = true;

			chatroomObject.mStrNewChatroomStatus = "NEW CHATROOM";
		} else {
			chatroomObject.isNewChatroomVisible = false;
			chatroomObject.mStrNewChatroomStatus = "";
		}

		// Types 1, 2 and 3 set colors and the unread badge. Any other type leaves those fields as
		// they were.
		switch (chatroomObject.chatroomType) {
		case 1:
			chatroomObject.commentTextBg = mComtext.getResources().getColor(
					R.color.blue_sqare);
			chatroomObject.commentTextColor = mComtext.getResources().getColor(
					R.color.white_text);
			chatroomObject.mProccesedPercentViewBaground = mComtext
					.getResources().getColor(R.color.green_text);

			if (chatroomObject.unreadMsgCount > 0) {

				chatroomObject.mIsToShowUnreadCount = true;
				// An unread count of 3 gives "3\nNEW!". When the count is 0, the badge is hidden
				// but this text is not cleared.
				chatroomObject.mStrProccesedUnreadMsgCount = chatroomObject.unreadMsgCount
						+ "\n" + "NEW!";
			} else {
				chatroomObject.mIsToShowUnreadCount = false;

			}
			break;
		case 2:
			chatroomObject.commentTextBg = mComtext.getResources().getColor(
					R.color.gray_text_color);
			chatroomObject.commentTextColor = mComtext.getResources().getColor(
					R.color.black_color);
			chatroomObject.mProccesedPercentViewBaground = mComtext
					.getResources().getColor(R.color.gray_text_color);
			chatroomObject.mIsToShowUnreadCount = false;

			break;
		case 3:
			chatroomObject.commentTextBg = mComtext.getResources().getColor(
					R.color.away_chatrrom_baground);
			// This second assignment wins, so type 3's comment background ends up as blue_sqare.
			chatroomObject.commentTextBg = mComtext.getResources().getColor(
					R.color.blue_sqare);
			chatroomObject.commentTextColor = mComtext.getResources().getColor(
					R.color.white_text);
			chatroomObject.mProccesedPercentViewBaground = mComtext
					.getResources().getColor(R.color.away_chatrrom_baground);
			chatroomObject.mIsToShowUnreadCount = true;

			// The true set just above is overridden here: the badge shows only when unreadMsgCount
			// is above 0.
			if (chatroomObject.unreadMsgCount > 0) {
				chatroomObject.mIsToShowUnreadCount = true;
				chatroomObject.mStrProccesedUnreadMsgCount = chatroomObject.unreadMsgCount
						+ "\n" + "NEW!";

			} else {
				chatroomObject.mIsToShowUnreadCount = false;

			}
			break;

		default:
			break;
		}
		return chatroomObject;
	}

	/**********************************************************************
	 * Checks whether two coordinates lie within five miles of each other
	 * *********************************************************************/
	public boolean isWithinFiveMiles(double lattitide1, double longitude1,
			double lattitide2, double longitude2) {

		// This is an instance method, so it needs a Utilities instance. A distance of exactly 5
		// miles counts as within; 5.01 does not.
		boolean isWithinMiles;

		if (distance(lattitide1, longitude1, lattitide2, longitude2) > 5) {
			isWithinMiles = false;
		} else {
			isWithinMiles = true;
		}

		return isWithinMiles;
	}

	// Haversine distance in miles
	private double distance(double lat1, double lng1, double lat2, double lng2) {
		// Haversine formula with an earth radius given in miles. For example, points one degree of
		// latitude apart on the same longitude give c ≈ 0.017453 rad, and 3958.75 × 0.017453 ≈
		// 69.09 miles.
		double earthRadius = 3958.75;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double sindLat = Math.sin(dLat / 2);
		double sindLng = Math.sin(dLng / 2);
		double a = Math.pow(sindLat, 2) + Math.pow(sindLng, 2)
				* Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));
		// atan2 of sqrt(a) over sqrt(1 − a) gives the central angle for any a from 0 to 1.
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		double dist = earthRadius * c;

		return dist;
	}

	public static String chatHistoryToString(ChatroomHistory chathistory) {
		// A single-object TypeToken, unlike the list variant above. A failure leaves the result
		// null.
		Type historyType = new TypeToken<ChatroomHistory>() {
		}.getType();
		String historyAsString = null;
		try {

			GsonBuilder gsonb = new GsonBuilder();
			Gson gson = gsonb.create();
			historyAsString = gson.toJson(chathistory, historyType);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return historyAsString;
	}

	public static ChatroomHistory stringToChatHistory(String chatHistory) {

		ChatroomHistory chatObject = null;
		Type historyType = new TypeToken<ChatroomHistory>() {
		}.getType();


		try {
			GsonBuilder gsonb = new GsonBuilder();
			Gson gson = gsonb.create();
			// A null string yields null, and malformed JSON is caught and also returns null.
			chatObject = gson.fromJson(
					chatHistory, historyType);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return chatObject;
	}


}
