/*
 * Shows universities for selection during sign-up and opens the sign-up screen for the one tapped.
 * getView fills each row from precomputed display fields on the University object (text colour,
 * lock/unlock text and button image), hides the select image, and tags the clickable views with
 * the university id. Both onClick and onClickableviewClicked parse that tag and start
 * Initial1SignUpScreenActivity with it under KEY_UNIVERCITY_ID. Only onClick logs an mParticle
 * event, and only for the inner info container.
 */
package com.melvafen.pack0.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvafen.R;
import com.melvafen.pack0.modelclasses.University;
import com.melvafen.pack0.utilities.Logger;
import com.melvafen.pack0.utilities.Utilities;
import com.melvafen.pack1.initialsetup.Initial1SignUpScreenActivity;
import com.mparticle.MParticle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UnivercityListAdapter extends GenericAdapter implements View.OnClickListener {
	private static final String TAG = "UnivercityListAdapter";
	private Activity mActivity;
    private LayoutInflater inflater = null;
    /**
     * Static, so the list is shared by every instance and each constructor call replaces it for
     * all of them.
     */
    private static ArrayList<University> sectionViseResponce;

    private TextView mUnivercityName;
    private ImageView imageViewSelectImage;
    private ImageButton imgBtnLockUnlock;

    private TextView tvUnivLockUnlockCount;
    private RelativeLayout relativeLayoutInnerUniInfoContainer;
    private RelativeLayout relLayMainContainer;

    public UnivercityListAdapter(ArrayList<University> mSectionViseResponce, Activity activity){
    	// The same list goes to GenericAdapter and to the static field, and getView reads the
    	// static one.
    	super(mSectionViseResponce);
        sectionViseResponce = mSectionViseResponce;
    	mActivity = activity;
		inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final University univercityObject = sectionViseResponce.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.univercity_row, parent, false);
        }

        mUnivercityName = (TextView) getThisView(convertView, R.id.tv_univ_name);
        imageViewSelectImage = (ImageView) getThisView(convertView, R.id.img_select_univ);
        // Both container layouts are fetched through getClickableView with the row position. The
        // setOnClickListener(this) calls further down direct their taps to onClick.
        relativeLayoutInnerUniInfoContainer = (RelativeLayout) getClickableView(convertView, R.id.rel_lay_inner_uni_info_container,
                position);
        tvUnivLockUnlockCount = (TextView) getThisView(convertView, R.id.tv_lock_unlock_count);
        imgBtnLockUnlock = (ImageButton) getThisView(convertView, R.id.img_btn_lock_unlock);
        relLayMainContainer = (RelativeLayout) getClickableView(convertView, R.id.front, position);

        // Hidden on every bind, so a recycled row never shows it.
        imageViewSelectImage.setVisibility(View.GONE);
        mUnivercityName.setText(univercityObject.universityName);
        mUnivercityName.setTextColor(univercityObject.proccessedTExtColor);

        tvUnivLockUnlockCount.setText(univercityObject.proccssedUnivercityText);
        tvUnivLockUnlockCount.setTextColor(univercityObject.proccessedTExtColor);
        imgBtnLockUnlock.setImageResource(univercityObject.proccssedBtnResource);

        relativeLayoutInnerUniInfoContainer.setOnClickListener(this);
        imageViewSelectImage.setOnClickListener(this);
        relLayMainContainer.setOnClickListener(this);

        // Each clickable view carries the university id for the click handlers
        imageViewSelectImage.setTag(univercityObject.universityId);
        relativeLayoutInnerUniInfoContainer.setTag(univercityObject.universityId);
        relLayMainContainer.setTag(univercityObject.universityId);

        return convertView;
    }

    @Override
    public void onClick(View v) {

        // The tag holds the university id set in getView; parsing its string form yields the int,
        // and a non-numeric tag throws NumberFormatException.
        int universityId = Integer.parseInt(v.getTag().toString());

        Logger.logger(TAG, "=========onClick=========");

        switch (v.getId()) {
            // Tapping the row's front layout opens sign-up without logging an analytics event.
            case R.id.front:
                Intent signUpIntent1 = new Intent(mActivity, Initial1SignUpScreenActivity.class);
                signUpIntent1.putExtra("KEY_UNIVERCITY_ID", universityId);
                Utilities.startNewActivity(mActivity, signUpIntent1);
                break;

            case R.id.rel_lay_inner_uni_info_container:
                // The event records the university id under the key Position together with the
                // screen name, and it is logged before sign-up opens. For id 42 the map holds
                // Position → "42".
                Map<String, String> eventInfo = new HashMap<>();
                eventInfo.put("Position", "" + universityId);
                eventInfo.put("Screen Name", "Input Your University");
                Utilities.logMPEventWithInfo("Input University Name", "University Clicked", eventInfo, MParticle.EventType.UserPreference);

                Intent signUpIntent = new Intent(mActivity, Initial1SignUpScreenActivity.class);
                signUpIntent.putExtra("KEY_UNIVERCITY_ID", universityId);
                Utilities.startNewActivity(mActivity, signUpIntent);
                break;
        }
    }

    @Override
    public void onClickableviewClicked(View v, int clickPosition) {
        // Same id parsing and routing as onClick, but neither branch logs the mParticle event.
        int universityId = Integer.parseInt(v.getTag().toString());

        Logger.logger(TAG, "=========onClick=========");
        switch (v.getId()) {
            case R.id.front:
                Intent signUpIntent1 = new Intent(mActivity, Initial1SignUpScreenActivity.class);
                signUpIntent1.putExtra("KEY_UNIVERCITY_ID", universityId);
                Utilities.startNewActivity(mActivity, signUpIntent1);
                break;

            case R.id.rel_lay_inner_uni_info_container:
                Intent signUpIntent = new Intent(mActivity, Initial1SignUpScreenActivity.class);
                signUpIntent.putExtra("KEY_UNIVERCITY_ID", universityId);
                Utilities.startNewActivity(mActivity, signUpIntent);
                break;
        }
    }
}
