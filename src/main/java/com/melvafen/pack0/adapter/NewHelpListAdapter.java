/*
 * Presents FAQ entries as an animated expandable list in which each entry is one group showing its
 * question and exactly one child showing its answer. Both texts pass through Html.fromHtml and are
 * then reduced to plain strings with toString, so markup is stripped rather than styled. Tapping
 * an answer sends the entry's group index back to the hosting Screen3HelpActivity through
 * childClicked. The activity passed to the constructor must be that type, or the cast in onClick
 * fails.
 */
package com.melvafen.pack0.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvafen.R;
import com.melvafen.pack0.modelclasses.FAQResponce;
import com.melvafen.pack5.settings.Screen3HelpActivity;
import com.melvafen.widgets.AnimatedExpandableListView;

import java.util.ArrayList;

public class NewHelpListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter implements View.OnClickListener {
	private LayoutInflater inflater;
	private Activity mAactivity;
	private ArrayList<FAQResponce.FaqList> mFaqList;

	public NewHelpListAdapter(Activity context, ArrayList<FAQResponce.FaqList> faqList) {
		mFaqList = faqList;
		inflater = LayoutInflater.from(context);
		mAactivity = context;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the whole FAQ entry for the group and ignores childPosition, since every group
		// has a single child.
		return mFaqList.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return mFaqList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder holder;
		if (convertView == null){
			holder = new GroupHolder();
			convertView = inflater.inflate(R.layout.row_help_list_question, parent, false);
			holder.title = (TextView) convertView.findViewById(R.id.tv_question);
			convertView.setTag(holder);
		}else{
			holder = (GroupHolder) convertView.getTag();
		}
		// The question is set only when the list holds an entry at groupPosition.
		if (mFaqList != null && mFaqList.size() > groupPosition) {
			holder.title.setText(Html.fromHtml(mFaqList.get(groupPosition).question).toString());
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder holder;
		if (convertView == null){
			holder = new ChildHolder();
			convertView = inflater.inflate(R.layout.row_help_list_answer, parent, false);
			holder.answer = (TextView) convertView.findViewById(R.id.tv_answer);
			convertView.setTag(holder);
		}else{
			holder = (ChildHolder) convertView.getTag();
		}
		holder.answer.setText(Html.fromHtml(mFaqList.get(groupPosition).answer).toString());
		holder.answer.setOnClickListener(this);
		// The group index is stored as the tag so onClick can tell which FAQ entry was tapped. It
		// is rewritten on each bind because a recycled view still carries its previous tag.
		holder.answer.setTag(groupPosition);
		return convertView;
	}

	@Override
	public int getRealChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag();
		((Screen3HelpActivity)mAactivity).childClicked(position);
	}

	private static class ChildHolder {
		TextView answer;
	}

	private static class GroupHolder {
		TextView title;
	}
}
