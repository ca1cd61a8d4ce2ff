/*
 * Backs a list view of feedback entries, one row per FeedBackBean, where each row can show the
 * user's submitted text and a server reply. getView inflates a row or reuses a recycled one,
 * keeping its six text views in a ViewHolder stored as the view tag. It then fills the user half
 * and the server half separately from the bean at that position. The list is held by reference, so
 * the view sees whatever the list holds when it draws, and the list must not be null when the view
 * asks for a count or a row.
 */
package com.galdarix.uhome.airmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.server.FeedBackBean;

import java.util.List;

public class FeedBackAdapter extends BaseAdapter {

    /**
     * Held by reference and not copied; getCount, getItem and getView index into it directly, so
     * row positions follow list order.
     */
    private List<FeedBackBean> mFeedBackList;
    private Context mContext;

    public List<FeedBackBean> getmFeedBackList() {
        return mFeedBackList;
    }

    /**
     * Only swaps the reference; the attached view shows the new rows after the adapter's data-set
     * change is notified.
     */
    public void setmFeedBackList(List<FeedBackBean> mFeedBackList) {
        this.mFeedBackList = mFeedBackList;
    }

    public FeedBackAdapter(List<FeedBackBean> myFeedBackList, Context context) {
        this.mFeedBackList = myFeedBackList;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mFeedBackList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFeedBackList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they do not stay attached to an entry when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        // A null convertView means no row can be recycled, so one is inflated and its text views
        // are looked up once; recycled rows reuse those lookups from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.feedback_list_item, null);

            viewHolder = new ViewHolder();
            viewHolder.myFeedBackType = (TextView)convertView.findViewById(R.id.feed_back_type);
            viewHolder.myFeedBackTime = (TextView)convertView.findViewById(R.id.feed_back_time);
            viewHolder.myFeedBackContent = (TextView)convertView.findViewById(R.id.feed_back_content);
            viewHolder.serverFeedBackType = (TextView)convertView.findViewById(R.id.server_feed_back_type);
            viewHolder.serverFeedBackTime = (TextView)convertView.findViewById(R.id.server_feed_back_time);
            viewHolder.serverFeedBackContent = (TextView)convertView.findViewById(R.id.server_feed_back_content);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        FeedBackBean mData = mFeedBackList.get(position);
        if (mData != null) {
            String feedBackText = mData.getTxtContent();
            String serverFeedBackText = mData.getFeedbackContent();

            // The user block shows only when its text is non-null, non-empty and not the literal
            // word "null" in any case, so "NULL" hides it just as an empty string does. The time
            // shown here comes from the submit time, not from this text.
            if (null != feedBackText && !"".equals(feedBackText) && !"null".equalsIgnoreCase(feedBackText)){
                viewHolder.myFeedBackType.setVisibility(View.VISIBLE);
                viewHolder.myFeedBackTime.setVisibility(View.VISIBLE);
                viewHolder.myFeedBackContent.setVisibility(View.VISIBLE);
                viewHolder.myFeedBackType.setText(mContext.getString(R.string.feedback_my));
                viewHolder.myFeedBackTime.setText(mData.getSubmitTime());
                viewHolder.myFeedBackContent.setText(mData.getTxtContent());
            } else {
                // Each block is hidden explicitly because a recycled row keeps whatever visibility
                // its previous position left.
                viewHolder.myFeedBackType.setVisibility(View.GONE);
                viewHolder.myFeedBackTime.setVisibility(View.GONE);
                viewHolder.myFeedBackContent.setVisibility(View.GONE);
            }

            // Same test as above, applied to the server reply text; a row can show both blocks,
            // one of them, or neither.
            if (null != serverFeedBackText && !"".equals(serverFeedBackText) && !"null".equalsIgnoreCase(serverFeedBackText)){
                viewHolder.serverFeedBackType.setVisibility(View.VISIBLE);
                viewHolder.serverFeedBackTime.setVisibility(View.VISIBLE);
                viewHolder.serverFeedBackContent.setVisibility(View.VISIBLE);
                viewHolder.serverFeedBackType.setText(mContext.getString(R.string.feedback_server));
                viewHolder.serverFeedBackTime.setText(mData.getFeedbackTime());
                viewHolder.serverFeedBackContent.setText(mData.getFeedbackContent());

            } else {
                viewHolder.serverFeedBackType.setVisibility(View.GONE);
                viewHolder.serverFeedBackTime.setVisibility(View.GONE);
                viewHolder.serverFeedBackContent.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    static class ViewHolder {
        TextView myFeedBackType;
        TextView myFeedBackTime;
        TextView myFeedBackContent;
        TextView serverFeedBackType;
        TextView serverFeedBackTime;
        TextView serverFeedBackContent;
    }
}
