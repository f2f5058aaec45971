/*
 * Abstract activity base that loads chatroom lists and the blocked-user list from the server
 * through Retrofit callbacks, writes them into the local databases, and hands results to
 * subclasses through two abstract hooks. getMyChatRoomsFromServer and getAllChatRoomsFromServer
 * both read the user id (preference 1) and the last coordinates (preferences 13 and 14) before
 * calling the same API interface. On success the my-chat path re-types each room by distance from
 * the user, and the all-chat path replaces the stored type-2 rooms. Both paths publish their lists
 * through MelvafenApplicationClass and count successful responses in webserviceHitCount.
 */
package com.melvafen.pack1.chatroom;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.melvafen.MelvafenApplicationClass;
import com.melvafen.pack0.database.BlockedUserDatabaseManager;
import com.melvafen.pack0.database.DatabaseManager;
import com.melvafen.pack0.location.Screen1MelvafenLocationFinderActivity;
import com.melvafen.pack0.modelclasses.BlockedUser;
import com.melvafen.pack0.modelclasses.BlockedUserResponce;
import com.melvafen.pack0.modelclasses.ChatRoomListResponce;
import com.melvafen.pack0.modelclasses.Chatroom;
import com.melvafen.pack0.network.ServiceClient;
import com.melvafen.pack0.network.WebserviceBuilder;
import com.melvafen.pack0.utilities.MyPrefManager;
import com.melvafen.pack0.utilities.Utilities;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class Screen1BaseChatRoomListActivityMain extends Screen1MelvafenLocationFinderActivity {

    /**
     * Its value 2 is also the chatroomType that getAllChatRoomsFromServer assigns and then
     * deletes, so the flag and the stored type line up.
     */
    public final int WEBSERVICE_MY_CHAT = 2;
    public final int WEBSERVICE_LOCAL_CHAT = 1;
    public boolean isMyChatAvailableInDatabase = false;

    /**
     * Function to show settings alert dialog
     */
    public void showSettingsAlert(String provider) {
        // The provider string goes into both the title and the message; for example, "GPS" gives
        // the title "GPS SETTINGS".
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Screen1BaseChatRoomListActivityMain.this);

        // Setting Dialog Title
        alertDialog.setTitle(provider + " SETTINGS");

        // Setting Dialog Message
        alertDialog.setMessage(provider + " is not enabled! Want to go to settings menu?");

        // On pressing Settings button
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system location-source settings screen on top of this activity, which
                // stays underneath.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });

        // on pressing cancel button
        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only dismisses the dialog and leaves the setting unchanged.
                        dialog.cancel();
                    }
                });

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Incremented in the success callback of both list requests, whatever the response status;
     * failures never change it.
     */
    public int webserviceHitCount = 0;
    // failures in a row of the blocked-user request, for Utilities.shouldRetry
    private int mBlockedUserFailures;

    /**
     * Called only when a list request gets a response whose status is not 1; webserviceType tells
     * which request it was.
     */
    public abstract void onWeHaveErorResponceFromServer(ChatRoomListResponce chatroomResponce, int webserviceType);

    /**
     * Called once per my-chat response, on success or failure, and after an all-chat success; an
     * all-chat transport failure never calls it.
     */
    public abstract void onWeHaveChatRoomsFromServer();

    public void getMyChatRoomsFromServer() {

        // preference 1 holds the user id
        final int userId = (Integer) MyPrefManager.getData(this, 1);
        //getting last lattitudes and longitudes of user's location (preferences 13 and 14)
        String strLattitude = (String) MyPrefManager.getData(this, 13);
        String strLongitude = (String) MyPrefManager.getData(this, 14);
        String strAppversion = Utilities.getAppVersion(this);

        WebserviceBuilder.ChatroomListApi chatroomList = ServiceClient.getInstance().getClient(this, WebserviceBuilder.ChatroomListApi.class);
        chatroomList.getChatRoomListApi(strLattitude, strLongitude, String.valueOf(userId), "2", strAppversion, new Callback<ChatRoomListResponce>() {
            @Override
            public void failure(RetrofitError error) {
                // On failure the alert is shown only when the error carries a message, but the
                // hook below still runs so the subclass hears that the request ended.
                if (error != null && error.getMessage() != null) {
                    Utilities.showAlertDialogWithTitle(Screen1BaseChatRoomListActivityMain.this, "Oops!", "MelvaFen had a hiccup. Try again in a couple seconds.");
                }
                onWeHaveChatRoomsFromServer();
            }

            @Override
            public void success(ChatRoomListResponce myChatRoomListResponce, Response response) {
                webserviceHitCount++;
                // Status 1 is the only value treated as success; every other value goes to the
                // error hook.
                int responceStatus = myChatRoomListResponce.Status.status;

                switch (responceStatus) {

                    case 1:

                        checkLatLongAndFilterResult(myChatRoomListResponce.ChatroomList);
                        break;

                    default:
                        onWeHaveErorResponceFromServer(myChatRoomListResponce, WEBSERVICE_MY_CHAT);
                        break;

                }
                // Sits after the switch, so the hook runs exactly once whichever branch was taken.
                onWeHaveChatRoomsFromServer();

            }
        });
    }

    public void checkLatLongAndFilterResult(ArrayList<Chatroom> tempArrayList) {
        // The stored coordinates go through String.valueOf and then parseDouble, so a stored value
        // that is not numeric throws NumberFormatException here.
        double currentLattitude = Double.parseDouble(String.valueOf(MyPrefManager.getData(getApplicationContext(), 13)));
        double currentLongittitude = Double.parseDouble(String.valueOf(MyPrefManager.getData(getApplicationContext(), 14)));
        // Each room is re-typed by distance before it is written: type 1 within five miles,
        // otherwise type 3. Both branches then process the row and update it the same way.
        for (Chatroom currentChatroom : tempArrayList) {

            //if within 5 miles then set its chatroom type to local chat, otherwise to my chat
            if (isWithinFiveMiles(currentLattitude, currentLongittitude, currentChatroom.chatroomLat, currentChatroom.chatroomLng)) {
                currentChatroom.chatroomType = 1;

                Chatroom tempProccessedObject = Utilities.processSingleRow(currentChatroom, this);
                DatabaseManager.getInstance().updateChatroom(tempProccessedObject);
            } else {
                currentChatroom.chatroomType = 3;
                Chatroom tempProccessedObject = Utilities.processSingleRow(currentChatroom, this);
                DatabaseManager.getInstance().updateChatroom(tempProccessedObject);
            }


        }
        //get chatroom responce from database
        ArrayList<Chatroom> myChatroomResponcxe = DatabaseManager.getInstance().getMyChatrooms();
        // A null result from the database leaves the list previously stored in the application
        // class unchanged.
        if (myChatroomResponcxe != null) {
            //store the myChatroomResponce in application class for communicating with tabs and activity
            MelvafenApplicationClass.setMyChatRoomListResponce(myChatroomResponcxe);
        }
        // each caller calls onWeHaveChatRoomsFromServer next
    }


    public boolean isWithinFiveMiles(double lattitide1, double longitude1, double lattitide2, double longitude2) {
        // Distances of exactly 5 miles count as within, because only values strictly above 5
        // return false.
        if (distance(lattitide1, longitude1, lattitide2, longitude2) > 5) {
            return false;
        }
        return true;
    }

    private double distance(double lat1, double lng1, double lat2, double lng2) {
        // The radius is in miles, so the haversine result below is in miles. For example, two
        // points one degree of latitude apart give dLat ≈ 0.017453, c ≈ 0.017453 and a distance of
        // about 69.1 miles.
        double earthRadius = 3958.75;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double sindLat = Math.sin(dLat / 2);
        double sindLng = Math.sin(dLng / 2);
        // a is the haversine of the central angle between the two points and lies between 0 and 1.
        double a = Math.pow(sindLat, 2) + Math.pow(sindLng, 2)
                * Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));
        // The atan2 form gives the central angle in radians and stays accurate for both very short
        // and near-antipodal distances.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double dist = earthRadius * c;
        return dist;
    }


    public void getAllChatRoomsFromServer() {
        // preference 1 holds the user id
        final int userId = (Integer) MyPrefManager.getData(this, 1);
        //getting last lattitudes and longitudes of user's location (preferences 13 and 14)
        String strLattitude = (String) MyPrefManager.getData(this, 13);
        String strLongitude = (String) MyPrefManager.getData(this, 14);
        String strAppversion = Utilities.getAppVersion(this);

        WebserviceBuilder.ChatroomListApi chatroomList = ServiceClient.getInstance().getClient(this, WebserviceBuilder.ChatroomListApi.class);
        chatroomList.getAllChatroomChatRoomListApi(strLattitude, strLongitude, String.valueOf(userId), "2",strAppversion, new Callback<ChatRoomListResponce>() {
            @Override
            public void failure(RetrofitError error) {
                // Unlike the my-chat request, a failure here only shows the alert and never calls
                // onWeHaveChatRoomsFromServer.
                Utilities.showAlertDialogWithTitle(Screen1BaseChatRoomListActivityMain.this, "Oops!", "MelvaFen had a hiccup. Try again in a couple seconds.");

            }

            @Override
            public void success(ChatRoomListResponce allChatRoomListResponce, Response response) {
                webserviceHitCount++;

                int responceStatus = allChatRoomListResponce.Status.status;
                // apply switch statement on responce(success or failure)
                ArrayList<Chatroom> allChatroomResponce = new ArrayList<Chatroom>();
                switch (responceStatus) {
                    case 1:
                        // delete all the present chatrooms of type 2, which are obsolete
                        DatabaseManager.getInstance().deleteChatroomWithType(WEBSERVICE_MY_CHAT);
                        //save the value in database
                        for (Chatroom iterable_element : allChatRoomListResponce.ChatroomList) {

                            // Every room from this response is stored as type 2, whatever its
                            // distance.
                            iterable_element.chatroomType = 2;
                            Chatroom tempChatroomObject = Utilities.processSingleRow(iterable_element, Screen1BaseChatRoomListActivityMain.this);
                            allChatroomResponce.add(tempChatroomObject);
                            DatabaseManager.getInstance().addChatroom(tempChatroomObject);

                        }

                        // Published even when the server list is empty, which replaces any earlier
                        // list with an empty one.
                        MelvafenApplicationClass.setAllChatRoomListResponce(allChatroomResponce);
                        onWeHaveChatRoomsFromServer();
                        break;
                    default:
                        // Stored type-2 rows survive an error status, because deletion happens
                        // only in case 1.
                        onWeHaveErorResponceFromServer(allChatRoomListResponce, WEBSERVICE_LOCAL_CHAT);
                        onWeHaveChatRoomsFromServer();

                        break;

                }


            }
        });
    }


    public void getBlockUserListFromServer() {

        // preference 1 holds the user id
        final int userId = (Integer) MyPrefManager.getData(this, 1);
        WebserviceBuilder.BlockedUserInterface blockedUserInterface = ServiceClient.getInstance().getClient(this, WebserviceBuilder.BlockedUserInterface.class);
        blockedUserInterface.getBlockedUser(String.valueOf(userId), new Callback<BlockedUserResponce>() {
            @Override
            public void success(BlockedUserResponce blockedUserResponce, Response response) {
                // A success resets the failure streak, so later failures are counted from zero
                // again.
                mBlockedUserFailures = 0;
                checkGetBlockedUserListResponceAndShoeAlert(blockedUserResponce);
            }

            @Override
            public void failure(RetrofitError error) {
                // The prefix increment passes 1 on the first failure. While shouldRetry agrees,
                // the same request is sent again; the counter is not reset on giving up, only on
                // success.
                if (Utilities.shouldRetry(Screen1BaseChatRoomListActivityMain.this, ++mBlockedUserFailures)) {
                    getBlockUserListFromServer();

                } else {
                    Utilities.showAlertDialogWithTitle(Screen1BaseChatRoomListActivityMain.this, "Oops!", "MelvaFen had a hiccup. Try again in a couple seconds.");
                }

            }
        });
    }

    private void checkGetBlockedUserListResponceAndShoeAlert(BlockedUserResponce blockedUserResponce) {
        int responceStatus = blockedUserResponce.Status.status;
        switch (responceStatus) {
            case 1:
                for (BlockedUserResponce.BlockedUsers iterable_element : blockedUserResponce.BlockedUsers) {
                    // userId arrives as a string; a non-numeric value throws NumberFormatException
                    // and stops the loop.
                    int userId = Integer.parseInt(iterable_element.userId);
                    BlockedUser bloclBlockedUser = new BlockedUser(iterable_element.userAnonymousName, iterable_element.userType, userId, iterable_element.userName);
                    // Runs before the lookup below, which uses strUniqueId as its key.
                    bloclBlockedUser.processBlockedUser();
                    // add blocked user to blocked user database

                    if (BlockedUserDatabaseManager.getInstance().getBlockedUserWithId(bloclBlockedUser.strUniqueId) == null) {
                        // A new user is added and then flagged in chat history, while a known user
                        // is flagged and its record updated, so chat history ends up marked
                        // blocked in both cases.
                        BlockedUserDatabaseManager.getInstance().addBlcokedUsetoDatabase(bloclBlockedUser);
                        // now update chathistory database that user is blocked
                        DatabaseManager.getInstance().updateChathistory(bloclBlockedUser.strUniqueId, true);
                    } else {
                        DatabaseManager.getInstance().updateChathistory(bloclBlockedUser.strUniqueId, true);
                        BlockedUserDatabaseManager.getInstance().updateBlockedUser(bloclBlockedUser);
                    }
                }

                break;

            case 2:
                // Only status 2 shows an alert; any other status other than 1 is ignored without
                // notice.
                Utilities.showAlertDialogWithTitle(this, "Oops!", "MelvaFen had a hiccup. Try again in a couple seconds.");
                break;

            default:
                break;
        }

    }

}
