/*
 * Shows the user's feedback history in a list and sends new feedback. On create the list is filled
 * from the server through GetFeedbackOperator. Tapping send runs feedBack, which checks the text
 * and login state and then posts it through FeedBackOperate. The server callbacks hop to the UI
 * thread, close the progress dialog and open one of four managed dialogs by id through
 * myShowDialog. Those dialogs' buttons lead back into the flow: success clears the input and
 * reloads the list, retry runs feedBack again, and give up finishes the activity.
 */
package com.galdarix.uhome.airmanager.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.adapter.FeedBackAdapter;
import com.galdarix.uhome.airmanager.device.DeviceManager;
import com.galdarix.uhome.airmanager.helper.NewDialogHelper;
import com.galdarix.uhome.airmanager.server.BasicOperate;
import com.galdarix.uhome.airmanager.server.BasicResult;
import com.galdarix.uhome.airmanager.server.FeedBackBean;
import com.galdarix.uhome.airmanager.server.FeedBackOperate;
import com.galdarix.uhome.airmanager.server.GetFeedbackOperator;
import com.galdarix.uhome.airmanager.server.LoginInfo;

import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView mFeedbackListView;
	/**
	 * This list is handed to the adapter at creation and is replaced by a new list object on each
	 * successful reload.
	 */
	private List<FeedBackBean> mFeedBackList = new ArrayList<FeedBackBean>();
	/** 适配器 */
	private FeedBackAdapter mAdapter;
	private EditText mEtContent;

	/**
	 * Set in onDestroy so that server callbacks arriving afterwards don't try to show dialogs on a
	 * dead activity.
	 */
	private boolean isDestroy = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ir_manual_binding7_feedback);
		this.isDestroy = false;
		initView();
		// Runs after initView, so when both the bind_into and isFromConfig extras are true, the
		// config hint overwrites the binding hint.
		setHintText();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroy = true;
	}

	private void initView() {
		((TextView) this.findViewById(R.id.binding_flow_titile))
				.setText(R.string.feed_back_title);
		Button btnSend = (Button) this.findViewById(R.id.btn_send);
		btnSend.setOnClickListener(this);
		mEtContent = (EditText) this.findViewById(R.id.et_content);

		mFeedbackListView = (ListView) findViewById(R.id.feedback_list_view);
		// A transparent selector so that tapping a row shows no highlight.
		mFeedbackListView.setSelector(new ColorDrawable(0));
		mAdapter = new FeedBackAdapter(mFeedBackList, this);
		mFeedbackListView.setAdapter(mAdapter);

		Intent intent = this.getIntent();
		if (intent.getBooleanExtra("bind_into", false)) {
			mEtContent.setHint(R.string.bind_to_feed_back_hit);
		}
		// The history loads once here and again only after a successful send.
		getDataFromServer();
	}

	private void setHintText() {
		boolean isFromConfig = getIntent().getBooleanExtra("isFromConfig",
				false);
		if (isFromConfig) {
			mEtContent.setHint(getResources().getString(
					R.string.config_question_feedback));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_send) {
			feedBack();
		}
	}

	/**
	 * Checks isDestroy both before posting and inside the runnable, because the activity can be
	 * destroyed between the post and the moment the runnable runs.
	 */
	private void myShowDialog(final int id) {
		if (!isDestroy) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (!isDestroy) {
						FeedbackActivity.this.showDialog(id);
					}
				}
			});
		}
	}

	/**
	 * 反馈动作
	 */
	private void feedBack() {
		// The text is trimmed first, so whitespace-only input counts as empty (dialog 1202), and
		// the 256 limit applies to trimmed length: 257 characters after trimming opens dialog
		// 1203.
		String txtContent = mEtContent.getText().toString().trim();
		if (TextUtils.isEmpty(txtContent)) {
			myShowDialog(1202);
		} else if (txtContent.length() > 256) {
			myShowDialog(1203);
		} else {
			LoginInfo info = LoginInfo.getLoginInfo();
			// Sending needs a logged-in user with a user id and no virtual device; otherwise only
			// a login tip popup is shown and nothing is sent.
			if (info == null || info.user == null || info.user.userId == null
					|| DeviceManager.getInstance().hasVirtualDevice()) {
				NewDialogHelper.showPopupDialog(this, null,
						R.string.feed_back_login_tip, true, null, null);
			} else {
				NewDialogHelper.showProgressDialog(this, null,
						R.string.feed_back);
				FeedBackOperate operate = new FeedBackOperate(info.user.userId,
						txtContent);
				operate.operate(new BasicOperate.OnOperateExcuteEndListener() {

					@Override
					public void onExcuteFinished(final BasicResult result) {
						// Success means a non-null result with retCode 0. Any other retCode, a
						// null result or an HTTP error all end in the same 1201 retry/give-up
						// dialog.
						if (result != null && result.retCode == 0) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									NewDialogHelper.dismissLastShownProgressDialog();
									myShowDialog(1200);
								}
							});
						} else {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									NewDialogHelper.dismissLastShownProgressDialog();
									myShowDialog(1201);
								}
							});
						}
					}

					@Override
					public void onHttpErr(int errCode) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								NewDialogHelper.dismissLastShownProgressDialog();
								myShowDialog(1201);
							}
						});
					}
				});
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Maps the ids used by myShowDialog (1200 to 1203) to popups. Activity-managed dialogs are
		// built here once per id and reused by later showDialog calls.
		Dialog dialog = null;
		switch (id) {
		case 1200:
			dialog = NewDialogHelper.getPopupDialog(this, null,
					R.string.feedback_success, true, mSendSuccessListener, null);
			break;
		case 1201:
			dialog = NewDialogHelper.getPopupDialog(this, null,
					R.string.feedback_fail, R.string.retry, R.string.giveup,
					mRetryListener, mGobackListener);
			break;
		case 1202:
			dialog = NewDialogHelper.getPopupDialog(this, null,
					R.string.feed_back_content_null, true, null, null);
			break;
		case 1203:
			dialog = NewDialogHelper.getPopupDialog(this, null,
					R.string.feed_back_content_too_long, true, null, null);
			break;

		}

		// Every one of these dialogs ignores back presses and outside taps, so the user has to
		// press one of its buttons.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	/** 取消的点击事件 */
	private final View.OnClickListener mGobackListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			FeedbackActivity.this.finish();
		}
	};

	/** 重试的点击事件 */
	private final View.OnClickListener mRetryListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			feedBack();
		}
	};

	/** 发送成功的点击事件 */
	private final View.OnClickListener mSendSuccessListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// After a successful send the input is cleared and the list is fetched again, so the
			// new entry appears.
			mEtContent.setText("");
			getDataFromServer();
		}
	};

	/**
	 * @Title: getDataFromServer
	 * @Description: 向服务器请求获取反馈记录
	 */
	private void getDataFromServer() {
		// Skipped when not logged in or when a virtual device is present. In that case the list
		// keeps its current contents.
		if (LoginInfo.getLoginInfo() != null
				&& !DeviceManager.getInstance().hasVirtualDevice()) {
			GetFeedbackOperator operate = new GetFeedbackOperator(
					LoginInfo.getLoginInfo().user.userId);
			operate.operate(new BasicOperate.OnOperateExcuteEndListener() {
				@Override
				public void onExcuteFinished(BasicResult result) {
					final GetFeedbackOperator.FeedBackResult r = (GetFeedbackOperator.FeedBackResult) result;

					if (r != null && r.retCode == 0) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Clears the old list object before the field points to the
								// server's list, and then the adapter is given the new reference.
								mFeedBackList.clear();
								mFeedBackList = r.getResult();
								mAdapter.setmFeedBackList(mFeedBackList);
								mAdapter.notifyDataSetChanged();
								// Jumps to the first row after each reload.
								mFeedbackListView.setSelection(0);
							}
						});

					}
				}

				// HTTP errors while loading history are ignored, and the list stays as it was.
				@Override
				public void onHttpErr(int errCode) {
				}
			});
		}
	}
}
