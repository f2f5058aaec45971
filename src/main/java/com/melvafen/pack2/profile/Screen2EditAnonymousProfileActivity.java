/*
 * Shows the user's current anonymous handle, passed in through the launch intent, and lets them
 * give it up for a new one. Tapping save logs an analytics event and opens a confirmation dialog.
 * Only the dialog's OK button sends the change request. The request's callback either retries,
 * shows an alert, or passes the response to checkEditProfileResponceAndShowAlert. On success that
 * method stores the handle the server assigned, posts a change event, deletes local chat history
 * under the old handle and closes the screen. strUserName carries the old handle across the
 * request so this cleanup can find it.
 */
package com.melvafen.pack2.profile;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvafen.MelvafenApplicationClass;
import com.melvafen.R;
import com.melvafen.pack0.database.DatabaseManager;
import com.melvafen.pack0.modelclasses.ChangeAnonymousUserEvent;
import com.melvafen.pack0.modelclasses.ChatroomHistory;
import com.melvafen.pack0.modelclasses.EditAnonymousProfileResponce;
import com.melvafen.pack0.network.ServiceClient;
import com.melvafen.pack0.network.WebserviceBuilder;
import com.melvafen.pack0.utilities.KeyConstants;
import com.melvafen.pack0.utilities.Logger;
import com.melvafen.pack0.utilities.MyPrefManager;
import com.melvafen.pack0.utilities.Utilities;
import com.mparticle.MParticle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Screen2EditAnonymousProfileActivity extends FragmentActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private TextView tVAnonymousUserName, tvSaveInfo;
    private ProgressBar progressBarActivityIndicater;
    private String TAG = "EditAnonymousProfileActivity";
    /**
     * Holds the handle without its leading "@". It stays null when the intent lacks the extra, and
     * after a successful change it holds the new handle.
     */
    private String strUserName;
    // failures in a row of the change request, for Utilities.shouldRetry
    private int mUpdateFailures;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_anonymous_profile_screen_activity);
        inititialise();

    }

    private void inititialise() {
        progressBarActivityIndicater = (ProgressBar)findViewById(R.id.progress_bar);
        tVAnonymousUserName = (TextView)findViewById(R.id.tv_anonymous_user_name);
        tvSaveInfo = (TextView)findViewById(R.id.tv_save);
        tvSaveInfo.setOnClickListener(this);
        // Without the extra, the label keeps its layout text and strUserName stays null.
        if (getIntent().hasExtra(KeyConstants.KEY_ANONYMOUS_USER_NAME)) {
            strUserName = getIntent().getStringExtra(KeyConstants.KEY_ANONYMOUS_USER_NAME);
            tVAnonymousUserName.setText("@" + strUserName);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save: {
                Map<String, String> eventInfo = new HashMap<String, String>();
                eventInfo.put("Screen Name", "Change to Anonymous Handle Modal");
                Utilities.logMPEventWithInfo("Change to Anonymous Handle Modal", "Change Clicked", eventInfo, MParticle.EventType.UserPreference);
                showConfirmationDialog();
            }
            break;
        }

    }

    // Show Confimation Dailog
    private void showConfirmationDialog() {
        // Each of the two buttons dismisses the dialog and logs its own event, but only OK goes on
        // to send the request.
        final Dialog dialog = new Dialog(this, R.style.Dialog);
        dialog.setContentView(R.layout.log_out_popup_layout);
        Button btnCancel = (Button)dialog.findViewById(R.id.btn_cancel_dialog);
        TextView note2=(TextView)dialog.findViewById(R.id.tv_note_2);
        TextView note3=(TextView)dialog.findViewById(R.id.tv_note_3);
        // The label text already carries the "@" prefix, so for handle abc the note reads "@abc
        // WILL BE GIVEN TO ANOTHER USER".
        String strNote2=tVAnonymousUserName.getText().toString()+" WILL BE GIVEN TO ANOTHER USER";
        note2.setText(strNote2);
        strNote2="ALL THE DIRECT MESSAGES USING "+tVAnonymousUserName.getText().toString()+" WILL BE DELETED";
        note3.setText(strNote2);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Map<String, String> eventInfo = new HashMap<String, String>();
                eventInfo.put("Screen Name", "Change to Anonymous Handle Modal");
                Utilities.logMPEventWithInfo("Change to Anonymous Handle Modal", "Cancel Clicked", eventInfo, MParticle.EventType.UserPreference);
            }
        });
        Button btnOkay = (Button)dialog.findViewById(R.id.btn_okay);
        btnOkay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Map<String, String> eventInfo = new HashMap<String, String>();
                eventInfo.put("Screen Name", "Change to Anonymous Handle Modal");
                Utilities.logMPEventWithInfo("Change to Anonymous Handle Modal", "OK Clicked", eventInfo, MParticle.EventType.UserPreference);
                // API Call here
                callUpdateAnonymousProfileAsynkTask();
            }
        });
        dialog.show();
    }

    protected void callUpdateAnonymousProfileAsynkTask() {
        // Every call, retries included, reads the value stored under MyPrefManager key 1 and casts
        // it to Integer.
        int userId = (Integer)MyPrefManager.getData(Screen2EditAnonymousProfileActivity.this, 1);

        // The spinner is shown on each attempt, and both callbacks hide it again.
        progressBarActivityIndicater.setVisibility(View.VISIBLE);
        Callback<EditAnonymousProfileResponce> callBack = new Callback<EditAnonymousProfileResponce>() {
            @Override
            public void failure(RetrofitError retrofitError) {
                progressBarActivityIndicater.setVisibility(View.GONE);
                // A failed request is sent again while Utilities.shouldRetry allows it; otherwise
                // the failure reaches the user, as an alert.
                if (Utilities.shouldRetry(Screen2EditAnonymousProfileActivity.this, ++mUpdateFailures)) {
                    callUpdateAnonymousProfileAsynkTask();
                }
                else
                {
                    Utilities.showAlertDialogWithTitle(Screen2EditAnonymousProfileActivity.this, "Oops!", "MelvaFen had a hiccup. Try again in a couple seconds.");
                }
            }

            @Override
            public void success(EditAnonymousProfileResponce editProfileResponce, Response response) {
                progressBarActivityIndicater.setVisibility(View.GONE);
                // Resetting the counter here means a later failure counts from 1 again, since the
                // failure branch pre-increments before calling shouldRetry.
                mUpdateFailures = 0;
                checkEditProfileResponceAndShowAlert(editProfileResponce);
            }
        };

        WebserviceBuilder.EditAnonymousProfile editAnonymousProfileWebInterface =
                ServiceClient.getInstance().getClient(
                        this,
                        WebserviceBuilder.EditAnonymousProfile.class);

        // The id is sent as its decimal string, for example 42 becomes "42".
        editAnonymousProfileWebInterface.getUserProfileInfo(userId + "", callBack);
    }

    /**
     * Required by SwipeRefreshLayout.OnRefreshListener but left empty, so a refresh callback
     * changes nothing.
     */
    @Override
    public void onRefresh() {

    }

    protected void checkEditProfileResponceAndShowAlert(EditAnonymousProfileResponce editProfileResponce) {
        Logger.logger(TAG, "-----checkProfileresponceAndShowAlert---");
        // Only 101 and 102 are handled. Any other status leaves the screen open with no message,
        // and the spinner is already hidden by then.
        switch (editProfileResponce.Status.status) {
            case 101: {
                // The old handle is saved before strUserName is overwritten, because the history
                // lookup and the event below both need it.
                String strTempAnonymousUserName=strUserName;
                strUserName=editProfileResponce.UserDetails.anonymousname;
                tVAnonymousUserName.setText("@" + strUserName);
                // Store the new anonymous name and reset the related counters
                MyPrefManager.saveData(this,17,editProfileResponce.UserDetails.anonymousname);
                MyPrefManager.saveData(this,34,0)	;
                MyPrefManager.saveData(this,24,0+"")	;

                // Get History of upper user and make it deleted
                ArrayList<ChatroomHistory> tempHistory=new ArrayList<ChatroomHistory>(DatabaseManager.getInstance().getHistoryWithAnonymousUserName(strTempAnonymousUserName));

                // The event carries the server's user id and the old handle, and it is posted
                // before the matching rows are deleted.
                MelvafenApplicationClass.getEventBus().post( new ChangeAnonymousUserEvent(editProfileResponce.UserDetails.userid,strTempAnonymousUserName));

                // The rows were first copied into a new list, so deleting them through
                // DatabaseManager does not change the list this loop walks.
                for( ChatroomHistory chatroomHistory: tempHistory) {

                    DatabaseManager.getInstance().deleteChathistory(chatroomHistory);
                }
                // The screen closes only on 101. The 102 branch keeps it open behind the alert.
                Utilities.finishThisActivityWithFadeOut(this);
            }

            break;

            case 102: {
                // The handle, the label and the stored preferences are left unchanged here.
                Utilities.showAlertDialogWithTitle(this, "Error", "Something went wrong");
            }
            break;
        }
    }

}
