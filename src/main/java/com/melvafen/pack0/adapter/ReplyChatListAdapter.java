/*
 * Binds a reply thread to list rows: row 0 is the parent chat, copied from a ChatroomHistory into
 * a ChatReplayHistory, and later rows are replies shown either as another user's comment or as the
 * logged-in user's own comment. getView reuses one inflated layout for every row, sets which
 * sections are visible, looks up child views through getThisView/getClickableView, and then fills
 * them, loading remote images with Picasso. View references found during lookup are kept in fields
 * and overwritten on each call, so each fill step must run after its own lookup in the same call.
 * onClickableviewClicked receives a clicked view and a position and routes it to profile screens,
 * the attached-image screen, or the hosting Screen3ChatRoomReplyActivity. Dates arrive as UTC
 * strings and are shown as short elapsed-time labels.
 */
package com.melvafen.pack0.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvafen.R;
import com.melvafen.pack0.database.DatabaseManager;
import com.melvafen.pack0.modelclasses.ChatReplayHistory;
import com.melvafen.pack0.modelclasses.Chatroom;
import com.melvafen.pack0.modelclasses.ChatroomHistory;
import com.melvafen.pack0.modelclasses.VoteResponce;
import com.melvafen.pack0.utilities.KeyConstants;
import com.melvafen.pack0.utilities.Logger;
import com.melvafen.pack0.utilities.MyPrefManager;
import com.melvafen.pack0.utilities.Utilities;
import com.melvafen.pack1.chatroom.Screen6ShowAttachedImageActivity;
import com.melvafen.pack1.chatroom.replynew.Screen3ChatRoomReplyActivity;
import com.melvafen.pack2.profile.Screen1OwnProfileActivity;
import com.melvafen.pack2.profile.Screen3OtherUserProfileActivity;
import com.melvafen.pack2.profile.Screen4OthersAnonymousProfileActivity;
import com.melvafen.widgets.CircleTransform;
import com.melvafen.widgets.TextViewPlus;
import com.makeramen.RoundedImageView;
import com.mparticle.MParticle;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Adapter for chat history.
 *
 */
public class ReplyChatListAdapter extends GenericAdapter implements View.OnLongClickListener {

	/**
	 * Holds the same list object the caller passed to the constructor, with the parent copy
	 * inserted at index 0, so reply positions are one higher than their index in the caller's
	 * original data.
	 */
	private ArrayList<ChatReplayHistory> chatroomHistoryList;
	private Activity mActivity;
	private final static String TAG = "ChatHistoryListAdapter";
	/**
	 * Static, so it is shared by every adapter instance; it holds the row bound by the most recent
	 * getView call, and the fill phase of getView reads it.
	 */
	private static ChatReplayHistory item;
	/**
	 * Filled in the constructor from MyPrefManager; it is compared as a string with userid values
	 * and parsed as an int in updateDataAfterVote, so it must hold a decimal number there.
	 */
	private String strLogedInuserId = "";
	/**
	 * These view fields point into whichever row getView bound last; they are not tied to a
	 * position and are only valid inside the getView call that set them.
	 */
	private RelativeLayout relLayOtherscomments;
	private RelativeLayout relLayOwnComment;
	private TextViewPlus tvMainChat;
	private ImageView mchatImage;
	private TextViewPlus tvUserName;
	private ImageView imgOwnerImageinImage;
	private TextViewPlus tvMessageTime;
	private TextViewPlus tvChatMessage;
	private TextViewPlus tvUserChatName;
	private TextViewPlus tvDaysCount;
	private TextViewPlus tvUserChatNameImage;
	private TextViewPlus tvDaysCountImage;
	private TextViewPlus tvReplyCountImage;
	private TextViewPlus tvReplyCount;
	private ImageView imageViewUserProfilePic;
	private ImageView imageViewUserProfilePicOwn;
	private ImageView imgMap;
	TextView tvVoteCount, tvVoteCountImage;
	private TextView tvVoteCountOthers;
	private TextView tvVoteCountOwn;
	private TextViewPlus tvMessageTimeOwn;
	private TextViewPlus tvUserNameOwn;
	private TextViewPlus tvChatMessageOwn;
	private RoundedImageView imgChatImageAttachemnt;
	private RoundedImageView imgChatImageAttachemntOwn;
	/**
	 * Set to the parent text row just before the map load starts; target paints the loaded map
	 * into whatever this refers to when the bitmap arrives.
	 */
	private RelativeLayout relMapView;
	private RelativeLayout linLayOtherscomments;
	private RelativeLayout linLayOwnComment;
	private RelativeLayout relLayfirsttextrow;
	private RelativeLayout relLayfirstimagerow;
	private RelativeLayout relNoReplies;
	private RelativeLayout relNoRepliesOnImage;




	/**
	 * Picasso keeps only a weak reference to a Target, so holding this one in a field keeps it
	 * alive until a callback runs; the same instance serves every map load.
	 */
	private Target target = new Target() {

				// The placeholder given with the map load arrives here and is ignored, so the row
				// keeps its current background until the bitmap loads.
				@Override
				public void onPrepareLoad(Drawable placeHolderDrawable) {}

				@Override
				public void onBitmapLoaded(Bitmap mBitmap, Picasso.LoadedFrom from) {
                    // The bitmap is wrapped as a drawable so it can become the row background; a
                    // background is stretched over the whole row rather than scaled like an
                    // ImageView.
                    Drawable dr = new BitmapDrawable(mBitmap);
                    // relMapView is the parent row that last started the load.
                    relMapView.setBackgroundDrawable(dr);
                    Logger.logger("Inside onBitmapLoaded++++++++++++++++++++");
				   }

				@Override
				public void onBitmapFailed(Drawable errorDrawable) {
                    // On failure only a log line is written; the row background is left as it was.
                    Logger.logger("Inside onBitmapFailed");
			}
		};


	/**
	 * Constructor
	 */
	public ReplyChatListAdapter(Activity mActivity,ChatroomHistory parentchatobj,ArrayList<ChatReplayHistory> arrayList) {
		super(arrayList);
		this.mActivity = mActivity;
		// Mutates the caller's list: with three replies passed in, the list grows to four entries
		// and a size of 1 later means the thread has no replies.
		arrayList.add(0,setParentchattolist(parentchatobj));
		this.chatroomHistoryList = arrayList;
		// String concatenation stores the text form of whatever getData returns.
		strLogedInuserId += MyPrefManager.getData(mActivity, 1);
	}


	/**
	 * Copies the listed fields one by one; any other field of the new ChatReplayHistory keeps its
	 * default value.
	 */
	private ChatReplayHistory setParentchattolist(ChatroomHistory parentchatobj) {
		ChatReplayHistory obj = new ChatReplayHistory();
		obj.chatid = parentchatobj.chatid;
		obj.chatdate = parentchatobj.chatdate;
		obj.chatroomid  = parentchatobj.chatroomid;
		obj.chattime = parentchatobj.chattime;
		obj.comment = parentchatobj.comment;
		obj.imageurl = parentchatobj.imageurl;
		obj.chatType = parentchatobj.chatType;
		obj.profilepic = parentchatobj.profilepic;
		obj.votecount = parentchatobj.votecount;
		obj.proccedChatMessage = parentchatobj.proccedChatMessage;
		obj.proccesedUserName = parentchatobj.proccesedUserName;
		obj.userid = parentchatobj.userid;
		obj.usertype = parentchatobj.usertype;
		obj.replycount = parentchatobj.replycount;
		obj.proccesedVoteCountColor = parentchatobj.proccesedVoteCountColor;
		obj.isPostAnonymous = parentchatobj.isPostAnonymous;
		obj.anonymousImageFromDrawable = parentchatobj.anonymousImageFromDrawable;
		obj.userstatus = parentchatobj.userstatus;
		obj.votestatus = parentchatobj.votestatus;
		obj.useranonymousname = parentchatobj.useranonymousname;
		obj.isImageChat = parentchatobj.isImageChat;
		obj.isUserOwnPost = parentchatobj.isUserOwnPost;
		return obj;
	}


	@Override
	public ChatReplayHistory getItem(int position) {
		// No bounds check, so a position outside the list throws from ArrayList.get.
		return chatroomHistoryList.get(position);
	}


	@Override
	public View getView(int rowNumber, View convertView, ViewGroup parent) {
		// Stored before anything else because both the lookup phase and the fill phase below read
		// item.
		item = getItem(rowNumber);
		// One layout holds the parent text section, the parent image section, and both comment
		// sections, so a recycled view can arrive with any of them visible; the visibility calls
		// below reset each one.
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.row_chat_reply_new, parent, false);

		}

		//For UI configuration
		relLayOtherscomments = (RelativeLayout)getThisView(convertView, R.id.rel_lay_other_comment);
		relLayOwnComment  = (RelativeLayout)getThisView(convertView, R.id.rel_lay_own_comment);
		relLayfirsttextrow = (RelativeLayout)getThisView(convertView, R.id.rel_lay_zero_text_row);
		relLayfirstimagerow = (RelativeLayout)getThisView(convertView, R.id.rel_lay_zero_image_row);
		relNoReplies = (RelativeLayout)getThisView(convertView, R.id.rel_no_replies);
		relNoRepliesOnImage = (RelativeLayout)getThisView(convertView, R.id.rel_no_replies_on_image);

        // Parent text view
        if (rowNumber == 0) {

            // Case-insensitive match on "I" selects the image parent layout; any other chatType
            // takes the text branch, and a null chatType would throw here.
            if(item.chatType.equalsIgnoreCase("I")) {
            		//when chat type is image
                	//Set visibilty to different views
                	if(chatroomHistoryList.size() == 1 ) {
                    	relNoReplies.setVisibility(View.GONE);
                    	relNoRepliesOnImage.setVisibility(View.VISIBLE);

                	} else {
                    	relNoReplies.setVisibility(View.GONE);
                    	relNoRepliesOnImage.setVisibility(View.GONE);

                	}
        			relLayfirsttextrow.setVisibility(View.GONE);
        			relLayfirstimagerow.setVisibility(View.VISIBLE);

        			//to get views
                	mchatImage = (ImageView)getClickableView(convertView, R.id.img_chatimage, rowNumber);
                	// Loads the parent's attached image straight into its ImageView, showing the
                	// post placeholder until it arrives.
                	Picasso.with(mActivity).load(item.imageurl).placeholder(R.drawable.img_post_placeholder).into(mchatImage);
                    getClickableView(convertView, R.id.img_upvote_img, rowNumber);
        			getClickableView(convertView, R.id.img_downvote_img, rowNumber);
                    imgOwnerImageinImage = (ImageView)getClickableView(convertView, R.id.img_user_image_img, rowNumber);
                    getClickableView(convertView, R.id.img_share_img, rowNumber);
                    tvUserChatNameImage = (TextViewPlus)getThisView(convertView, R.id.tv_user_name_zero_img);
                    tvDaysCountImage = (TextViewPlus)getThisView(convertView, R.id.tv_days_count_img);
                    tvVoteCountImage = (TextView)getThisView(convertView, R.id.tv_vote_count_img);
                    tvReplyCountImage = (TextViewPlus)getThisView(convertView, R.id.tv_reply_count_img);
                    // img_user_image is registered in the image branch as well, so both parent
                    // layouts route avatar taps to the same click case.
                    getClickableView(convertView, R.id.img_user_image, rowNumber);


            } else {
            	//when chat type is text

            	if(chatroomHistoryList.size() == 1) {
                	relNoReplies.setVisibility(View.VISIBLE);
                	relNoRepliesOnImage.setVisibility(View.GONE);

            	} else {
                	relNoReplies.setVisibility(View.GONE);
                	relNoRepliesOnImage.setVisibility(View.GONE);

            	}

            	//Set the values
                tvMainChat = (TextViewPlus)getThisView(convertView, R.id.tv_main_chat);
                tvMainChat.setText(item.proccedChatMessage);
                getClickableView(convertView, R.id.img_upvote, rowNumber);
                getClickableView(convertView, R.id.img_downvote, rowNumber);
                getClickableView(convertView, R.id.img_user_image, rowNumber);
                getClickableView(convertView, R.id.img_share, rowNumber);


                //Show map here
                imgMap = (ImageView)getThisView(convertView, R.id.img_map);

				// Looks up the chatroom on every bind of row 0; chatroomid must be a numeric
				// string or parseInt throws, and a missing chatroom skips the map entirely.
				Chatroom chatroom = DatabaseManager.getInstance().getChatroomWithId(Integer.parseInt(item.chatroomid));
				if(chatroom != null) {

					// Joins latitude and longitude with a comma, for example 10.5 and 20.25 give
					// "10.5,20.25", which becomes the map center parameter.
					String strlatLong = String.valueOf(chatroom.chatroomLat) + "," + String.valueOf(chatroom.chatroomLng);
   	    			// Builds a static map image request at zoom 15 and 600 by 400 pixels around
   	    			// the chatroom position.
   	    			String url = "https://maps.googleapis.com/maps/api/staticmap?center="+strlatLong+"&zoom=15&size=600x400&sensor=TRUE_OR_FALSE";
   	    			// the map goes to the parent row that asks for it
   	    			relMapView = relLayfirsttextrow;
   	    	    	// Loads into the shared target instead of an ImageView, so the map becomes the
   	    	    	// background of relMapView rather than the content of imgMap.
   	    	    	Picasso.with(mActivity).load(url)
   	    	    			.placeholder(R.drawable.map)
   	    	    			.into(target);

   	    	    	Logger.logger(TAG, "-----url----" + url);
				}




                tvUserChatName = (TextViewPlus)getThisView(convertView, R.id.tv_user_name_zero);
                tvDaysCount = (TextViewPlus)getThisView(convertView, R.id.tv_days_count);
                tvVoteCount = (TextView)getThisView(convertView, R.id.tv_vote_count);
                tvReplyCount = (TextViewPlus)getThisView(convertView, R.id.tv_reply_count);
                imageViewUserProfilePic = (ImageView)getThisView(convertView, R.id.img_user_image);
                // The text section is made visible after its views are looked up; the image
                // section is hidden because a recycled view may have shown it.
                relLayfirsttextrow.setVisibility(View.VISIBLE);
                relLayfirstimagerow.setVisibility(View.GONE);

      }
            //set other views not needed
            relLayOtherscomments.setVisibility(View.GONE);
            relLayOwnComment.setVisibility(View.GONE);

        } else {
        		//if its not parent chat(zero row)
            	relNoReplies.setVisibility(View.GONE);
            	relNoRepliesOnImage.setVisibility(View.GONE);

        	// isUserOwnPost alone decides between the other-user section and the own-comment
        	// section for reply rows.
        	if(!item.isUserOwnPost) {
        		//other post

        		//set their respective visibilities
        		relLayOtherscomments.setVisibility(View.VISIBLE);
        		relLayOwnComment.setVisibility(View.GONE);
        		relLayfirsttextrow.setVisibility(View.GONE);
        		relLayfirstimagerow.setVisibility(View.GONE);

        		//get respective views
                linLayOtherscomments = (RelativeLayout)getClickableView(convertView, R.id.lin_lay_other_comment, rowNumber);
                // Both the outer and inner layouts get the long-click listener; onLongClick only
                // forwards for the inner other-comment layout.
                relLayOtherscomments.setOnLongClickListener(this);
                linLayOtherscomments.setOnLongClickListener(this);
                getClickableView(convertView, R.id.img_btn_up_vote_other, rowNumber);
                getClickableView(convertView, R.id.img_btn_down_vote_other, rowNumber);
                tvVoteCountOthers = (TextView)getClickableView(convertView, R.id.tv_vote_count_other, rowNumber);
                tvChatMessage = (TextViewPlus)getThisView(convertView, R.id.tv_chat_message);
                imageViewUserProfilePic = (ImageView)getClickableView(convertView, R.id.img_user_profile_image, rowNumber);
                tvUserName = (TextViewPlus)getThisView(convertView, R.id.tv_user_name);
                tvMessageTime = (TextViewPlus)getThisView(convertView, R.id.tv_message_time);
                imgChatImageAttachemnt = (RoundedImageView)getClickableView(convertView, R.id.img_chat_attachment_image, rowNumber);


            }else {

            	//when chat is users own post
            	//set collapsed the views which are not needed
            	relLayOtherscomments.setVisibility(View.GONE);
            	relLayfirsttextrow.setVisibility(View.GONE);
        		relLayfirstimagerow.setVisibility(View.GONE);

        		//get the views and store it
        		relLayOwnComment.setVisibility(View.VISIBLE);
                // onLongClick has no case for the own-comment layout, so a long press here returns
                // true without forwarding anything.
                linLayOwnComment = (RelativeLayout)getClickableView(convertView, R.id.lin_lay_own_comment, rowNumber);
                relLayOwnComment.setOnLongClickListener(this);
                linLayOwnComment.setOnLongClickListener(this);
                tvChatMessageOwn = (TextViewPlus)getThisView(convertView, R.id.tv_chat_message_own);
                getClickableView(convertView, R.id.img_btn_up_vote_own, rowNumber);
                getClickableView(convertView, R.id.img_btn_down_vote_own, rowNumber);
                tvVoteCountOwn = (TextView)getClickableView(convertView, R.id.tv_vote_count_own, rowNumber);
                imageViewUserProfilePicOwn = (ImageView)getClickableView(convertView, R.id.img_user_profile_image_own, rowNumber);
                tvUserNameOwn = (TextViewPlus)getThisView(convertView, R.id.tv_user_name_own);
                tvMessageTimeOwn = (TextViewPlus)getThisView(convertView, R.id.tv_message_time_own);
                imgChatImageAttachemntOwn = (RoundedImageView)getClickableView(convertView, R.id.img_chat_attachment_image_own, rowNumber);


            }



        }

        //Feed user data for parent chat
        if(rowNumber == 0) {

            // The fill phase relies on the field references set in the lookup phase above for this
            // same row type; switching chatType logic in one phase without the other would fill
            // views from a different row.
            if(item.chatType.equalsIgnoreCase("I")) {
            		//image chat
                    tvUserChatNameImage.setText(chatroomHistoryList.get(rowNumber).proccesedUserName);
                    // chatdate is first shifted from UTC to the device time zone, then turned into
                    // an elapsed label such as "3h".
                    tvDaysCountImage.setText(converDate(convertDateToLocalDate(item.chatdate)));
                    tvReplyCountImage.setText(String.valueOf(item.replycount));
                    tvVoteCountImage.setText(String.valueOf(item.votecount));
                    // The image parent uses the precomputed color directly, while the text parent
                    // below derives its color from votestatus.
                    tvVoteCountImage.setTextColor(item.proccesedVoteCountColor);

                    // Avatar precedence: anonymous posts use their drawable, then a non-empty
                    // profilepic URL is loaded and cropped to a circle, and otherwise the
                    // placeholder is shown.
                    if(item.isPostAnonymous) {
                    	imgOwnerImageinImage.setImageResource(item.anonymousImageFromDrawable);
                    } else if (item.profilepic!=null && item.profilepic.length()>0) {
						Picasso.with(mActivity).load(item.profilepic).transform(
								new CircleTransform()).placeholder(
										R.drawable.user_image_placeholder).into(imgOwnerImageinImage);
    				} else {
    					imgOwnerImageinImage.setImageResource(R.drawable.user_image_placeholder);
    				}
            } else {
        		//text parent chat
                tvUserChatName.setText(chatroomHistoryList.get(rowNumber).proccesedUserName);
                tvDaysCount.setText(converDate(convertDateToLocalDate(item.chatdate)));
                tvReplyCount.setText(String.valueOf(item.replycount));
                tvVoteCount.setText(String.valueOf(item.votecount));
                // votestatus 1 shows the count in green; any other value shows it in black.
                if(item.votestatus == 1) {
                	tvVoteCount.setTextColor(mActivity.getResources().getColor(R.color.green_text));
                } else {
                	tvVoteCount.setTextColor(mActivity.getResources().getColor(R.color.black_color));
                }



                if(item.isPostAnonymous) {
                	imageViewUserProfilePic.setImageResource(item.anonymousImageFromDrawable);
                } else if (item.profilepic!=null && item.profilepic.length()>0) {
					Picasso.with(mActivity).load(item.profilepic).transform(
							new CircleTransform()).placeholder(
									R.drawable.user_image_placeholder).into(imageViewUserProfilePic);
				} else {

					imageViewUserProfilePic.setImageResource(R.drawable.user_image_placeholder);
				}
            }

        } else {
        		//Feed data for other and own users comment

        		if(!item.isUserOwnPost) {
        			//Other user comment

        			tvVoteCountOthers.setText(item.votecount+"");
        			// Reply rows use the precomputed vote color, not votestatus.
        			tvVoteCountOthers.setTextColor(item.proccesedVoteCountColor);
                    // A recycled row drops the picture its previous row was still loading.
                    Picasso.with(mActivity).cancelRequest(imageViewUserProfilePic);
                    if(item.isPostAnonymous) {
                    	imageViewUserProfilePic.setImageResource(item.anonymousImageFromDrawable);
                    } else if (item.profilepic!=null && item.profilepic.length()>0)  {
						Picasso.with(mActivity).load(item.profilepic).transform(
								new CircleTransform()).placeholder(
										R.drawable.user_image_placeholder).into(this.imageViewUserProfilePic);
    				} else{
							imageViewUserProfilePic.setImageResource(R.drawable.user_image_placeholder);
						}

                    tvMessageTime.setText(converDate(convertDateToLocalDate(item.chatdate)));
                    tvUserName.setText(item.proccesedUserName);

                    // Both the text and the attachment views get their visibility set in each
                    // branch because a recycled row may have shown the other one.
                    if(item.isImageChat) {
                       	tvChatMessage.setVisibility(View.GONE);
                       	imgChatImageAttachemnt.setVisibility(View.VISIBLE);
                       	// Crop, corner radius, and border are reapplied on every bind, so they do
                       	// not depend on what the recycled view held before.
                       	imgChatImageAttachemnt.setScaleType(ImageView.ScaleType.CENTER_CROP);
                       	imgChatImageAttachemnt.setCornerRadius(10f);
                       	imgChatImageAttachemnt.setBorderWidth(0f);
                       	imgChatImageAttachemnt.setBorderColor(Color.TRANSPARENT);

                    	Picasso.with(mActivity).load(item.imageurl).placeholder(R.drawable.img_post_placeholder).into(imgChatImageAttachemnt);
                    } else {

                       	imgChatImageAttachemnt.setVisibility(View.GONE);
                       tvChatMessage.setVisibility(View.VISIBLE);
                    tvChatMessage.setText(item.proccedChatMessage);

                    }
        		} else {
        			//Own user comment
            		Picasso.with(mActivity).cancelRequest(imageViewUserProfilePicOwn);
            		if(item.isPostAnonymous) {
            			imageViewUserProfilePicOwn.setImageResource(item.anonymousImageFromDrawable);
            		} else if(item.profilepic!=null && item.profilepic.length()==0) {
            			imageViewUserProfilePicOwn.setImageResource(R.drawable.user_image_placeholder);
    				}else {
		  				Picasso.with(mActivity).load(item.profilepic).transform(
		  						new CircleTransform()).placeholder(
		  								R.drawable.user_image_placeholder).into(imageViewUserProfilePicOwn);
    				}


            		tvVoteCountOwn.setText(item.votecount+"");
            		tvVoteCountOwn.setTextColor(item.proccesedVoteCountColor);
            		tvUserNameOwn.setText(item.proccesedUserName);
            		tvMessageTimeOwn.setText(converDate(convertDateToLocalDate(item.chatdate)));
                    if(item.isImageChat) {
                       	tvChatMessageOwn.setVisibility(View.GONE);
                       	imgChatImageAttachemntOwn.setVisibility(View.VISIBLE);
                       	imgChatImageAttachemntOwn.setScaleType(ImageView.ScaleType.CENTER_CROP);
                       	imgChatImageAttachemntOwn.setCornerRadius(10f);
                       	imgChatImageAttachemntOwn.setBorderWidth(0f);
                       	imgChatImageAttachemntOwn.setBorderColor(Color.TRANSPARENT);

                    	Picasso.with(mActivity).load(item.imageurl).placeholder(R.drawable.img_post_placeholder).into(imgChatImageAttachemntOwn);
                    } else {
                    	tvChatMessageOwn.setVisibility(View.VISIBLE);
                		tvChatMessageOwn.setText(item.proccedChatMessage);
                    	imgChatImageAttachemntOwn.setVisibility(View.GONE);
                    	}

        		}

        		}
		// The same view, now configured for this row, is returned so the list can reuse it later.
		return convertView;
	}


	@Override
	public void onClickableviewClicked(View viewClicked, int clickPosition) {
		// The clicked row's userid as a string, passed to profile screens under KEY_USER_ID.
		String userId = ""+chatroomHistoryList.get(clickPosition).userid;

		switch (viewClicked.getId()) {
		case R.id.img_user_image:
			// Compares the parent author at row 0, not the clicked row, with the logged-in id;
			// img_user_image appears only in the parent layouts, so in practice both refer to the
			// parent.
			if(chatroomHistoryList.get(0).userid.equals(strLogedInuserId)) {
				//Owner own profile click
				Intent ownProfileIntentnew = new Intent(mActivity, Screen1OwnProfileActivity.class);
				Utilities.startNewActivity(mActivity, ownProfileIntentnew);

			} else {
      			// Only userstatus 1 opens a profile; any other value shows the deleted-account
      			// alert.
      			if(chatroomHistoryList.get(clickPosition).userstatus == 1) {


                      // Usertype "R", in any letter case, opens the registered profile; any other
                      // type opens the anonymous profile screen with the anonymous name added.
                      if(chatroomHistoryList.get(clickPosition).usertype.equalsIgnoreCase("R")) {

                    			//registered user profile
                              Intent profileIntentnew = new Intent(mActivity, Screen3OtherUserProfileActivity.class);
                              profileIntentnew.putExtra(KeyConstants.KEY_USER_ID, userId);
                              Utilities.startNewActivity(mActivity, profileIntentnew);

                      } else {
                              Intent profileIntentnew = new Intent(mActivity, Screen4OthersAnonymousProfileActivity.class);
                              profileIntentnew.putExtra(KeyConstants.KEY_USER_ID, userId);
                              profileIntentnew.putExtra(KeyConstants.KEY_ANONYMOUS_USER_NAME, chatroomHistoryList.get(clickPosition).useranonymousname);
                              Utilities.startNewActivity(mActivity, profileIntentnew);
                      }
      			} else {

    				Utilities.showAlertDialogWithTitle(mActivity, "Oops!", "Looks like this user has deleted their account. Sorry");
    			}
      		}
			break;

       case R.id.img_user_image_img:
			// Guards against a position beyond the list before reading the row.
			if(chatroomHistoryList!=null && chatroomHistoryList.size() > clickPosition) {
				// This case decides own versus other by isUserOwnPost and does not check
				// userstatus, unlike the img_user_image case.
				if(!chatroomHistoryList.get(clickPosition).isUserOwnPost) {
					//Other's profile click

	          		if(chatroomHistoryList.get(clickPosition).usertype.equalsIgnoreCase("R")) {

	                  		//registered user profile
	                          Intent profileIntent = new Intent(mActivity, Screen3OtherUserProfileActivity.class);
	                          profileIntent.putExtra(KeyConstants.KEY_USER_ID, userId);
	                          Utilities.startNewActivity(mActivity, profileIntent);

	                      } else {
	                  		Intent profileIntent = new Intent(mActivity, Screen4OthersAnonymousProfileActivity.class);
	                          profileIntent.putExtra(KeyConstants.KEY_USER_ID, userId);
	                          profileIntent.putExtra(KeyConstants.KEY_ANONYMOUS_USER_NAME, chatroomHistoryList.get(clickPosition).useranonymousname);
	          				  Utilities.startNewActivity(mActivity, profileIntent);
	                      }

	          		}else {
	                  Intent ownProfileIntent = new Intent(mActivity, Screen1OwnProfileActivity.class);
	                  Utilities.startNewActivity(mActivity, ownProfileIntent);
	              }
			}
		break;
		case R.id.img_user_profile_image:
    			// If the user's status is not 1, the tap does nothing here, with no alert, unlike
    			// the img_user_image case.
    			if(chatroomHistoryList!=null && chatroomHistoryList.size() > clickPosition && chatroomHistoryList.get(clickPosition).userstatus == 1) {


                    if(chatroomHistoryList.get(clickPosition).usertype.equalsIgnoreCase("R")) {


                        	//registered user profile
                                Intent profileIntent = new Intent(mActivity, Screen3OtherUserProfileActivity.class);
                                profileIntent.putExtra(KeyConstants.KEY_USER_ID, userId);
                                Utilities.startNewActivity(mActivity, profileIntent);

                    } else {
                            Intent profileIntent = new Intent(mActivity, Screen4OthersAnonymousProfileActivity.class);
                            profileIntent.putExtra(KeyConstants.KEY_USER_ID, userId);
                            profileIntent.putExtra(KeyConstants.KEY_ANONYMOUS_USER_NAME, chatroomHistoryList.get(clickPosition).useranonymousname);
            				Utilities.startNewActivity(mActivity, profileIntent);
                    }

    			}

		break;
       // The own-comment avatar always opens the logged-in user's profile without checking the
       // row.
       case R.id.img_user_profile_image_own:
           Intent ownProfileIntent = new Intent(mActivity, Screen1OwnProfileActivity.class);
           Utilities.startNewActivity(mActivity, ownProfileIntent);

      break;

      //Upvote
     case R.id.img_upvote:
	case R.id.img_upvote_img:
	case R.id.img_btn_up_vote_other:
	case R.id.img_btn_up_vote_own:

			// mActivity must be a Screen3ChatRoomReplyActivity or the cast below throws; the vote
			// is sent only when the row's votestatus is 0, with 0 as the first argument for
			// up-votes and 1 for down-votes.
			ChatReplayHistory historyObject = chatroomHistoryList.get(clickPosition);
			if(historyObject!=null) {
				if(historyObject.votestatus == 0) {
                    ((Screen3ChatRoomReplyActivity)mActivity).voteClicked(0,clickPosition);
				} else {
					Logger.logger(TAG, "votestatus="+ historyObject.votestatus);
				}
			}

    break;
    //Downvote
	case R.id.img_btn_down_vote_other:
	case R.id.img_btn_down_vote_own:
   case R.id.img_downvote:
	case R.id.img_downvote_img:
		// Mirrors the up-vote case: any non-zero votestatus only logs.
		ChatReplayHistory historyObjec = chatroomHistoryList.get(clickPosition);
		if(historyObjec!=null) {
			if(historyObjec.votestatus == 0) {
                ((Screen3ChatRoomReplyActivity)mActivity).voteClicked(1,clickPosition);
			} else {
				Logger.logger(TAG, "votestatus="+ historyObjec.votestatus);
			}
		}

   break;

    case R.id.img_share:
	case R.id.img_share_img:
		// Always passes position 0 to the option dialog; the third argument is true only when the
		// parent author is the logged-in user.
		if(chatroomHistoryList.get(0).userid.equals(strLogedInuserId)) {
            ((Screen3ChatRoomReplyActivity)mActivity).showOptionDialogDialog(mActivity, 0, true, false);
		} else {
            ((Screen3ChatRoomReplyActivity)mActivity).showOptionDialogDialog(mActivity, 0, false, false);
		}

	break;
	case R.id.img_chatimage:

		//Parent row chat image attachement click
		Intent showAttachedImageIntent = new Intent(mActivity, Screen6ShowAttachedImageActivity.class);
		// Uses the clicked row's image URL and starts the screen with startActivity directly
		// instead of Utilities.startNewActivity.
		showAttachedImageIntent.putExtra(KeyConstants.KEY_ATTACHED_IMAGE_URL,chatroomHistoryList.get(clickPosition).imageurl);
		mActivity.startActivity(showAttachedImageIntent);
	break;




	default:
		break;
		}
	  }






	/**
	 * Converts a date string into the elapsed time text shown on a row
	 * @param input
	 */
	@SuppressLint("SimpleDateFormat")
	private String converDate(String input) {
		    SimpleDateFormat dateFormat;
		    // Both dates start as the current time; if parsing fails, convertedDate stays at that
		    // time, so the difference is about zero and the label becomes "1s".
		    Date convertedDate = new Date();
		    Date date = new Date();
		    // Parses in the device default time zone, which matches the local-time string produced
		    // by convertDateToLocalDate.
		    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    try {
			      convertedDate = dateFormat.parse(input);
			      } catch (Exception e) {
			        e.printStackTrace();
			      }
		    Calendar c1 = Calendar.getInstance();
		    c1.setTime(convertedDate);

		    Calendar c2 = Calendar.getInstance();
		    c2.setTime(date);

		    long ms1 = c1.getTimeInMillis();
		    long ms2 = c2.getTimeInMillis();
		    long diff = ms2 - ms1;
		    // Integer division truncates, so 47 hours gives 1 day.
		    long diffInDays = diff / (24 * 60 * 60 * 1000);

		    // Each unit is also truncated, so 90 minutes gives 1 hour and 5400 seconds.
		    long diffIhours 	= TimeUnit.MILLISECONDS.toHours(diff);
		    long diffImin 		= TimeUnit.MILLISECONDS.toMinutes(diff);
		    long diffISec 		= TimeUnit.MILLISECONDS.toSeconds(diff);

		    String ageText ="";
		    // The largest non-zero unit wins. For example, a 90-minute difference has 0 days and 1
		    // hour, so it gives "1h". A future timestamp makes every unit negative and non-zero,
		    // so it ends in the last branch as "1s".
		    if(diffInDays > 0) {
				// Ages of 1 to 6 days show in days. From 7 days on, whole weeks show, so 7 days
				// gives "1w" and 13 days gives "1w".
				if (diffInDays >= 1 && diffInDays <= 6) {
					ageText =  diffInDays + "d";
				} else {
					// Weeks are the largest unit: 20 days gives "2w", and 365 days gives "52w".
					ageText =  diffInDays / 7 + "w";
				}
			} else if(diffIhours > 0) {
				if(diffIhours > 1) {
					ageText =  diffIhours + "h";
				} else {
					ageText =  diffIhours + "h";
				}
		    } else if(diffImin > 0) {
				if(diffImin > 1) {
					ageText =  diffImin + "m";
				} else {
					ageText =  diffImin + "m";
				}
		    } else if(diffISec == 0) {
		    	ageText =  "1s";
		    } else {
		    	if(diffISec > 1) {
		    		ageText =  diffISec + "s";
    			} else {
    				ageText =  "1s";
    			}
			}
		    return ageText;
		    }



	/**
	 * Convert UTC time to timezone
	 *
	 * @param input
	 */
	private String convertDateToLocalDate(String input) {
        // This preset value is returned unchanged if the input cannot be parsed.
        String result =  "12";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The input is read as UTC, then the same formatter is switched to the device time zone
        // and formats the instant back with the same pattern, so 10:00:00 UTC becomes 15:30:00 on
        // a device at UTC+5:30.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            Date date =  simpleDateFormat.parse(input);
            TimeZone destTz = TimeZone.getDefault();
            simpleDateFormat.setTimeZone(destTz);
            result = simpleDateFormat.format(date);
            
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }





    /**
     * Adds new post at index 1 of Feed list
     *
     * @param chatroomHistory
     */
    public void addChatToList(ChatReplayHistory chatroomHistory) {
    	//Add new post after parent chat in the list
    	chatroomHistoryList.add(1,chatroomHistory);
    	//Increase the count of reply count in parent post
    	chatroomHistoryList.get(0).replycount = chatroomHistoryList.get(0).replycount+1;
        // One notify call follows both changes, so the new row and the parent's updated reply
        // count redraw together; index 1 puts the newest reply directly under the parent.
        notifyDataSetChanged();
    }

     /**
     * Returns the number of items in the list.
     */
    public int getSize() {
        // Counts the parent row too, so the number of replies is one less.
        return chatroomHistoryList.size();
    }

    /**
     * Returns the number of items in the feed list
     */
    public int getFeedListSize() {
        // Returns the same value as getSize.
        return chatroomHistoryList.size();
    }

    /**
     * Add more data to history
     * @param chatroomHistory
     */
    public void addMoreDataToHistory(ArrayList<ChatReplayHistory> chatroomHistory){
    	// Appends to the end and, unlike addChatToList, does not call notifyDataSetChanged, so the
    	// list is not told about the new rows here.
    	chatroomHistoryList.addAll(chatroomHistory);
    }


	@Override
	public boolean onLongClick(View v) {
		boolean handled = false;
		// Any tag that is not a String is read as an Integer row number; views tagged with a
		// String are left unhandled and return false.
		if(!(v.getTag() instanceof String) ){
			int rownum = (Integer)v.getTag();
			Logger.logger(TAG, "*****onLongClick***********" + v.getTag());
				switch (v.getId()) {
				case R.id.lin_lay_other_comment:
					((Screen3ChatRoomReplyActivity)mActivity).checkClickType(1, rownum);
					break;
				}
				// Reported as handled for every non-String tag, even when the switch matched no
				// case.
				handled = true;
			}
		return handled;
	}


	/**
	 * Updates the list according to latest logged in user like on the chat
	 * @param voteCommandResponce
	 * @return index of the updated chat
	 */

 	public int updateDataAfterVote(VoteResponce voteCommandResponce) {
		// The stored user id must parse as an int, or this throws before any row is checked.
		int userId = Integer.parseInt(strLogedInuserId);
		// If no row matches, 0 is returned, which is also the parent row's index.
		int likedIndex = 0;
		for (int i = 0; i < chatroomHistoryList.size(); i++) {
			ChatReplayHistory item = chatroomHistoryList.get(i);
			// chatid is matched case-insensitively, and the loop stops at the first match.
			if(voteCommandResponce.chatid.equalsIgnoreCase(item.chatid)) {
                //mParticle analytics.
                Map<String,String> eventInfo = new HashMap<String, String>();
                // An analytics event is logged only when a matching row is found.
                eventInfo.put("Screen Name", "Send Chat");
                Utilities.logMPEventWithInfo("Send Chat",
                        "Like Comment", eventInfo, MParticle.EventType.UserPreference);

				chatroomHistoryList.get(i).chatid = voteCommandResponce.chatid;
				chatroomHistoryList.get(i).chatroomid = voteCommandResponce.chatroomid;
				chatroomHistoryList.get(i).votecount = voteCommandResponce.votecount;
			// The vote count is always taken from the response, but votestatus changes only when
			// the vote came from the logged-in user, so another user's vote does not change this
			// user's vote colors or the vote gate in onClickableviewClicked.
			if(userId == voteCommandResponce.userid) {
				chatroomHistoryList.get(i).votestatus = voteCommandResponce.votestatus;
              }
				chatroomHistoryList.get(i).timezone = voteCommandResponce.timezone;

				likedIndex = i;
				// Redraws before breaking, so at most one row is updated and redrawn per response.
				notifyDataSetChanged();
				break;
			}
		}
		return likedIndex;
	}
}
