/*
 * Turns a list of vote and tag news items into ListView rows for the news screen, and sends taps
 * on a row or an avatar to a chat or profile screen. getView binds each recycled row: it builds
 * the headline from the item type, picks the avatar from a name-based resource, a placeholder or a
 * Picasso download, greys text and avatar for inactive senders, and shows a short age built from
 * the UTC timestamp by convertDateToLocalDate and then converDate. Binding the last row calls the
 * host activity's endDetected, and addDataToList appends further items. The row views live in
 * fields that every row shares, so each bind has to set every text, colour and image again.
 */
package com.melvafen.pack0.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvafen.R;
import com.melvafen.pack0.modelclasses.UserNewsResponce.News;
import com.melvafen.pack0.utilities.KeyConstants;
import com.melvafen.pack0.utilities.Logger;
import com.melvafen.pack0.utilities.MyPrefManager;
import com.melvafen.pack0.utilities.Utilities;
import com.melvafen.pack1.chatroom.Screen3ChatRoomHistoryActivity;
import com.melvafen.pack1.chatroom.replynew.Screen3ChatRoomReplyActivity;
import com.melvafen.pack2.profile.Screen1OwnProfileActivity;
import com.melvafen.pack2.profile.Screen3OtherUserProfileActivity;
import com.melvafen.pack2.profile.Screen4OthersAnonymousProfileActivity;
import com.melvafen.pack3.news.NewsScreenActivity;
import com.melvafen.widgets.CircleTransform;
import com.makeramen.RoundedImageView;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@SuppressLint("SimpleDateFormat")
public class UserNewsListAdapter extends GenericAdapter {

	/**
	 * Inflater taken from the activity in the constructor and used for every new row view.
	 */
	private LayoutInflater li;
	/**
	 * Same list object handed to the superclass; addDataToList appends to it in place.
	 */
	private ArrayList<News> mArrayListNews;
	private Activity mActivity;

	private static String TAG = "ChatHistoryListAdapter";

	/**
	 * Each of these view fields is overwritten on every getView call, so it only ever points at
	 * the row bound last, never at a particular row.
	 */
	private TextView tvChatRoomName;

	private RoundedImageView imageViewProfilePic;
	private EmojiconTextView tvUserComment;
	private TextView tvCommentTime;
	private TextView tvUserNAme;

	private String userId = "";

	/**
	 * Constructor
	 * 
	 * @param activity
	 */
	public UserNewsListAdapter(Activity activity,
			ArrayList<News> arrayListNews) {
		super(arrayListNews);
		mActivity = activity;
		mArrayListNews = arrayListNews;
		li = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Holds the string form of the value stored under preference key 1; the click handler
		// reads that value again itself rather than using this field.
		userId = userId
				+ MyPrefManager.getData(activity, 1);
	}

	@Override
	public News getItem(int position) {
		return mArrayListNews.get(position);
	}

	@Override
	public View getView(int rowNumber, View convertView, ViewGroup parent) {
		// The item is fetched before the row view exists, so a position past the end of the list
		// fails here.
		final News item = getItem(rowNumber);

		// inflate row view
		if (convertView == null) {
			convertView = li.inflate(R.layout.row_user_news, parent, false);
		}

		getClickableView(convertView, R.id.rel_lay_post_info_container,
				rowNumber);

		tvChatRoomName = (TextView) getThisView(convertView,
				R.id.tv_chatroom_name);

		imageViewProfilePic = (RoundedImageView) getClickableView(convertView,
				R.id.img_user_profile_pic, rowNumber);
		// A recycled row drops the picture its previous row was still loading, into the view or
		// into the target the view holds.
		Picasso.with(mActivity).cancelRequest(imageViewProfilePic);
		if (imageViewProfilePic.getTag(R.id.img_user_profile_pic) != null)
			Picasso.with(mActivity).cancelRequest(
					(Target) imageViewProfilePic.getTag(R.id.img_user_profile_pic));
		tvUserComment = (EmojiconTextView) getThisView(convertView,
				R.id.tv_user_comment);
		tvCommentTime = (TextView) getThisView(convertView,
				R.id.tv_comment_time);
		tvUserNAme = (TextView) getThisView(convertView, R.id.tv_user_name);

		// Capitalises the first letter and writes it back into the item, so "anna" becomes "Anna"
		// and later binds of the same item leave it unchanged.
		item.fromUserName = item.fromUserName.substring(0, 1).toUpperCase()
				+ item.fromUserName.substring(1);
		tvChatRoomName.setText(item.chatroomName);

		// Type "1" is a vote: chatType "I" marks an image vote with no quoted text, and any other
		// chatType quotes the voted comment; every other type is shown as a tag.
		if (item.type.equalsIgnoreCase("1")) {
			if (item.chatType != null && item.chatType.equalsIgnoreCase("I")) {
				tvUserNAme.setText(item.fromUserName + " Voted your image");
				tvUserComment.setText("");
			} else {
				tvUserNAme.setText(item.fromUserName + " Voted your post");
				tvUserComment.setText("\"" + item.chatComment + "\"");
			}
		} else {
			tvUserNAme.setText(item.fromUserName);
			tvUserNAme.setText(item.fromUserName
					+ " Tagged  you in the post");
			tvUserComment.setText("\"" + item.chatComment + "\"");
		}

		// Sender type "A" gets a drawable resource chosen from the sender name and never starts a
		// download, so it needs no Picasso target.
		if (item.fromUserType.equals("A")) {
			imageViewProfilePic.setImageResource(Utilities
					.getProfileImageFromColor(item.fromUserName));
			// An activeStatus of 0 greys all four texts; any other value sets the normal colour.
			// Every branch below sets all four colours because a recycled row keeps the previous
			// row's colours otherwise.
			if (mArrayListNews.get(rowNumber).activeStatus == 0) {
				tvUserNAme.setTextColor(mActivity.getResources().getColor(
						R.color.no_of_students));
				tvChatRoomName.setTextColor(mActivity.getResources().getColor(
						R.color.no_of_students));
				tvUserComment.setTextColor(mActivity.getResources().getColor(
						R.color.no_of_students));
				tvCommentTime.setTextColor(mActivity.getResources().getColor(
						R.color.no_of_students));
			} else {
				tvUserNAme.setTextColor(mActivity.getResources().getColor(
						R.color.chat_room_name));
				tvChatRoomName.setTextColor(mActivity.getResources().getColor(
						R.color.chat_room_name));
				tvUserComment.setTextColor(mActivity.getResources().getColor(
						R.color.chat_room_name));
				tvCommentTime.setTextColor(mActivity.getResources().getColor(
						R.color.chat_room_name));
			}
		} else {
			// An empty picture URL shows the placeholder and starts no download for this row.
			if (item.fromProfilePic.length() == 0) {
				imageViewProfilePic
						.setImageResource(R.drawable.user_image_placeholder);
				if (mArrayListNews.get(rowNumber).activeStatus == 0) {
					tvUserNAme.setTextColor(mActivity.getResources().getColor(
							R.color.no_of_students));
					tvChatRoomName.setTextColor(mActivity.getResources()
							.getColor(R.color.no_of_students));
					tvUserComment.setTextColor(mActivity.getResources()
							.getColor(R.color.no_of_students));
					tvCommentTime.setTextColor(mActivity.getResources()
							.getColor(R.color.no_of_students));
				} else {
					// reset colours of a recycled row
					tvUserNAme.setTextColor(mActivity.getResources().getColor(
							R.color.chat_room_name));
					tvChatRoomName.setTextColor(mActivity.getResources()
							.getColor(R.color.chat_room_name));
					tvUserComment.setTextColor(mActivity.getResources()
							.getColor(R.color.chat_room_name));
					tvCommentTime.setTextColor(mActivity.getResources()
							.getColor(R.color.chat_room_name));
				}
			} else {
				if (mArrayListNews.get(rowNumber).activeStatus == 0) {
					// keep this row's view, the field is reassigned for later rows
					final RoundedImageView profilePicView = imageViewProfilePic;
					// Loading through a Target instead of the view lets the bitmap be desaturated
					// before it is shown; placeholder and failure callbacks leave the view as it
					// is.
					Target target = new Target() {
						@Override
						public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
							profilePicView.setImageBitmap(convertColorIntoBlackAndWhiteImage(bitmap));
						}
						
						@Override
						public void onPrepareLoad(Drawable placeHolderDrawable) {
						}
						
						@Override
						public void onBitmapFailed(Drawable errorDrawable) {
							
						}
					};
					// Picasso holds a target only weakly; the view keeps it until the row is bound again.
					profilePicView.setTag(R.id.img_user_profile_pic, target);
					
					tvUserNAme.setTextColor(mActivity.getResources().getColor(
							R.color.no_of_students));
					tvChatRoomName.setTextColor(mActivity.getResources()
							.getColor(R.color.no_of_students));
					tvUserComment.setTextColor(mActivity.getResources()
							.getColor(R.color.no_of_students));
					tvCommentTime.setTextColor(mActivity.getResources()
							.getColor(R.color.no_of_students));
					// CircleTransform runs before onBitmapLoaded, so the grey copy is made from
					// the already rounded bitmap.
					Picasso.with(mActivity).load(item.fromProfilePic)
							.transform(new CircleTransform())
							.placeholder(R.drawable.user_image_placeholder).into(target);
				} else {
					// Active senders load straight into the view, which also lets the
					// cancelRequest on a recycled row stop this download.
					Picasso.with(mActivity).load(item.fromProfilePic)
							.transform(new CircleTransform())
							.placeholder(R.drawable.user_image_placeholder)
							.into(imageViewProfilePic);

					tvUserNAme.setTextColor(mActivity.getResources().getColor(
							R.color.chat_room_name));
					tvChatRoomName.setTextColor(mActivity.getResources()
							.getColor(R.color.chat_room_name));
					tvUserComment.setTextColor(mActivity.getResources()
							.getColor(R.color.chat_room_name));
					tvCommentTime.setTextColor(mActivity.getResources()
							.getColor(R.color.chat_room_name));
				}
			}

			
		}
		// Order matters: the server time is first turned from UTC into a local-time string, then
		// compared with the current time to get the age label.
		tvCommentTime.setText(converDate(convertDateToLocalDate(item.chatdatetime)));

		// The cast requires the host activity to be a NewsScreenActivity; the call repeats
		// whenever the last row is bound again, for example when scrolling back to it.
		if (rowNumber == mArrayListNews.size() - 1) {
			((NewsScreenActivity) mActivity).endDetected();
		}

		return convertView;
	}
	
	/**
	 * Setting saturation to 0 turns every pixel into its grey equivalent. The bitmap is first
	 * copied into a mutable ARGB_8888 bitmap and then drawn onto itself through the filter, so the
	 * bitmap Picasso delivered is left as it was.
	 */
	private Bitmap convertColorIntoBlackAndWhiteImage(Bitmap orginalBitmap) {
		
	    ColorMatrix colorMatrix = new ColorMatrix();  
	    colorMatrix.setSaturation(0);  

	    ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(colorMatrix);
	    Bitmap blackAndWhiteBitmap = orginalBitmap.copy(Bitmap.Config.ARGB_8888, true);
	    Paint paint = new Paint();
	    paint.setColorFilter(colorMatrixFilter);

	    Canvas canvas = new Canvas(blackAndWhiteBitmap);
	    canvas.drawBitmap(blackAndWhiteBitmap, 0, 0, paint);

	    return blackAndWhiteBitmap;
	}

	@Override
	public void onClickableviewClicked(View viewClicked, int clickPosition) {

		Logger.logger(TAG, "===============onClickableviewClicked=================");

		// Only the post container and the avatar react to clicks; any other id falls through
		// without doing anything.
		switch (viewClicked.getId()) {
		case R.id.rel_lay_post_info_container:

			// A parent id of "0" marks a top-level post, which opens the room history with the
			// room id, the room name and the news-screen flag. Any other value opens the reply
			// thread of that parent post inside its room.
			if (mArrayListNews.get(clickPosition).parentchatid.equals("0")) {
				Intent chatRoomDetailintent = new Intent(
						mActivity,
						Screen3ChatRoomHistoryActivity.class);
				chatRoomDetailintent.putExtra(KeyConstants.KEY_CHAT_ROOM_ID,
						mArrayListNews.get(clickPosition).chatroomId);
				chatRoomDetailintent.putExtra(
						KeyConstants.KEY_CHAT_ROOM_NAME,
						mArrayListNews.get(clickPosition).chatroomName);
				chatRoomDetailintent
						.putExtra(
								KeyConstants.KEY_CALLED_FROM_NEWS_SCRENN,
								KeyConstants.KEY_CALLED_FROM_NEWS_SCRENN);
				mActivity.startActivity(chatRoomDetailintent);
			} else {
				Intent replyIntent = new Intent(
						mActivity,
						Screen3ChatRoomReplyActivity.class);
				replyIntent.putExtra(
						KeyConstants.KEY_PARENT_CHAT_ID,
						mArrayListNews.get(clickPosition).parentchatid);
				replyIntent.putExtra(KeyConstants.KEY_CHAT_ROOM_ID,
						mArrayListNews.get(clickPosition).chatroomId);
				Utilities.startNewActivity(mActivity, replyIntent);
			}
			break;

		case R.id.img_user_profile_pic:
			// Only a sender status of "1" opens a profile; any other status shows the
			// deleted-account dialog.
			if (("" + mArrayListNews.get(clickPosition).fromUserStatus)
					.equalsIgnoreCase("1")) {
				// This local variable hides the userId field; it holds the sender's id as a string
				// so it can be compared with the viewer's own id.
				String userId = ""
						+ mArrayListNews.get(clickPosition).fromUserId;
				// The stored preference value must be an Integer, or this cast throws.
				int ownUserId=(Integer) MyPrefManager.getData(mActivity,
						1);
				// The sender matches the viewer, so the viewer's own profile opens, flagged as
				// opened from chat.
				if (userId.equals(""+ownUserId)) {
								
					Logger.logger(TAG, "*************** own profile image ***********");
					
					Intent ownProfileIntent = new Intent(mActivity,
							Screen1OwnProfileActivity.class);
					ownProfileIntent.putExtra(
							KeyConstants.IS_PROFILE_FROM_CHAT,
							KeyConstants.IS_PROFILE_FROM_CHAT);
					Utilities.startNewActivity(mActivity, ownProfileIntent);
				} else {
					// Type "R" opens the regular profile with only the user id; any other type
					// opens the anonymous profile, which also receives the sender's display name.
					if (mArrayListNews.get(clickPosition).fromUserType
							.equalsIgnoreCase("R")) {
						Intent profileIntent = new Intent(mActivity,
								Screen3OtherUserProfileActivity.class);
						profileIntent.putExtra(KeyConstants.KEY_USER_ID, userId);
						Utilities.startNewActivity(mActivity, profileIntent);
					} else {
						Intent profileIntent = new Intent(
								mActivity,
								Screen4OthersAnonymousProfileActivity.class);
						profileIntent.putExtra(KeyConstants.KEY_USER_ID, userId);
						profileIntent.putExtra(
								KeyConstants.KEY_ANONYMOUS_USER_NAME,
								mArrayListNews.get(clickPosition).fromUserName);
						Utilities.startNewActivity(mActivity, profileIntent);
					}
				}
			} else {
				Utilities.showAlertDialogWithTitle(mActivity, "Melvafen",
						"Looks like this user has deleted their account. Sorry");
			}

			break;

		default:
			break;
		}

	}

	/*
	 * this method return the converted date
	 */
	private String converDate(String dateString) {

		// Change format according to the consumer needs
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		// Both dates are created at nearly the same moment. If parsing fails, the difference is
		// therefore about zero and the label comes out as "1s".
		Date convertedDate = new Date();
		Date date = new Date();
		try {
			convertedDate = dateFormat.parse(dateString);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// The input has no time zone set, so it is read in the device zone, which matches the
		// local string produced by convertDateToLocalDate.
		Calendar c1 = Calendar.getInstance();
		c1.setTime(convertedDate);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(date);

		long ms1 = c1.getTimeInMillis();
		long ms2 = c2.getTimeInMillis();
		final long diff = ms2 - ms1;

		// Each unit is truncated on its own. For a difference of 90 minutes: 0 days, 1 hour, 90
		// minutes, so the hour branch returns "1h". For 3 days and 5 hours, the day branch returns
		// "3d".
		long diffInDays = diff / (24 * 60 * 60 * 1000);
		final long diffIhours = TimeUnit.MILLISECONDS.toHours(diff);
		final long diffImin = TimeUnit.MILLISECONDS.toMinutes(diff);
		final long diffISec = TimeUnit.MILLISECONDS.toSeconds(diff);

		if (diffInDays <= 0) {
			if (diffIhours <= 0) {
				if (diffImin <= 0) {
					// A difference under one second would give "0s", so it is shown as "1s".
					if (diffISec == 0) {
						return 1 + "s";
					} else if (diffISec > 1) {
						return diffISec + "s";
					} else {
						return diffISec + "s";
					}

				} else if (diffImin > 1) {
					return diffImin + "m";

				} else {
					return diffImin + "m";

				}
			} else if (diffIhours > 1) {
				return diffIhours + "h";

			} else {
				return diffIhours + "h";
			}

		} else if (diffInDays >= 1 && diffInDays <= 6) {

			return diffInDays + "d";

		} else {
			// Past 6 days the count is whole weeks, so 7 days gives "1w" and 13 days gives "1w".
			return ((diffInDays / 7)) + "w";

		}

	}

	/*
	 * this method return the converted local date
	 */
	private String convertDateToLocalDate(String dateString) {
		// The initial value is returned unchanged when the input does not parse.
		String localDate = "12";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		// The text is parsed as UTC, and the same formatter is then switched to the device zone,
		// so format prints the same instant as local wall-clock time in the same pattern.
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			Date date = simpleDateFormat.parse(dateString);
			TimeZone destTz = TimeZone.getDefault();
			simpleDateFormat.setTimeZone(destTz);
			localDate = simpleDateFormat.format(date);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return localDate;
	}

	/**
	 * add data to the list
	 * 
	 * @param arrayList
	 */
	public void addDataToList(ArrayList<News> arrayList) {
		// Appends after the existing items and tells the list to redraw; the new last row then
		// triggers endDetected once it is bound.
		mArrayListNews.addAll(arrayList);
		notifyDataSetChanged();

	}
}
