/*
 * Describes the app's HTTP API as Retrofit 1 service interfaces: Retrofit builds an implementation
 * of each interface at runtime, and each method call sends one request to the PHP path in its
 * annotation and returns at once. Every request except the FAQ fetch is a form-encoded POST whose
 * @Field strings are the exact keys the server reads. The reply body is converted into the type
 * named in the Callback, whose success or failure method then runs. The interfaces share no state
 * and need no call order; several methods share one endpoint and differ only in the fields they
 * send, and many unrelated actions reuse LinkUserProfileResponce as their reply type.
 */
package com.melvafen.pack0.network;

import com.melvafen.pack0.modelclasses.BlockUserResponse;
import com.melvafen.pack0.modelclasses.BlockedUserResponce;
import com.melvafen.pack0.modelclasses.ChatReplyHistoryResponse;
import com.melvafen.pack0.modelclasses.ChatRoomHistoryResponce;
import com.melvafen.pack0.modelclasses.ChatRoomListResponce;
import com.melvafen.pack0.modelclasses.ChatRoomSettings;
import com.melvafen.pack0.modelclasses.CreateDmResponce;
import com.melvafen.pack0.modelclasses.DmHistoryResponce;
import com.melvafen.pack0.modelclasses.DmListResponce;
import com.melvafen.pack0.modelclasses.DmStatusResponce;
import com.melvafen.pack0.modelclasses.EditAnonymousProfileResponce;
import com.melvafen.pack0.modelclasses.EditRealProfileResponce;
import com.melvafen.pack0.modelclasses.EmailValidResponce;
import com.melvafen.pack0.modelclasses.FAQResponce;
import com.melvafen.pack0.modelclasses.FlagPostResponce;
import com.melvafen.pack0.modelclasses.ForGotPasswordResponce;
import com.melvafen.pack0.modelclasses.GetParentObjectResponce;
import com.melvafen.pack0.modelclasses.LatestCommentResponce;
import com.melvafen.pack0.modelclasses.LeaderboardResponce;
import com.melvafen.pack0.modelclasses.LeaveChatroomResponce;
import com.melvafen.pack0.modelclasses.LeftChatRoomResponce;
import com.melvafen.pack0.modelclasses.LinkUserProfileResponce;
import com.melvafen.pack0.modelclasses.LoginResponce;
import com.melvafen.pack0.modelclasses.NearByFriendsResponce;
import com.melvafen.pack0.modelclasses.NotificationDetailsResponce;
import com.melvafen.pack0.modelclasses.PopulerCommentResponce;
import com.melvafen.pack0.modelclasses.ProfileInfoResponce;
import com.melvafen.pack0.modelclasses.SearchUnivercityListResponce;
import com.melvafen.pack0.modelclasses.SignUpResponce;
import com.melvafen.pack0.modelclasses.TaggedUserListResponce;
import com.melvafen.pack0.modelclasses.UnivercityListResponce;
import com.melvafen.pack0.modelclasses.UnivercityStatusRespnce;
import com.melvafen.pack0.modelclasses.UpdatedVoteCountResponce;
import com.melvafen.pack0.modelclasses.UserNewsResponce;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;

/**
 * Has no fields or methods of its own; it only groups the nested interfaces, so each one is named
 * as WebserviceBuilder plus its own name.
 */
public class WebserviceBuilder {


    public interface LoginUser {

        @FormUrlEncoded
        @POST("/initialsetup/login.php")
        void loginuser(@Field("user_name") String user_name, @Field("password") String password, @Field("device_type") String device_type, @Field("app_version") String app_version,
                               @Field("device_token") String deviceToken, @Field("device_id") String deviceId,Callback<LoginResponce> callback);
    }

    public interface LogOutInterface {

        /**
         * Sends device_token along with user_id, so a logout concerns the device that registered
         * that token.
         */
        @FormUrlEncoded
        @POST("/initialsetup/logout.php")
        void logoutUser(@Field("user_id") String user_id, @Field("device_token") String device_token ,Callback<LinkUserProfileResponce> callback);
    }

    /**
     * Holds signup plus two availability checks; the two checks post to the same endpoint, where
     * emailAvailable sends email_id, flag and university_id, while userNameAvailable sends
     * user_name and flag only, and both parse into EmailValidResponce.
     */
    public interface SignUpUser {

        /**
         * With this api use can sign up to app
         * @param email_id  User email id
         * @param university_id User select his/her university from univercit list.
         * @param user_name User user_name
         * @param first_name First name of user.
         * @param password User password
         * @param device_type Android or ios, mainly android in our case.
         * @param app_version Curretnt app versiongoes here
         * @param device_token Device token for push notifcation
         * @param device_id Device id goes here
         * @param callback Call back for retrofit request.
         */

        @FormUrlEncoded
        @POST("/initialsetup/user_signup.php")
        void signUpUser(@Field("email_id") String email_id, @Field("university_id") String university_id, @Field("user_name") String user_name, @Field("first_name") String first_name,
                        @Field("password") String password, @Field("device_type") String device_type, @Field("app_version") String app_version, @Field("device_token") String device_token,
                        @Field("device_id") String device_id,Callback<SignUpResponce> callback);



        /**
         * This api checks weather the email Id provided or user_name is available or not.
         * @param email_id User email id
         * @param callback Callback for retrofit request.
         */
        @FormUrlEncoded
        @POST("/initialsetup/email_username_verification.php")
        void emailAvailable(@Field("email_id") String email_id, @Field("flag") String flag, @Field("university_id") String university_id,Callback<EmailValidResponce> callback);



        /**
         * This api checks weather the email Id provided or user_name is available or not.
         * @param user_name User user_name
         * @param callback Callback for retrofit request.
         */
        @FormUrlEncoded
        @POST("/initialsetup/email_username_verification.php")
        void userNameAvailable(@Field("user_name") String user_name, @Field("flag") String flag,Callback<EmailValidResponce> callback);

    }


    public interface ForgotPassword {

        /**
         * The only input is email_id; the result comes back as a ForGotPasswordResponce.
         */
        @FormUrlEncoded
        @POST("/initialsetup/forgot_pwd.php")
        void forgotPassword(@Field("email_id") String email_id, Callback<ForGotPasswordResponce> callback);

    }

    public interface  GetUnivercityList{

        /**
         * Sends only device_type and app_version, no user or search text, so the list returned
         * cannot depend on who asks.
         */
        @FormUrlEncoded
        @POST("/university/universities_list.php")
        void getUnivercityList(@Field("device_type") String device_type,  @Field("app_version") String app_version, Callback<UnivercityListResponce> callback);


        /**
         * Uses a different endpoint and a different response type from the full list, so list and
         * search results are parsed by separate model classes.
         */
        @FormUrlEncoded
        @POST("/university/universities_search_api.php")
        void getUnivercitySearch(@Field("university_name") String university_name,Callback<SearchUnivercityListResponce> callback);
    }

    public interface UnivercityStatus{

        /**
         * Every argument is a String, so the compiler cannot catch swapped user_id and
         * university_id arguments; callers must keep this order.
         */
        @FormUrlEncoded
        @POST("/university/registration_count.php")
        void getUnivercityStatus(@Field("user_id") String user_id,@Field("university_id") String university_id, @Field("device_type") String device_type,  @Field("app_version") String app_version, Callback<UnivercityStatusRespnce> callback);

        /**
         * Although grouped with the university status call, this posts to an initialsetup path;
         * the value of unlock_push_notification is whatever string the caller passes.
         */
        @FormUrlEncoded
        @POST("/initialsetup/user_unlock_notifcation.php")
        void updatePushNotificationStatus(@Field("user_id") String user_id, @Field("unlock_push_notification") String unlock_push_notification, Callback<LinkUserProfileResponce> callback);
    }

    public interface LeaderBoard{

        /**
         * Shares its method name with UnivercityStatus.getUnivercityStatus but lives in another
         * interface, hits a different path, sends one field named param and parses into
         * LeaderboardResponce.
         */
        @FormUrlEncoded
        @POST("/university/univesity_with_most_reg.php")
        void getUnivercityStatus(@Field("param") String param ,Callback<LeaderboardResponce> callback);
    }

    public interface ChatroomListApi{

        /**
         * Coordinates go out as the strings the caller builds, sent under the keys lat and lng
         * rather than the parameter names user_lat and user_lng.
         */
        @FormUrlEncoded
        @POST("/mychats/mychats.php")
        void getChatRoomListApi(@Field("lat") String user_lat, @Field("lng") String user_lng,
                                     @Field("user_id") String user_id, @Field("device_type")String device_type,
                                     @Field("app_version") String app_version,
                                     Callback<ChatRoomListResponce> callback);

        /**
         * Takes the same fields in the same order as getChatRoomListApi and parses into the same
         * ChatRoomListResponce; only the path differs.
         */
        @FormUrlEncoded
        @POST("/allchats/allchats.php")
        void getAllChatroomChatRoomListApi(@Field("lat") String user_lat, @Field("lng") String user_lng,
                                     @Field("user_id") String user_id, @Field("device_type")String device_type,
                                     @Field("app_version") String app_version,
                                     Callback<ChatRoomListResponce> callback);
    }

    public interface ChatroomHistoryApi{


        /**
         * Same endpoint as getChatroomHistoryLoadMore; this variant declares no chat_id field.
         */
        @FormUrlEncoded
        @POST("/chatroom/chatroom_history.php")
        void getChatroomHistory(@Field("chatroom_id") String chatRoomId, @Field("user_id")String userId,
                                Callback<ChatRoomHistoryResponce> callback);

        /**
         * Differs from getChatroomHistory only by the extra chat_id field, and both parse into
         * ChatRoomHistoryResponce.
         */
        @FormUrlEncoded
        @POST("/chatroom/chatroom_history.php")
        void getChatroomHistoryLoadMore(@Field("chatroom_id") String chatRoomId, @Field("user_id")String userId,
                                        @Field("chat_id")String chatId,
                                Callback<ChatRoomHistoryResponce> callback);


        /**
         * Argument order here is user, chat room, chat, which differs from getParentChat, so take
         * care when moving calls between them.
         */
        @FormUrlEncoded
        @POST("/chatroom/flag_chat.php")
        void flagPost(@Field("user_id") String userId,@Field("chatroom_id")String chatRoomId,@Field("chat_id")String chatId, Callback<FlagPostResponce> callback);

        /**
         * Posts to an initialsetup path and sends the same three fields as
         * BlockedUserInterface.unblockUser, with the same BlockUserResponse reply type.
         */
        @FormUrlEncoded
        @POST("/initialsetup/block_user.php")
        void bloclUser(@Field("user_id") String userId, @Field("blocked_user_id")String blockedUserId,@Field("blocked_user_type")String blockedUserType, Callback<BlockUserResponse> callback);


        /**
         * Uses its own latest-history endpoint yet reuses ChatRoomHistoryResponce, so changes to
         * that model affect both full and latest history parsing.
         */
        @FormUrlEncoded
        @POST("/chatroom/latest_chatroom_history.php")
        void getLatestPost(@Field("user_id") String userId,@Field("chatroom_id")String chatRoomId,@Field("chat_id")String chatId, Callback<ChatRoomHistoryResponce> callback);


        /**
         * Sends only the chat room and user; the reply is parsed as a TaggedUserListResponce.
         */
        @FormUrlEncoded
        @POST("/chatroom/tagged_user_list.php")
        void getTagUserList(@Field("chatroom_id") String chatRoomId, @Field("user_id")String userId, Callback<TaggedUserListResponce> callback);

        /**
         * Posts to the reply folder rather than chatroom, with arguments ordered chat room, chat,
         * user.
         */
        @FormUrlEncoded
        @POST("/reply/parent_chat_details.php")
        void getParentChat(@Field("chatroom_id") String chatRoomId, @Field("chat_id")String chatId, @Field("user_id") String userId, Callback<GetParentObjectResponce> callback);

        /**
         * chat_ids is one form field holding one string, so several ids must be combined into that
         * single value before the call.
         */
        @FormUrlEncoded
        @POST("/chatroom/get_vote_count.php")
        void getUpdatedVoteCount(@Field("chat_ids") String chatIds, @Field("chatroom_id")String chatRoomId, Callback<UpdatedVoteCountResponce> callback);

        /**
         * Distinct from ChatroomSettings.leaveChatRoom: a different path and a different response
         * type for the same two fields.
         */
        @FormUrlEncoded
        @POST("/chatroom/left_chatroom.php")
        void leftChatRoom(@Field("user_id") String userId, @Field("chatroom_id")String chatRoomId, Callback<LeftChatRoomResponce> callback);
    }

    public interface ChatroomSettings{


        /**
         * The settings come back parsed straight into ChatRoomSettings, which is not named as a
         * response class like the others.
         */
        @FormUrlEncoded
        @POST("/chatroom/chatroom_setting_details.php")
        void chatRoomSettingsDetails(@Field("user_id") String userId, @Field("chatroom_id")String chatRoomId,  Callback<ChatRoomSettings> callback);

        /**
         * Shares update_chatroom_setting.php with updateChatroomSetting and differs only by adding
         * timevalue.
         */
        @FormUrlEncoded
        @POST("/chatroom/update_chatroom_setting.php")
        void updateAfterIntervalSetting(@Field("user_id") String userId, @Field("chatroom_id")String chatRoomId, @Field("type") String type, @Field("timevalue")String timevalue, Callback<LinkUserProfileResponce> callback);

        /**
         * Sends user, chat room and type without timevalue.
         */
        @FormUrlEncoded
        @POST("/chatroom/update_chatroom_setting.php")
        void updateChatroomSetting(@Field("user_id") String userId, @Field("chatroom_id")String chatRoomId, @Field("type") String type, Callback<LinkUserProfileResponce> callback);

        /**
         * Uses leave_chatroom.php and LeaveChatroomResponce, unlike leftChatRoom in
         * ChatroomHistoryApi.
         */
        @FormUrlEncoded
        @POST("/chatroom/leave_chatroom.php")
        void leaveChatRoom(@Field("user_id") String userId, @Field("chatroom_id")String chatRoomId, Callback<LeaveChatroomResponce> callback);

    }

    public interface EditRealUserProfile{
        /**
         * First name, anonymous name and bio all go out in one request, so every call sends all
         * three fields.
         */
        @FormUrlEncoded
        @POST("/initialsetup/user_profile_edit.php")
        void editRealUserProfile(@Field("user_id") String userId, @Field("first_name")String firstName, @Field("anonymous_name") String anonymousName, @Field("bio") String bio, Callback<EditRealProfileResponce> callback);
    }

    public interface ProfileInfo{
        /**
         * The only input is user_id; the profile comes back as a ProfileInfoResponce.
         */
        @FormUrlEncoded
        @POST("/initialsetup/user_profile.php")
        void getUserProfileInfo(@Field("user_id") String userId, Callback<ProfileInfoResponce> callback);
    }

    public interface EditAnonymousProfile{
        /**
         * Shares the method name getUserProfileInfo with ProfileInfo but posts to
         * anonymous_name_edit.php, sends only user_id and parses into
         * EditAnonymousProfileResponce.
         */
        @FormUrlEncoded
        @POST("/initialsetup/anonymous_name_edit.php")
        void getUserProfileInfo(@Field("user_id") String userId, Callback<EditAnonymousProfileResponce> callback);
    }

    public interface BlockedUserInterface{
        /**
         * Mirrors bloclUser in ChatroomHistoryApi: same three keys in the same order and the same
         * BlockUserResponse type, on the unblock path.
         */
        @FormUrlEncoded
        @POST("/initialsetup/unblock_user.php")
        void unblockUser(@Field("user_id") String userId, @Field("blocked_user_id")String blockedUserId,@Field("blocked_user_type")String blockedUserType, Callback<BlockUserResponse> callback);

        /**
         * Needs only user_id; the list comes back parsed into BlockedUserResponce.
         */
        @FormUrlEncoded
        @POST("/initialsetup/blocked_users_list.php")
        void getBlockedUser(@Field("user_id") String userId, Callback<BlockedUserResponce> callback);
    }

    public interface ChatroomReplyHistoryApi{


        /**
         * Argument order is chat room, parent chat, user, chat.
         */
        @FormUrlEncoded
        @POST("/reply/chatreply_history.php")
        void getReplyChatHistory(@Field("chatroom_id") String chatRoomId, @Field("parent_chat_id")String parentChatId,@Field("user_id") String userId,@Field("chat_id")String chatId,
                                Callback<ChatReplyHistoryResponse> callback);


        /**
         * Argument order is user, chat room, parent chat, chat, unlike getReplyChatHistory, though
         * both parse into ChatReplyHistoryResponse.
         */
        @FormUrlEncoded
        @POST("/reply/latest_chatreply_history.php")
        void getLatestReplyChatHistory(@Field("user_id") String userId, @Field("chatroom_id")String chatRoomId, @Field("parent_chat_id")String parentChatId,@Field("chat_id")String latestChatId,
                                       Callback<ChatReplyHistoryResponse> callback);

        /**
         * Reuses LeftChatRoomResponce, the same reply type as leftChatRoom, for leaving a reply
         * thread.
         */
        @FormUrlEncoded
        @POST("/reply/left_chatreply.php")
        void getLeftReply(@Field("user_id") String userId, @Field("chatroom_id")String chatRoomId, @Field("parent_chat_id")String parentChatId,
                                       Callback<LeftChatRoomResponce> callback);

    }

    public interface DMInterface{


        /**
         * Sends only user_id and parses the list into DmListResponce.
         */
        @FormUrlEncoded
        @POST("/dm/dm_list.php")
        void getDmList(@Field("user_id") String userId,Callback<DmListResponce> callback);

        /**
         * Same endpoint as loadMoreDmhistory; this variant declares no chat_id field.
         */
        @FormUrlEncoded
        @POST("/dm/dm_history.php")
        void getDmhistory(@Field("user_id") String userId,@Field("dm_id") String Dmid,Callback<DmHistoryResponce> callback);

        /**
         * Adds chat_id to the fields of getDmhistory; both parse into DmHistoryResponce.
         */
        @FormUrlEncoded
        @POST("/dm/dm_history.php")
        void loadMoreDmhistory(@Field("user_id") String userId,@Field("dm_id") String Dmid,@Field("chat_id")String chatId,Callback<DmHistoryResponce> callback);

        /**
         * Takes owner and user ids with a type for each; all five are Strings, so argument order
         * is not checked by the compiler.
         */
        @FormUrlEncoded
        @POST("/dm/create_dm.php")
        void createDm(@Field("chatroom_id") String chatRoomId,@Field("owner_id") String ownerId,@Field("user_id") String userId
                ,@Field("user_type") String userType,@Field("owner_type") String ownerType,Callback<CreateDmResponce> callback);

        /**
         * Sends user_id and dm_id and takes the shared LinkUserProfileResponce reply.
         */
        @FormUrlEncoded
        @POST("/dm/left_dm.php")
        void leftDm(@Field("user_id") String userId
                ,@Field("dm_id") String dmId,Callback<LinkUserProfileResponce> callback);

    }

    public interface DmStatus{


        /**
         * Sends the other user's id and type with the chat room id, and parses into
         * DmStatusResponce.
         */
        @FormUrlEncoded
        @POST("/dm/dm_popup.php")
        void getdmStatus(@Field("user_id") String userId, @Field("chat_user_id") String chatUserId,
                         @Field("chat_user_type")String chatUserType,@Field("chatroom_id")String chatRoomId,Callback<DmStatusResponce> callback);


    }

    public interface NearbyFriendsInterface{
        /**
         * Coordinates are sent as strings under lat and lng, as in the chat room list calls.
         */
        @FormUrlEncoded
        @POST("/chatroom/nearby_friends.php")
        void nearbyFriends(@Field("user_id") String userId, @Field("lat")String user_lat, @Field("lng") String user_lng, Callback<NearByFriendsResponce> callback);
    }

    public interface NotificationSettings{
        /**
         * Only user_id is sent; the current settings come back as NotificationDetailsResponce.
         */
        @FormUrlEncoded
        @POST("/setting/news_notifications_details.php")
        void getNotificationSettings(@Field("user_id") String userId,Callback<NotificationDetailsResponce> callback);

        /**
         * Both notification statuses go out in every call, so saving one means sending the current
         * value of the other too.
         */
        @FormUrlEncoded
        @POST("/setting/update_news_notifications.php")
        void saveNotificationStatus(@Field("user_id") String userId,@Field("vote_notification_status") String voteNotificationStatus,@Field("tag_notification_status") String tagNotificationStatus,Callback<LinkUserProfileResponce> callback);
    }

    public interface ConnectSocialNetwork{

        /**
         * All three connect methods post to one endpoint with user_id and link_type; only the
         * third key differs (fb_url here).
         */
        @FormUrlEncoded
        @POST("/initialsetup/user_fb_tw_links.php")
        void connectToFacebook(@Field("user_id") String userId,@Field("link_type") String linkType,@Field("fb_url") String fbUrl,  Callback<LinkUserProfileResponce> callback);

        /**
         * Sends the profile link under twitter_url.
         */
        @FormUrlEncoded
        @POST("/initialsetup/user_fb_tw_links.php")
        void connectTwitter(@Field("user_id") String userId,@Field("link_type") String linkType,@Field("twitter_url") String twitterUrl, Callback<LinkUserProfileResponce> callback);

        /**
         * Sends the profile link under instagram_url.
         */
        @FormUrlEncoded
        @POST("/initialsetup/user_fb_tw_links.php")
        void connectToInstagram(@Field("user_id") String userId,@Field("link_type") String linkType,@Field("instagram_url") String instagramUrl,  Callback<LinkUserProfileResponce> callback);


    }

    public interface UserNewsInterface{
        /**
         * start comes before lat and lng here but after them in getLatestComment; since all are
         * Strings, a swap would compile and send wrong values.
         */
        @FormUrlEncoded
        @POST("/setting/user_news.php")
        void getUserNews(@Field("user_id") String userId,@Field("start") String start,@Field("lat") String lat,@Field("lng") String lng, Callback<UserNewsResponce> callback);

        /**
         * Has no start field, unlike the other two news calls, and parses into
         * PopulerCommentResponce.
         */
        @FormUrlEncoded
        @POST("/setting/popular_posts_onvotes.php")
        void getPopulerComment(@Field("user_id") String userId, @Field("lat") String lat, @Field("lng") String lng, Callback<PopulerCommentResponce> callback);

        /**
         * Sends the same four keys as getUserNews but on another path, parsing into
         * LatestCommentResponce.
         */
        @FormUrlEncoded
        @POST("/setting/news_comments_log.php")
        void getLatestComment(@Field("user_id") String userId,@Field("lat") String lat,@Field("lng") String lng,@Field("start") String start, Callback<LatestCommentResponce> callback);

    }

    public interface FAQInterface{
        @GET("/setting/faqs.php")
        void getFAQ(Callback<FAQResponce> callback);

    }

    public interface DeleteMelvafenAccountInterface{
        /**
         * Sends only user_id and takes the shared LinkUserProfileResponce reply.
         */
        @FormUrlEncoded
        @POST("/initialsetup/delete_user.php")
        void deleteMelvafenAccount(@Field("user_id") String userId,Callback<LinkUserProfileResponce> callback);
    }

}
