/*
 * Lists the self-learned IR codes stored for the device whose MAC arrives in the intent, and lets
 * the user send, delete or add them. Tapping a row sends that code's irCode to the device through
 * DeviceManager; success shows a toast, and failure opens dialog 1059 for an offline device or
 * 1058, which offers a retry. The edit button toggles per-row delete buttons; a confirmed delete
 * goes to the server first, and only on success removes the code from HongwaiHelper's store and
 * from the in-memory list. Both add buttons hand the current intent to IRStudySelfActivity2 and
 * close this screen. isDestory stops callbacks from posting UI work after onDestroy.
 */
package com.galdarix.uhome.airmanager.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.device.Device;
import com.galdarix.uhome.airmanager.device.DeviceManager;
import com.galdarix.uhome.airmanager.helper.NewDialogHelper;
import com.galdarix.uhome.airmanager.hongwai.HongwaiHelper;
import com.galdarix.uhome.airmanager.hongwai.HongwaiOrder;
import com.galdarix.uhome.airmanager.server.BasicOperate;
import com.galdarix.uhome.airmanager.server.BasicResult;
import com.galdarix.uhome.airmanager.server.UserIRCodeDelete;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;

import java.util.ArrayList;
import java.util.List;

public class UserIRCodeListActivity extends BaseActivity {
	private ListView mListView = null;
	/**
	 * Shared by the adapter, the item click, the delete flow and showTip; it is only shrunk inside
	 * a runOnUiThread block, so it always changes on the UI thread.
	 */
	private List<HongwaiOrder.UserIRCode> mUserIrCodesList = null;
	private String mMac = null;
	/**
	 * Set in onDestroy; each asynchronous callback checks it before posting dialogs or toasts.
	 */
	private boolean isDestory = false;
	/**
	 * The last tapped code, kept so the retry button of dialog 1058 can resend it.
	 */
	private HongwaiOrder.UserIRCode mUserIRCode = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ir_learn_mylist);
		TextView title = (TextView)findViewById(R.id.binding_flow_titile);
		title.setText(R.string.ir_learn_prepare_tip11);
		
		Button ltBtn = (Button) findViewById(R.id.btn_left);
		Button rtBtn = (Button) findViewById(R.id.btn_right);
		ltBtn.setText(R.string.ir_learn_btn_edit);
		rtBtn.setText(R.string.ir_learn_btn_add);
		ltBtn.setOnClickListener(mOnClickListener);
		rtBtn.setOnClickListener(mOnClickListener);
		
		mListView = (ListView) findViewById(R.id.ir_learn_mylist);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mOnItemClickListener);
		isDestory = false;
		mMac = getIntent().getStringExtra(DeviceManager.KEY_AIR_MAC);
		mUserIrCodesList = HongwaiHelper.getInstance(getApplicationContext()).getUserIRCode(mMac);
		// Picks between the populated list and the empty-state layout for the codes just loaded.
		showTip();
	}
	@Override
	protected void onDestroy() {
		isDestory = true;
		super.onDestroy();
	}
	/**
	 * With one or more codes, this hides the tip and the standalone learn button and shows the
	 * list and the llyout bar. With zero codes, for example after the last one is deleted, it
	 * hides both and turns ir_learn into an add button wired to the shared listener, so its click
	 * takes the add branch.
	 */
	private void showTip(){
		if(mUserIrCodesList.size() > 0){
			findViewById(R.id.ir_command_tip).setVisibility(View.GONE);
			findViewById(R.id.ir_learn).setVisibility(View.GONE);
			findViewById(R.id.llyout).setVisibility(View.VISIBLE);
			mListView.setVisibility(View.VISIBLE);
			mAdapter.notifyDataSetChanged();
		}else{
			mListView.setVisibility(View.GONE);
			findViewById(R.id.ir_command_tip).setVisibility(View.VISIBLE);
			findViewById(R.id.llyout).setVisibility(View.GONE);
			Button ir_learn = (Button)findViewById(R.id.ir_learn);
			ir_learn.setVisibility(View.VISIBLE);
			ir_learn.setText(R.string.ir_learn_btn_add);
			ir_learn.setOnClickListener(mOnClickListener);
		}
	}
	/**
	 * Read by getView on every bind, so each toggle must be followed by notifyDataSetChanged for
	 * the delete buttons to appear or vanish.
	 */
	private boolean isEdit = false;
	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			int id = v.getId();
			if(id == R.id.btn_left){
				// Editing is meaningless with nothing to delete, so the toggle is ignored and the
				// button label stays unchanged.
				if(mUserIrCodesList.size() == 0)
					return ;
				isEdit=!isEdit;
				if(isEdit){
					((Button)v).setText(R.string.ir_learn_btn_complete);
				}else{
					((Button)v).setText(R.string.ir_learn_btn_edit);
				}
				mAdapter.notifyDataSetChanged();
			}else if(id == R.id.ir_learn || id == R.id.btn_right){
				// Reusing the received intent carries all of its extras over to
				// IRStudySelfActivity2; finish removes this list from the back stack.
				Intent intent = getIntent();
				intent.setClass(UserIRCodeListActivity.this, IRStudySelfActivity2.class);
				intent.putExtra(DeviceManager.KEY_AIR_MAC, mMac);
				startActivity(intent);
				finish();
			}else{
				// delete buttons carry the list position as their view id
				NewDialogHelper.showPopupDialog(UserIRCodeListActivity.this, null, R.string.ir_learn_prepare_tip13, false, new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// The position was captured when the button was clicked, so it is checked
						// against the list's size at confirmation time; an out-of-range value
						// deletes nothing.
						if(id >= 0 && id <mUserIrCodesList.size()){
							HongwaiOrder.UserIRCode cmd = mUserIrCodesList.get(id);
							if(cmd != null){
								deleteUserIrCode(cmd.mac,cmd.keycode,id);																						
							}
						}
					}}
					, null);
			}
		}
	};
	/**
	 * 删除用户自学习的码
	 */
	private void deleteUserIrCode(final String mac,final String keycode,final int position){
		// The progress dialog is only shown while the activity is alive, but the server request
		// below is sent either way.
		if(!isDestory){
		 try {
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					NewDialogHelper.showProgressDialog(UserIRCodeListActivity.this,null, R.string.hint_network_opt);
				}
			 });
		   } catch (Exception e) {
			e.printStackTrace();
		   }
		}
		UserIRCodeDelete deleIrCodeDelete = new UserIRCodeDelete(mac,keycode);
		deleIrCodeDelete.operate(new BasicOperate.OnOperateExcuteEndListener() {
			@Override
			public void onHttpErr(int errCode) {
				// Each failure path hides the progress dialog before showing the failure popup;
				// both helpers check isDestory themselves.
				hideProgressDialog();
				showDeleteFailDialog();
			}
			
			@Override
			public void onExcuteFinished(BasicResult result) {	
				hideProgressDialog();
				// retCode 0 and 10106 both count as success; a null result or any other code shows
				// the failure popup.
				if(result != null && (result.retCode == 0 || result.retCode == 10106)){
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							// The local store is updated first, then the list entry at the clicked
							// position is removed, and showTip redraws or switches to the empty
							// state.
							HongwaiHelper.getInstance(getApplicationContext()).delUserIRCode(mac,keycode);
							mUserIrCodesList.remove(position);
							showTip();
						}
					 });
				}else{
					showDeleteFailDialog();
				}
			}
		});
	}
	/**
	 * 关闭提示框
	 */
	private void hideProgressDialog(){
		if (!isDestory) {
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					// Closes whichever progress dialog NewDialogHelper showed most recently.
					NewDialogHelper.dismissLastShownProgressDialog();
				}
			});
		}
	}
	/**
	 * 显示删除失败提示
	 */
	private void showDeleteFailDialog(){
		if (!isDestory) {
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					NewDialogHelper.showPopupDialog(UserIRCodeListActivity.this, null, R.string.ir_learn_prepare_tip15, true, null, null);
				}
			});
		}
	}
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position indexes the list directly; the chosen code is remembered for a possible
			// retry.
			mUserIRCode = mUserIrCodesList.get(position);
			if(mUserIRCode != null){
				sendCommand(mUserIRCode.irCode);
			}
		}
		
	};
	
	/**
	 * One listener serves every sendCommand call, including retries from dialog 1058.
	 */
	private final DeviceManager.OnExcuteOrderCompletedListener listener = new DeviceManager.OnExcuteOrderCompletedListener() {
		
		@Override
		public void onExcuteSuccess() {
			if (!isDestory) {
				 runOnUiThread(new Runnable(){
					@Override
					public void run() {
						Toast.makeText(UserIRCodeListActivity.this, R.string.commamd_send_successful, Toast.LENGTH_SHORT).show();
					}
				 });
			}
		}
		@Override
		public void onExcuteFailed(final uSDKErrorConst errorCode) {
			// isFinishing is also checked, so no dialog is started while the activity is closing.
			// RET_USDK_DEV_OFFLINE_ERR maps to dialog 1059; any other error maps to 1058.
			if (!isDestory && !isFinishing()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(errorCode == uSDKErrorConst.RET_USDK_DEV_OFFLINE_ERR){
							showDialog(1059);	
						}else{
							showDialog(1058);	
						}
					}
				});
			}
		}
	};
	
	private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // The list may still be null when the ListView first queries the adapter.
            return  mUserIrCodesList == null ? 0 : mUserIrCodesList.size();
        }

        @Override
        public Object getItem(int position) {
            // The item click handler reads the list by position itself instead of going through
            // getItem.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The holder and the shared click listener are set up only on first inflation;
                // recycled rows reuse both.
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.ir_learn_mylist_item, null);
                ViewHolder holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.command_name);
                holder.edit = (ImageButton) convertView.findViewById(R.id.del_command);
                holder.edit.setOnClickListener(mOnClickListener);
                convertView.setTag(holder);
            }
                
            ViewHolder holder = (ViewHolder) convertView.getTag();
            HongwaiOrder.UserIRCode command = null;
            try {
				command = mUserIrCodesList.get(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(command != null)
			{
			    // The id is rewritten on every bind, so a row recycled from position 7 to position
			    // 2 deletes entry 2. The id is only reset when an entry exists.
			    holder.edit.setId(position);
				holder.name.setText(command.name);
			}
            
            // Visibility is reapplied on every bind, because recycled rows keep the state from
            // their previous position.
            if (isEdit) {
                holder.edit.setVisibility(View.VISIBLE);
            } else {
                holder.edit.setVisibility(View.GONE);
            }
            
            return convertView;
        }
    };
	class ViewHolder{
		TextView name;
		ImageButton edit;
	}
	/**
	 * Wraps the IR code string as the value of a single device attribute under a fixed key. If
	 * DeviceManager knows no device for mMac, nothing is sent and neither callback runs.
	 */
	private void sendCommand(String modelString){
		DeviceManager mgr = DeviceManager.getInstance();
		ArrayList<uSDKDeviceAttribute> attrlist = new ArrayList<uSDKDeviceAttribute>();
		uSDKDeviceAttribute attr = new uSDKDeviceAttribute("60w0ZT", modelString);
		attrlist.add(attr);
		Device device = DeviceManager.getInstance().getDevice(mMac);
		if(device != null)
			mgr.sendOrder(device, attrlist, listener);
	}
	@Override
	 protected Dialog onCreateDialog(int id) {
		 Dialog dialog = null;
			switch(id){
				case 1058:
					dialog = NewDialogHelper.getPopupDialog(this, null, R.string.send_order_failed, R.string.send_order_again,R.string.cancel, new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							if(mUserIRCode != null)
								sendCommand(mUserIRCode.irCode);
						}
						
					}, null);
					break;
				case 1059:
					dialog = NewDialogHelper.showPopupDialog(this, null, R.string.err_message_device_not_online, true, new View.OnClickListener() {			
						@Override
						public void onClick(View v) {
							finish();
						}
					}, null);
					break;
			}
			return dialog;
	 }

}
