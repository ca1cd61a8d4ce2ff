/*
 * Shows a page of stored information messages or device alarms, chosen by the MSG_TYPE extra, and
 * lets the user open, page through and delete them. The adapter first loads ten rows from
 * InforDBHelper. Pulling to refresh or loading more requests ten rows beyond the current count and
 * keeps the new list only if it grew. A delete toggle shows a delete button on each row whose view
 * id carries the row position. Confirming removes the row from the database and the adapter, and
 * for an alarm also broadcasts ACTION_CLOSE with the device mac so its notification is cleared.
 * Tapping a row opens InforDetailActivity with that bean.
 */
package com.galdarix.uhome.airmanager.inforcenter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.activity.BaseActivity;
import com.galdarix.uhome.airmanager.helper.NewDialogHelper;
import com.galdarix.uhome.airmanager.inforcenter.InforService.AlarmBean;
import com.galdarix.uhome.airmanager.inforcenter.InforService.InforBean;
import com.galdarix.uhome.airmanager.inforcenter.InforService.SDKInforBean;

import java.util.ArrayList;
import java.util.List;

public class InforListActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, View.OnCreateContextMenuListener {
    private static final String TAG = "inforL";
    /**
     * Intent extra holding the title text shown at the top.
     */
    public static final String KEY_INFO_TYPE = "keyInfoType";
    /**
     * Intent extra selecting the list: 0, the default, lists information messages, and any other
     * value lists alarms.
     */
    public static final String MSG_TYPE = "msg_type";
    private static final int DEFAULT_DISPLAY_ITEM_COUNT = 10;
    private InforListAdapter mAdapter;
    private DropRefreshListView mListView;
    private boolean isDestory = false;
    /**
     * Requested page size; it grows by DEFAULT_DISPLAY_ITEM_COUNT on each pull and is reset to the
     * real list size after each refresh.
     */
    private int mItemsCount = DEFAULT_DISPLAY_ITEM_COUNT;
    private int mType = 0;

    /**
     * Ends whichever refresh or load indicator is active; posted after the adapter has been
     * refreshed.
     */
    private final Runnable refRunnable = new Runnable() {

        @Override
        public void run() {

            if (mListView.isRefreshing()) {
                mListView.onRefreshComplete();
            }
            if (mListView.isLoading()) {
                mListView.onLoadComplete();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isDestory = false;
        setContentView(R.layout.layout_info_fault);
        String title = getIntent().getStringExtra(KEY_INFO_TYPE);
        mType = getIntent().getIntExtra(MSG_TYPE, 0);
        ((TextView) findViewById(R.id.info_title)).setText(title);

        mDeleteBtn = (ImageView) findViewById(R.id.btn_delete);
        mConfirmBtn = (ImageView) findViewById(R.id.btn_queding);

        // Both header buttons get empty click handlers and are hidden just below.
        mDeleteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        mConfirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        mDeleteBtn.setVisibility(View.INVISIBLE);
        mConfirmBtn.setVisibility(View.INVISIBLE);

        // The adapter reads the database in its constructor, so mType must be set before this
        // line.
        mAdapter = new InforListAdapter(getApplicationContext());
        mListView = (DropRefreshListView) findViewById(R.id.message_list);

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        mListView
                .setOnRefreshListener(new DropRefreshListView.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        // Example: with 10 rows shown this asks for 20; if the database returns
                        // 14, the list grows to 14 and refresh sets mItemsCount to 14.
                        mItemsCount += DEFAULT_DISPLAY_ITEM_COUNT;
                        mAdapter.refresh(mItemsCount);
                        // After onDestroy the indicator is no longer ended.
                        if (!isDestory) {
                            InforListActivity.this.runOnUiThread(refRunnable);

                        }
                    }
                });

        // Loading more at the bottom uses the same page growth as pull to refresh.
        mListView.setOnLoadListener(new DropRefreshListView.onLoadListener() {

            @Override
            public void onLoad() {
                mItemsCount += DEFAULT_DISPLAY_ITEM_COUNT;
                mAdapter.refresh(mItemsCount);
                if (!isDestory) {
                    InforListActivity.this.runOnUiThread(refRunnable);
                }
            }
        });
        // Runs after the adapter is built, since it depends on the adapter's row count.
        initButton();
    }

    private ImageView mDeleteBtn;
    private ImageView mConfirmBtn;
    private boolean isDel = false;

    /**
     * The delete toggle is wired only when the list has rows at creation; with none, the whole
     * button layout is hidden.
     */
    private void initButton() {
        if (mAdapter.getCount() <= 0) {
            findViewById(R.id.button_layout).setVisibility(View.GONE);
        } else {

            final Button del = (Button) findViewById(R.id.btn_del);

            del.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Flips delete mode and redraws every row so getView shows or hides each row's
                    // delete button; the label switches between complete and delete.
                    isDel = !isDel;
                    int resId = isDel ? R.string.complete : R.string.delete;
                    del.setText(resId);
                    mAdapter.notifyDataSetChanged();
                }
            });

        }
    }

    private class ViewHolder {
        public TextView mMsgName;
        public TextView mMsgTime;
        public TextView mMsgContent;
        public ImageView mArrowImg;
        public ImageButton mButtonDel;
    }

    private class InforListAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        /**
         * Raw list of SDKInforBean rows, InforBean or AlarmBean depending on mType; refresh
         * replaces it.
         */
        private List mAllMsgList;
        private final boolean isAllSelect = false;
        private ColorStateList mTextDefaultColor;
        private List<Integer> mSelectPosList = new ArrayList<Integer>();

        public InforListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            if (isInforType()) {
                mAllMsgList = InforDBHelper
                        .selectInforBeans(DEFAULT_DISPLAY_ITEM_COUNT);
            } else {
                mAllMsgList = InforDBHelper
                        .selectAlarm(DEFAULT_DISPLAY_ITEM_COUNT);
            }

            Log.d(TAG, "Default select " + DEFAULT_DISPLAY_ITEM_COUNT
                    + " alarms from DB ," + "return :" + mAllMsgList.size());
        }

        public void removeItem(int id) {
            try {
                mAllMsgList.remove(id);
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            int pos = position;
            ViewHolder holder;

            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.layout_infofault_item, null);
                holder = new ViewHolder();
                holder.mMsgName = (TextView) convertView
                        .findViewById(R.id.lii_msg_name);
                holder.mMsgTime = (TextView) convertView
                        .findViewById(R.id.lii_msg_time);
                holder.mMsgContent = (TextView) convertView
                        .findViewById(R.id.lii_msg_info);
                holder.mArrowImg = (ImageView) convertView
                        .findViewById(R.id.lii_icon);
                holder.mButtonDel = (ImageButton) convertView.findViewById(R.id.buttonDel);
                // One shared listener serves all rows; the row is told apart by the button id set
                // below.
                holder.mButtonDel.setOnClickListener(mDelListener);
                convertView.setTag(holder);
            } 

            final SDKInforBean item = (SDKInforBean) mAllMsgList.get(pos);
            
            // The holder is read from the tag after the inflate branch, so new and reused views
            // are handled alike.
            holder = (ViewHolder) convertView.getTag();
            // the delete button's id carries the row position for mDelListener
            holder.mButtonDel.setId(position);
            // Alarm rows show a fixed title with text looked up from mMsgId; information rows show
            // their own title, content and date.
            if (item instanceof AlarmBean) {
                AlarmBean infor = (AlarmBean) item;
                holder.mMsgName
                .setText(R.string.alarm_dialog_title);
                holder.mMsgContent
                        .setText(InforService.getAlarmTypeMsgById(infor.mMsgId));
                holder.mMsgTime.setText(infor.mTime);
            } else if (item instanceof InforBean) {
                InforBean infor = (InforBean) item;
                holder.mMsgName.setText(infor.title);
                holder.mMsgContent.setText(infor.content);
                holder.mMsgTime.setText(infor.messageDate);
            }

            if (isDel) {
                holder.mButtonDel.setVisibility(View.VISIBLE);
            } else {
                holder.mButtonDel.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, which onItemClick relies on.
            return position;
        }

        @Override
        public Object getItem(int position) {
            return mAllMsgList.get(position);
        }

        @Override
        public int getCount() {
            return mAllMsgList.size();
        }

        /**
         * Reloads the first pageSize rows rather than appending, and replaces the list only when
         * the database returned more rows than are shown.
         */
        public void refresh(int pageSize) {
            List list = null;
            if (isInforType()) {
                list = InforDBHelper.selectInforBeans(pageSize);
            } else {
                list = InforDBHelper.selectAlarm(pageSize);
            }
            if (list != null) {
                Log.d(TAG, "select " + pageSize + " alarms from DB ,"
                        + "return :" + mAllMsgList.size());
                // Example: 14 rows shown and pageSize 24, but the database still returns 14, so
                // the toast says there are no more and the list is kept.
                if (list.size() <= mAllMsgList.size()) {
                    Toast.makeText(getApplicationContext(),
                            R.string.drop_no_more_msg, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    mAllMsgList = list;
                    this.notifyDataSetChanged();
                }
                // Keeps the next page request relative to the rows actually shown, not to the
                // growing request.
                mItemsCount = mAllMsgList.size();
                Log.d(TAG, " refresh msg item count :" + mItemsCount);
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Uses id, which getItemId makes equal to the adapter position, to index the adapter list.
        SDKInforBean message = (SDKInforBean) this.mAdapter
                .getItem((int) id);
        // A read status of 1 is changed through markAsRead and the row redrawn before the detail
        // screen opens.
        if (message.getReadStatus() == 1) {
            message.markAsRead();
            mAdapter.notifyDataSetChanged();
        }
        gotoDetailActivity(message);
    }

    @Override
    protected void onDestroy() {
        isDestory = true;
        super.onDestroy();
    }

    private final View.OnClickListener mDelListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Row position stored on the button by getView; read now because the inner listener
            // runs later, after the user confirms.
            final int id = v.getId();
            NewDialogHelper.showPopupDialog(
                    InforListActivity.this,
                    null,
                    R.string.ir_learn_prepare_tip13_info,
                    false,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                // Alarms are deleted by database row id, information messages by
                                // messageId.
                                Object obj = mAdapter.getItem(id);
                                if (obj instanceof AlarmBean) {
                                    AlarmBean alarm = (AlarmBean) obj;
                                    int rowID = alarm.getRowId();
                                    InforDBHelper
                                            .deleteAlarmBeanById(String
                                                    .valueOf(rowID));
                                    // InforNotification's receiver cancels the notification tagged
                                    // with this mac.
                                    Intent intent = new Intent(
                                            "com.galdarix.uhome.airmanager.ACTION_CLOSE");
                                    intent.putExtra(
                                            "keyDeviceMac",
                                            alarm.devMac);
                                    sendBroadcast(intent);
                                } else if (obj instanceof InforBean) {
                                    InforBean infor = (InforBean) obj;
                                    InforDBHelper
                                            .deleteInforBean(infor.messageId);
                                }
                                // Removed after the database delete so the shown list matches
                                // storage; the button layout is then hidden once no rows remain.
                                mAdapter.removeItem(id);

                                if (mAdapter.getCount() <= 0) {
                                    findViewById(R.id.button_layout)
                                            .setVisibility(View.GONE);
                                } else {
                                    findViewById(R.id.button_layout)
                                            .setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, null);

        }
    };

    /**
     * The bean goes in the keyInforBean extra, the same key the dialogs and notifications use.
     */
    private void gotoDetailActivity(SDKInforBean item) {
        final Intent intent = new Intent();
        intent.setClass(this, InforDetailActivity.class);
        intent.putExtra("keyInforBean", item);
        startActivity(intent);
    }

    /**
     * Type 0 is also the default when MSG_TYPE is absent.
     */
    private boolean isInforType() {
        return mType == 0;
    }

}
