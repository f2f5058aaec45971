/*
 * Fills university leaderboard rows from the UniversityList of a leaderboard response. Each row
 * shows a rank computed from its list position, the university name, and its registration count
 * followed by " students". The list is handed to GenericAdapter's constructor, and the whole
 * response is also kept so that getView reads that same list. Row clicks are accepted but do
 * nothing.
 */
package com.melvafen.pack0.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvafen.R;
import com.melvafen.pack0.modelclasses.LeaderboardResponce;

public class LeadUnivAdapter extends GenericAdapter {

    private Activity mActivity;
    private LayoutInflater inflater = null;
    private LeaderboardResponce leaderboardResponce;
    private TextView univName,univRank,tvStudentCount;

    public LeadUnivAdapter(Activity mActivity, LeaderboardResponce leaderboardResponce) {
        super(leaderboardResponce.UniversityList);
        this.mActivity = mActivity;
        this.leaderboardResponce = leaderboardResponce;
        inflater = (LayoutInflater) this.mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_lead_university, parent, false);
        }
        univName = (TextView) getThisView(convertView, R.id.tv_univ_name);
        univRank = (TextView) getThisView(convertView, R.id.tv_univ_rank);
        tvStudentCount = (TextView) getThisView(convertView, R.id.tv_student_registered);
        // Rank is position plus one, so the first row (position 0) reads 1; the order of
        // UniversityList is taken as the ranking.
        univRank.setText(String.valueOf(position+1));
        // Name and count are written only when the list is non-null and non-empty, while the rank
        // is set for every row.
        if(leaderboardResponce.UniversityList != null && leaderboardResponce.UniversityList.size() > 0){
            univName.setText(String.valueOf(leaderboardResponce.UniversityList.get(position).universityName));
            tvStudentCount.setText(
                    leaderboardResponce.UniversityList.get(position).UniversityRegistrationCountWithK +" students");
        }
        return convertView;
    }

    /**
     * Clicks reported through GenericAdapter are ignored here.
     */
    @Override
    public void onClickableviewClicked(View viewClicked, int clickPosition) {

    }
}
