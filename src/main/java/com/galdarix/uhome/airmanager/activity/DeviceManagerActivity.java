/*
 * Shows each air box as a group in an expandable list, with its bound infrared devices (devType
 * "AC" or "AP") as the group's children. updateData picks one of three sources: the server, the
 * single virtual device, or the local device list. Each source fills mRemoteDevices and
 * mIRDevicesMap, which the adapter reads by group position and by mac. Edit mode exposes the
 * unbind and rename controls, and renaming swaps the list for an edit panel. Server calls run off
 * the UI thread and post their results back with runOnUiThread, and isDestroyed keeps background
 * callbacks from opening dialogs once the activity is gone.
 */
package com.galdarix.uhome.airmanager.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.uhome.airmanager.AirBoxApplication;
import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.database.DBHelper;
import com.galdarix.uhome.airmanager.device.Device;
import com.galdarix.uhome.airmanager.device.DeviceManager;
import com.galdarix.uhome.airmanager.device.DeviceManager.OnExcuteOrderCompletedListener;
import com.galdarix.uhome.airmanager.device.Volume;
import com.galdarix.uhome.airmanager.helper.AirBoxIRDeviceHelper;
import com.galdarix.uhome.airmanager.helper.NewDialogHelper;
import com.galdarix.uhome.airmanager.helper.ToastHelper;
import com.galdarix.uhome.airmanager.inforcenter.InforDBHelper;
import com.galdarix.uhome.airmanager.server.BasicOperate.OnOperateExcuteEndListener;
import com.galdarix.uhome.airmanager.server.BasicResult;
import com.galdarix.uhome.airmanager.server.GetIRDevices;
import com.galdarix.uhome.airmanager.server.IRDevice;
import com.galdarix.uhome.airmanager.server.LoginInfo;
import com.galdarix.uhome.airmanager.server.RemoteDeviceFetchHelper;
import com.galdarix.uhome.airmanager.server.RemoteDeviceFetchHelper.OnRemoteDeviceFetchListener;
import com.galdarix.uhome.airmanager.server.ReturnDataConvertHelper.DeviceInfo;
import com.galdarix.uhome.airmanager.server.ReturnDataConvertHelper.ReturnInfo;
import com.galdarix.uhome.airmanager.server.ServerHelper;
import com.galdarix.uhome.airmanager.server.ServerHelper.OnRequestCompletedListener;
import com.galdarix.uhome.airmanager.server.SetAMMode;
import com.galdarix.uhome.airmanager.server.UnbindIRDevice;
import com.galdarix.uhome.airmanager.server.UserAirMode;
import com.galdarix.uhome.airmanager.service.NotifyService;
import com.galdarix.uhome.airmanager.usdk.USDKHelper;
import com.galdarix.uhome.airmanager.utils.Util;
import com.galdarix.uhome.airmanager.view.NewSwitch14;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.api.uSDKNotificationCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceManagerActivity extends BaseActivity {

	final static String TAG = "DeviceManagerActivity";

	/**
	 * When true, groups show the unbind and rename-arrow buttons and children show unbind. It is
	 * toggled by the edit button and the back key, and set again after a rename or a box unbind.
	 */
	private boolean isEditMode = false;
	/**
	 * Set false in onCreate and true in onDestroy. The dialog helpers check it so that late
	 * background callbacks do not touch a destroyed activity.
	 */
	private boolean isDestroyed = false;
	/**
	 * Set true by any non-null GetIRDevices result and false on the first failed one. The group
	 * view shows the add button only while it is true; the local and virtual loads leave it
	 * unchanged.
	 */
	private boolean isFetched = false;

	private LayoutInflater mLayoutInflater;
	/**
	 * Keyed by box mac. The server path merges into this map with putAll rather than replacing it,
	 * so entries for macs from an earlier load stay until they are overwritten.
	 */
	private Map<String, ArrayList<IRDevice>> mIRDevicesMap;
	/**
	 * Group order in this list defines the group positions that getGroupView writes into button
	 * ids and tags. The click listeners index back into this list with those positions.
	 */
	private List<DeviceInfo> mRemoteDevices;

	private ExpandableListView mListView;
	private Button mEditButton;
	private Button mAddButton;

	private View mViewDeviceChoose;
	private View mViewDeviceEdit;
	private EditText mNameEdit;
	private Button mButtonOk;
	private Button mButtonCancel;
	/**
	 * The box whose name is being edited. The choose listener sets it, and updateDeviceName and
	 * its rename callback read it.
	 */
	private DeviceInfo mDeviceInfoChoosed;
	/**
	 * One instance is reused across volume dialogs and is reset to Volume.DEFAULT each time a
	 * dialog opens.
	 */
	private Volume mVolume;
	private TextView mVolumeTextValue;
	/**
	 * The arrows step mVolume and then refresh the value label of the most recently opened volume
	 * dialog.
	 */
	private View.OnClickListener mDialogOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mVolume != null) {
				if (v.getId() == R.id.vs_iv_left_arrow) {
					mVolume.decrease();
				} else if (v.getId() == R.id.vs_iv_right_arrow) {
					mVolume.increase();
				}

				if (mVolumeTextValue != null)
					mVolumeTextValue.setText(mVolume.valueString());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_manager);
		isDestroyed = false;
		mIRDevicesMap = new HashMap<String, ArrayList<IRDevice>>();
		mViewDeviceChoose = findViewById(R.id.deviceListView);
		mListView = (ExpandableListView) findViewById(R.id.listView);
		mEditButton = (Button) findViewById(R.id.buttonEdit);
		mAddButton = (Button) findViewById(R.id.buttonAdd);
		mLayoutInflater = LayoutInflater.from(this);
		// The adapter reads mRemoteDevices, which stays null until the first load, so
		// getGroupCount returns 0 until then.
		mListView.setAdapter(mListAdapter);
		mListView.setGroupIndicator(null);

		mEditButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 增加提示
				if (DeviceManager.getInstance().hasVirtualDevice())
					showNotLoginTip();
				else
					setEditMode(!isEditMode);
			}
		});

		mAddButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (DeviceManager.getInstance().hasVirtualDevice())
					showNotLoginTip();
				else {
					Intent intent = new Intent(DeviceManagerActivity.this, EasyLinkActivity.class);
					// The result is handled in onActivityResult, which reloads on result code 1
					// whatever the request code.
					intent.putExtra("fastconfig_ret_flag", false);
					startActivityForResult(intent, 0);
				}
			}
		});

		mViewDeviceEdit = findViewById(R.id.deviceEditView);
		mNameEdit = (EditText) findViewById(R.id.nameEdit);
		mButtonOk = (Button) findViewById(R.id.buttonOk);
		mButtonCancel = (Button) findViewById(R.id.buttonCancel);

		mButtonOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateDeviceName();
			}
		});

		mButtonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelNameEdit();
			}
		});

		// The list panel starts visible. onResume reloads only while it is visible, so coming back
		// during a name edit does not reload.
		mViewDeviceChoose.setVisibility(View.VISIBLE);
		mViewDeviceEdit.setVisibility(View.GONE);

		checkVirtualVisual();
	}

	private void showNotLoginTip() {
		if (!isFinishing())
			NewDialogHelper.showPopupDialog(this, null, R.string.setting_not_login, true, null, null);
	}

	/**
	 * With a virtual device, both buttons keep the edit button's RGB but get alpha 150 of 255; for
	 * example 0xFF336699 becomes 0x96336699. Otherwise the bottom bar is hidden on the local net
	 * and shown elsewhere.
	 */
	private void checkVirtualVisual() {
		if (DeviceManager.getInstance().hasVirtualDevice()) {
			int color = mEditButton.getTextColors().getDefaultColor();
			mEditButton.setTextColor(Color.argb(150, Color.red(color), Color.green(color), Color.blue(color)));
			mAddButton.setTextColor(Color.argb(150, Color.red(color), Color.green(color), Color.blue(color)));
		} else if (DeviceManager.getInstance().isLocalNet())
			findViewById(R.id.ll_bottom).setVisibility(View.GONE);
		else
			findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == 1) {
			updateData();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mViewDeviceChoose.getVisibility() == View.VISIBLE)
			updateData();
	}

	/**
	 * Sources are tried in priority order. If the user is not logged in, has no virtual device and
	 * is not on the local net, nothing is loaded and the old data stays.
	 */
	private void updateData() {
		LoginInfo loginInfo = LoginInfo.getLoginInfo();
		DeviceManager devMgr = DeviceManager.getInstance();
		if (loginInfo != null && !devMgr.hasVirtualDevice() && !devMgr.isLocalNet())
			getDeviceForServer();
		else if (devMgr.hasVirtualDevice())
			getVirtualDevice(devMgr);
		else if (devMgr.isLocalNet())
			getLocalDevice(devMgr);
	}

	/**
	 * Rebuilds both collections from the DeviceManager list. Each non-null device becomes one
	 * group with up to two children, AC first, then AP. updateIRDevice runs before either getter
	 * is read.
	 */
	private void getLocalDevice(DeviceManager devMgr) {
		if (mRemoteDevices == null)
			mRemoteDevices = new ArrayList<DeviceInfo>();
		else
			mRemoteDevices.clear();

		if (mIRDevicesMap == null)
			mIRDevicesMap = new HashMap<String, ArrayList<IRDevice>>();
		else
			mIRDevicesMap.clear();

		for (int i = 0; i < devMgr.getDeviceList().size(); i++) {
			Device dev = devMgr.getDevice(i);
			if (dev != null) {
				ArrayList<IRDevice> irList = new ArrayList<IRDevice>();
				DeviceInfo devInfo = new DeviceInfo();
				devInfo.mac = dev.mac;
				devInfo.name = dev.name;
				dev.updateIRDevice();
				if (dev.getAcDevice() != null)
					irList.add(dev.getAcDevice());
				if (dev.getApDevice() != null)
					irList.add(dev.getApDevice());
				mRemoteDevices.add(devInfo);
				mIRDevicesMap.put(devInfo.mac, irList);
			}
		}

		expandAllItems();
	}

	/**
	 * Always produces exactly one group, for the device stored under the fixed key "00000000". Its
	 * child list gets the AC entry, then the AP entry.
	 */
	private void getVirtualDevice(DeviceManager devMgr) {
		if (mRemoteDevices == null)
			mRemoteDevices = new ArrayList<DeviceInfo>();
		else
			mRemoteDevices.clear();

		if (mIRDevicesMap == null)
			mIRDevicesMap = new HashMap<String, ArrayList<IRDevice>>();
		else
			mIRDevicesMap.clear();

		ArrayList<IRDevice> irList = new ArrayList<IRDevice>();
		Device dev = devMgr.getDevice("00000000");
		DeviceInfo devInfo = new DeviceInfo();
		devInfo.mac = dev.mac;
		devInfo.name = dev.name;
		irList.add(dev.getAcDevice());
		irList.add(dev.getApDevice());
		mRemoteDevices.add(devInfo);
		mIRDevicesMap.put(devInfo.mac, irList);

		expandAllItems();
	}

	/**
	 * The progress dialog is shown first, then the box list is refreshed on the ServerHelper
	 * executor. The fetch listener ignores its success flag and list; getIRDevices reads
	 * LoginInfo.deviceInfos instead, runs on the listener's thread and posts its UI changes
	 * itself.
	 */
	private void getDeviceForServer() {
		showProgressDialog(null, R.string.hint_get_irdevices);
		ServerHelper.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				RemoteDeviceFetchHelper.getRemoteDevices(DeviceManagerActivity.this,
						new OnRemoteDeviceFetchListener() {

							@Override
							public void onRemoteDeviceFetchhFinished(boolean isFetchSuccess,
									List<DeviceInfo> remoteDevices) {
								getIRDevices();
							}
						});
			}
		});

	}

	/**
	 * For each box, fetches the IR devices synchronously, rewrites that box's stored bind info and
	 * collects the lists by mac. The first null result stops the loop and shows a failure popup,
	 * while boxes already fetched keep their results.
	 */
	private void getIRDevices() {
		final List<DeviceInfo> remoteDevices = LoginInfo.getLoginInfo().deviceInfos;
		final Map<String, ArrayList<IRDevice>> fetchedIRDevices = new HashMap<String, ArrayList<IRDevice>>();
		if (remoteDevices != null && remoteDevices.size() >= 0) {
			Log.d(TAG, "get IRDevices from server");
			LoginInfo loginInfo = LoginInfo.getLoginInfo();
			if (loginInfo != null) {
				for (DeviceInfo deviceInfo : remoteDevices) {
					GetIRDevices operate = new GetIRDevices(deviceInfo.mac);
					GetIRDevices.IRDevicesResult r = (GetIRDevices.IRDevicesResult) operate.operateSync();
					if (r != null) {
						isFetched = true;
						ArrayList<IRDevice> irDevices = r.irDeviceList;
						// Clearing before binding keeps IR devices the server no longer reports
						// from staying in the database. The clearing also happens when the
						// returned list is null.
						DBHelper.clearBindInfor(deviceInfo.mac);
						if (irDevices != null) {
							fetchedIRDevices.put(deviceInfo.mac, irDevices);
							for (IRDevice irdev : irDevices) {
								// A devType other than "AC" or "AP" still reaches the map and the
								// list, but nothing is stored in the database for it.
								if (irdev.devType.equals("AC")) {
									DBHelper.bindACDevice(deviceInfo.mac, irdev.toJsonObject().toString());
								} else if (irdev.devType.equals("AP")) {
									DBHelper.bindAPDevice(deviceInfo.mac, irdev.toJsonObject().toString());
								}
							}
						}
					} else {
						isFetched = false;
						showWithDialog(R.string.get_bind_device_list_failed);
						break;
					}
				}

			}

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The group list and the map are replaced on the UI thread only, so the
					// adapter never sees them change in the middle of a layout.
					mRemoteDevices = remoteDevices;
					mIRDevicesMap.putAll(fetchedIRDevices);
					mListAdapter.notifyDataSetChanged();
					expandAllItems();
					hideProgressDialog();
				}
			});
		} else {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// A null box list lands here: the adapter then reports zero groups and the
					// list empties.
					mRemoteDevices = remoteDevices;
					mListAdapter.notifyDataSetChanged();
				}
			});
			hideProgressDialog();
		}
	}

	private void showWithDialog(final int resId) {
		if (!isDestroyed) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					NewDialogHelper.showPopupDialog(DeviceManagerActivity.this, null, resId, true, null, null);
				}
			});
		}
	}

	/**
	 * Collapsing first makes expandGroup act even on groups that are already expanded. Every group
	 * ends up expanded with its child rows built from the current data.
	 */
	private void expandAllItems() {
		for (int i = 0; i < mListAdapter.getGroupCount(); ++i) {
			mListView.collapseGroup(i);
			mListView.expandGroup(i);
		}
	}

	@Override
	protected void onDestroy() {
		isDestroyed = true;
		super.onDestroy();
	}

	private void setEditMode(boolean editMode) {
		isEditMode = editMode;
		mListAdapter.notifyDataSetChanged();
		if (isEditMode) {
			mEditButton.setText(R.string.complete);
		} else {
			mEditButton.setText(R.string.device_edit);
		}
	}

	/**
	 * Either a message string or a resource id can be passed; sendVolumeCMD passes "" and 0.
	 */
	private void showProgressDialog(final String message, final int mesId) {
		if (!isDestroyed) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					NewDialogHelper.showProgressDialog(DeviceManagerActivity.this, message, mesId);
				}
			});
		}
	}

	/**
	 * Posts to the UI thread, so it can be called from background callbacks. Each call dismisses
	 * only the most recently shown progress dialog.
	 */
	private void hideProgressDialog() {
		if (!isDestroyed) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					NewDialogHelper.dismissLastShownProgressDialog();
				}
			});
		}
	}

	/**
	 * Back first closes the name panel, then leaves edit mode, and only then finishes.
	 */
	@Override
	public void onBackPressed() {
		if (mViewDeviceEdit != null && mViewDeviceEdit.isShown()) {
			cancelNameEdit();
		} else if (isEditMode) {
			setEditMode(!isEditMode);
		} else {
			super.onBackPressed();
		}
	}

	private void cancelNameEdit() {
		mViewDeviceChoose.setVisibility(View.VISIBLE);
		mViewDeviceEdit.setVisibility(View.GONE);
	}

	/**
	 * Checks run in this order: no network (flag -1) shows a toast; a missing login or chosen box
	 * silently does nothing; then an empty name, special characters and a duplicate name each show
	 * a toast. Only after these does the server rename start.
	 */
	private void updateDeviceName() {

		LoginInfo loginInfo = LoginInfo.getLoginInfo();
		if (-1 == Util.getNetworFlg(this)) {
			ToastHelper.showToast(this, R.string.net_error);
			return;
		}

		if (loginInfo != null && mDeviceInfoChoosed != null) {
			// Trimmed first, so a name made only of spaces counts as empty.
			final String newName = mNameEdit.getEditableText().toString().trim();
			if (newName == null || newName.equals("")) {
				ToastHelper.showToast(this, R.string.input_illegal);
				return;
			}
			if (Util.isSpecialString(newName)) {
				ToastHelper.showToast(this, R.string.input_illegal_word);
				return;
			}

			if (!LoginInfo.isAcceptNewName(newName)) {
				ToastHelper.showToast(this, R.string.input_duplicate);
				return;
			}
			showProgressDialog(null, R.string.hint_update_device_name);
			ServerHelper.renameDevice(mDeviceInfoChoosed.mac, newName, new OnRequestCompletedListener() {

				@Override
				public void onRequestCompleted(int code, final ReturnInfo returnInfo, String retString) {
					hideProgressDialog();
					if (returnInfo != null) {
						if (returnInfo.retCode == 0) {
							// mDeviceInfoChoosed is an element of mRemoteDevices, so this updates
							// the group in place before the list is handed to DeviceManager.
							if (mDeviceInfoChoosed != null)
								mDeviceInfoChoosed.name = newName;
							DeviceManager.getInstance().setRemoteDevices(mRemoteDevices);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									NotifyService.updateForced(getApplication(), mDeviceInfoChoosed.mac);
									mViewDeviceChoose.setVisibility(View.VISIBLE);
									mViewDeviceEdit.setVisibility(View.GONE);
									setEditMode(false);
								}
							});

						} else {
							// A non-zero retCode shows the server's own retInfo text. A null
							// returnInfo only hides the progress dialog.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									NewDialogHelper.showPopupDialog(DeviceManagerActivity.this, returnInfo.retInfo, 0,
											true, null, null);
								}
							});
						}
					}
				}
			});
		}
	}

	/**
	 * Success only hides the progress dialog. Failure offers a retry that calls this method again
	 * with the same device and level, as often as the user confirms.
	 */
	private void sendVolumeCMD(final Device dev, final int level) {
		if (dev != null) {
			showProgressDialog("", 0);
			DeviceManager.getInstance().sendVolumeCtrlCMD(dev, level, new OnExcuteOrderCompletedListener() {

				@Override
				public void onExcuteSuccess() {
					hideProgressDialog();
				}

				@Override
				public void onExcuteFailed(uSDKErrorConst errorCode) {
					Log.e(TAG, "sendVolumeCtrlCMD failed:" + errorCode + " | " + errorCode.getValue());
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							hideProgressDialog();
							NewDialogHelper.getPopupDialog(DeviceManagerActivity.this, null, R.string.volume_retry,
									R.string.sure, R.string.cancel, new OnClickListener() {

										@Override
										public void onClick(View v) {
											sendVolumeCMD(dev, level);
										}
									}, null).show();
						}
					});
				}

			});
		}
	}

	/**
	 * The tag holds the Integer group position set in getGroupView. Real devices must be online
	 * and report isSmallLoop before the dialog opens; the virtual device skips both checks.
	 */
	private final OnClickListener mVolumeSettingOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int groupPosition = (Integer) v.getTag();
			if (mRemoteDevices != null && mRemoteDevices != null) {
				if (groupPosition >= 0 && groupPosition < mRemoteDevices.size()) {
					DeviceInfo deviceInfo = mRemoteDevices.get(groupPosition);
					Device device = DeviceManager.getInstance().getDevice(deviceInfo.mac);
					if (device != null) {
						if (!device.isVitualDevice) {
							if (device.isOffline()) {
								NewDialogHelper.showPopupDialog(DeviceManagerActivity.this, null,
										R.string.device_offline, true, null, null);
								return;
							}

							if (!device.isSmallLoop()) {
								NewDialogHelper.showPopupDialog(DeviceManagerActivity.this, null,
										R.string.volume_fail_small_loop, true, null, null);
								return;
							}
						}

						showVolumeSettingDialog(DeviceManager.getInstance().getDevice(deviceInfo.mac));
					}
				}
			}
		}
	};

	/**
	 * The device's stored volume replaces the default unless it is -1. Each call builds a new
	 * dialog that touches outside it cannot close. btn_left dismisses the dialog and sends
	 * mVolume.value(); btn_right only dismisses it.
	 */
	private void showVolumeSettingDialog(final Device dev) {
		if (dev != null) {
			if (mVolume == null)
				mVolume = new Volume(getResources());
			else
				mVolume.setValue(Volume.DEFAULT);
			int level = dev.getVolume();
			if (level != -1)
				mVolume.setValue(level);
			View view = getLayoutInflater().inflate(R.layout.dialog_volume_setting, null);
			final Dialog dialog = new Dialog(DeviceManagerActivity.this, R.style.dialog);
			dialog.setContentView(view);
			dialog.setCanceledOnTouchOutside(false);

			final ImageView btnDecrease = (ImageView) dialog.findViewById(R.id.vs_iv_left_arrow);
			final ImageView btnIncrease = (ImageView) dialog.findViewById(R.id.vs_iv_right_arrow);
			btnDecrease.setOnClickListener(mDialogOnClickListener);
			btnIncrease.setOnClickListener(mDialogOnClickListener);
			mVolumeTextValue = (TextView) dialog.findViewById(R.id.vs_tv_value);
			mVolumeTextValue.setText(mVolume.valueString());

			final Button btnYes = (Button) dialog.findViewById(R.id.btn_left);
			final Button btnNo = (Button) dialog.findViewById(R.id.btn_right);
			btnYes.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					sendVolumeCMD(dev, mVolume.value());
				}
			});
			btnNo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}

	}

	/**
	 * The view id carries the group position. A null tag, set in edit mode, opens the rename
	 * panel. A non-null tag ("add", outside edit mode) starts adding an IR device. Child rows set
	 * id -1, so they fail the range check.
	 */
	private final OnClickListener mDeviceChooseOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int groupPosition = v.getId();
			if (mRemoteDevices != null) {
				if (groupPosition >= 0 && groupPosition < mRemoteDevices.size()) {
					if (v.getTag() == null) {
						mDeviceInfoChoosed = mRemoteDevices.get(groupPosition);
						mViewDeviceChoose.setVisibility(View.GONE);
						mViewDeviceEdit.setVisibility(View.VISIBLE);
						mNameEdit.requestFocus();
						mNameEdit.setCursorVisible(true);
						if (mDeviceInfoChoosed != null) {
							mNameEdit.setText(mDeviceInfoChoosed.name);
							// Places the cursor at the end of the prefilled name.
							mNameEdit.setSelection(mNameEdit.getText().toString().trim().length());
						}

					} else {

						DeviceInfo deviceInfo = mRemoteDevices.get(groupPosition);
						if (!AirBoxIRDeviceHelper.isOnLine(deviceInfo.mac)) {
							NewDialogHelper.showPopupDialog(DeviceManagerActivity.this, null, R.string.device_offline,
									true, null, null);
							return;
						}

						// The loop keeps the type of the last matching entry. An empty or missing
						// list gives 0, a last "AC" gives 1 and a last "AP" gives 2; for example
						// [AC] gives 1, which opens jump2IrBindPage with argument 1.
						ArrayList<IRDevice> irDevices = mIRDevicesMap.get(deviceInfo.mac);
						int irDeviceType = 0;
						if (irDevices == null || irDevices.size() == 0) {
							irDeviceType = 0;
							Log.d("device", deviceInfo.mac + "  should add ir device AC or AP");
						} else {
							for (IRDevice irDevice : irDevices) {
								if (irDevice.devType.equals("AC")) {
									irDeviceType = 1;
									Log.d("device", deviceInfo.mac + " should add ir device  AP");
								} else if (irDevice.devType.equals("AP")) {
									irDeviceType = 2;
									Log.d("device", deviceInfo.mac + " should add ir device  AC");
								}
							}
						}

						addIRDevice(irDeviceType, deviceInfo.mac);

					}

				}
			}
		}
	};

	/**
	 * Type 0 opens the type-select dialog. Types 1 and 2 open the bind page with arguments 1 and 0
	 * respectively, and any other value does nothing.
	 */
	private void addIRDevice(int irDeviceType, String mac) {
		switch (irDeviceType) {
		case 0:
			AirBoxIRDeviceHelper.showIRTypeSelectDialog(DeviceManagerActivity.this, mac, false, false);
			break;
		case 1:
			AirBoxIRDeviceHelper.jump2IrBindPage(DeviceManagerActivity.this, mac, 1, false);
			break;
		case 2:
			AirBoxIRDeviceHelper.jump2IrBindPage(DeviceManagerActivity.this, mac, 0, false);
			break;
		default:
			break;
		}
	}

	/**
	 * Adjusts the box's UserAirMode after an IR unbind and sends it with a blocking SetAMMode
	 * call. For "AC", mode is reset to 0 unless it is 4 with apflag set, and the AC fields get
	 * fixed values. For other types, only the mode-4-with-apflag case is changed. With neither AC
	 * nor AP left, mode becomes 3.
	 */
	private void updateACMode(String mac, String type) {
		Device dev = DeviceManager.getInstance().getDevice(mac);
		if (dev != null) {
			UserAirMode userMode = dev.getUserAirMode();
			if (TextUtils.equals(type, "AC")) {
				if (userMode.mode != 4 || !userMode.apflag)
					userMode.mode = 0;
				userMode.acflag = false;
				userMode.time = "9999";
				userMode.onoff = "20e00F";
			} else {
				if (userMode.mode == 4 && userMode.apflag) {
					userMode.apflag = false;
					userMode.apOnoff = "20e00F";
				}
			}

			if (dev.getAcDevice() == null && dev.getApDevice() == null)
				userMode.mode = 3;

			SetAMMode setAMMode = new SetAMMode(mac, userMode);
			setAMMode.operateSync();
		}

	}

	/**
	 * A non-negative id is a group position and unbinds the whole box. Child rows carry id -1 and
	 * take the else branch, which unbinds one IR device found through their PositionInfo tag.
	 */
	private final OnClickListener mUnboundOnClickListener = new OnClickListener() {

		@Override
		public void onClick(final View targetView) {
			int groupPosition = targetView.getId();

			if (mRemoteDevices != null) {
				if (groupPosition >= 0 && groupPosition < mRemoteDevices.size()) {

					final DeviceInfo deviceInfo = mRemoteDevices.get(groupPosition);
					// A different warning is shown when this is the last remaining box.
					NewDialogHelper.showPopupDialog(DeviceManagerActivity.this, null,
							mRemoteDevices.size() <= 1 ? R.string.hint_delete_device_only_one
									: R.string.hint_delete_device,
							false, new OnClickListener() {

								@Override
								public void onClick(View v) {
									// 执行解绑
									if (mRemoteDevices != null) {
										final LoginInfo loginInfo = LoginInfo.getLoginInfo();
										if (loginInfo != null && loginInfo.accessToken != null && loginInfo.user != null
												&& loginInfo.user.userId != null) {
											showProgressDialog(null, R.string.hint_deleting_device);
											ServerHelper.unBindDevice(loginInfo.user.userId, deviceInfo.mac,
													new OnRequestCompletedListener() {

														@Override
														public void onRequestCompleted(int code,
																ReturnInfo returnInfo, String retString) {
															hideProgressDialog();
															if (returnInfo != null) {
																if (returnInfo.retCode == 0) {
																	// After the server confirms, local notifications,
																	// alarms and the message subscription for this mac
																	// are dropped before the box list is fetched again.
																	showProgressDialog(null,
																			R.string.hint_now_get_devices);

																	NotifyService.cancelNotify(getApplication(),
																			deviceInfo.mac);
																	InforDBHelper.updateNotify(deviceInfo.mac, 0);
																	InforDBHelper.deleteAlarmBeanByMac(deviceInfo.mac);
																	List<String> airBoxMacList = new ArrayList<String>();
																	airBoxMacList.add(deviceInfo.mac);
																	uSDKNotificationCenter.defaultCenter()
																			.unSubscribeDeviceMessage(airBoxMacList);
																	RemoteDeviceFetchHelper.getRemoteDevices(
																			DeviceManagerActivity.this,
																			new OnRemoteDeviceFetchListener() {

																				@Override
																				public void onRemoteDeviceFetchhFinished(
																						boolean isFetchSuccess,
																						final List<DeviceInfo> remoteDevices) {
																					// The SDK logs in remotely again only when the
																					// refetch succeeds.
																					if (isFetchSuccess) {
																						USDKHelper.getInstance(
																								getApplicationContext())
																								.remoteLoginSDK(null);
																					}

																					hideProgressDialog();
																					runOnUiThread(new Runnable() {
																						@Override
																						public void run() {
																							mRemoteDevices = remoteDevices;
																							// With boxes left, the list refreshes and stays in
																							// edit mode. With none, the local record is cleared,
																							// the user is logged out and sent to the login
																							// screen.
																							if (mRemoteDevices != null
																									&& mRemoteDevices
																											.size() > 0) {
																								mListAdapter
																										.notifyDataSetChanged();
																								expandAllItems();
																								setEditMode(true);
																							} else {
																								DeviceManager
																										.setRemoteDeviceToLocal(
																												getApplicationContext(),
																												loginInfo.user.userId,
																												null);
																								LoginInfo.logout();
																								AirBoxApplication
																										.gotoLoginActivity(
																												DeviceManagerActivity.this);
																							}
																						}
																					});
																				}
																			});
																} else {
																	showUnBindFailDailog(R.string.unbinding_tip_fail);
																	Log.d("error", "unbinding fail");
																}

															} else {
																showUnBindFailDailog(R.string.unbinding_tip_fail);
																Log.d("error", "unbinding fail");
															}
														}
													});
										}
									}
								}

							}, null);
				} else {
					NewDialogHelper.showPopupDialog(DeviceManagerActivity.this, null, R.string.hint_delete_device,
							false, new OnClickListener() {

								@Override
								public void onClick(View v) {
									// The tag is read when the dialog is confirmed: first is the
									// group position and second is the child position, both
									// written by getChildView.
									final PositionInfo positionInfo = (PositionInfo) targetView.getTag();
									if (positionInfo != null && mRemoteDevices != null && mIRDevicesMap != null) {
										final DeviceInfo deviceInfo = mRemoteDevices.get(positionInfo.first);
										final List<IRDevice> irDevices = mIRDevicesMap.get(deviceInfo.mac);
										final IRDevice irDevice = irDevices.get(positionInfo.second);
										LoginInfo loginInfo = LoginInfo.getLoginInfo();
										if (irDevice != null && deviceInfo != null && loginInfo != null) {
											showProgressDialog(null, R.string.hint_ubbound_irdevices);
											UnbindIRDevice unbindIRDevice = new UnbindIRDevice(deviceInfo.mac,
													irDevice);
											unbindIRDevice.operate(new OnOperateExcuteEndListener() {
												@Override
												public void onHttpErr(int errCode) {
													hideProgressDialog();
													showUnBindFailDailog(R.string.unbinding_tip_fail_net_error);
													Log.d("error", "unbinding fail");
												}

												@Override
												public void onExcuteFinished(BasicResult result) {
													hideProgressDialog();
													BasicResult r = result;
													// Any type other than "AC" is unbound as AP.
													// irDevices is the same list object held in
													// mIRDevicesMap, so removing from it on the UI
													// thread lowers the child count that the adapter
													// reports.
													if (r.retCode == 0) {
														if (irDevice.devType.equals("AC")) {
															DBHelper.unBindACDevice(deviceInfo.mac);
														} else {
															DBHelper.unBindAPDevice(deviceInfo.mac);
														}
														updateACMode(deviceInfo.mac, irDevice.devType);
														runOnUiThread(new Runnable() {

															@Override
															public void run() {
																irDevices.remove(irDevice);
																mListAdapter.notifyDataSetChanged();
															}
														});
													} else {
														showUnBindFailDailog(R.string.unbinding_tip_fail);
														Log.d("error", "unbinding fail");
													}

												}
											});

										}
									}
								}
							}, null);
				}

			}
		}
	};

	private void showUnBindFailDailog(final int textId) {
		if (!isDestroyed) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					NewDialogHelper.showPopupDialog(DeviceManagerActivity.this, null, textId, true, null, null);
				}
			});
		}
	}

	/**
	 * The view id is the group position set in getGroupView. collapseGroup returns false for a
	 * group already collapsed, and that group is then expanded, so each tap toggles the group.
	 */
	private final OnClickListener mOnGroupClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int groupPosition = v.getId();
			try {
				if (!mListView.collapseGroup(groupPosition))
					mListView.expandGroup(groupPosition);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.d(TAG, "mOnGroupClickListener, groupPosition:" + groupPosition);
		}
	};

	/**
	 * Groups come from mRemoteDevices and children from mIRDevicesMap by the group's mac. All ids
	 * are 0 and hasStableIds is false, so ids carry no meaning.
	 */
	private final BaseExpandableListAdapter mListAdapter = new BaseExpandableListAdapter() {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Any failed lookup returns null, for example a mac with no map entry or an index out
			// of range. getChildView then leaves the name text unchanged.
			IRDevice retIrDevice = null;
			try {
				DeviceInfo deviceInfo = mRemoteDevices.get(groupPosition);
				ArrayList<IRDevice> irDevices = mIRDevicesMap.get(deviceInfo.mac);
				retIrDevice = irDevices.get(childPosition);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return retIrDevice;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		// -1 marks "not yet read"; the dimension is looked up once and cached.
		private int mChildViewPaddingLeft = -1;

		private int getChildViewPaddingLeft(Resources res) {
			if (mChildViewPaddingLeft == -1)
				mChildViewPaddingLeft = res.getDimensionPixelSize(R.dimen.device_manager_listitem_paddingH);
			return mChildViewPaddingLeft;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			// Children use the same row layout as groups. Listeners are attached only when a row
			// is first inflated; no volume listener is set on child rows, because they keep the
			// volume button hidden.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.list_item_device, null);
				SwitchViewHolder holder = new SwitchViewHolder();
				holder.itemName = (TextView) convertView.findViewById(R.id.textName);
				holder.switcher = (NewSwitch14) convertView.findViewById(R.id.switcher);
				holder.buttonUnbound = (ImageButton) convertView.findViewById(R.id.buttonUnbound);
				holder.buttonChoose = (ImageButton) convertView.findViewById(R.id.buttonChoose);
				holder.buttonVolume = (ImageView) convertView.findViewById(R.id.buttonVolume);

				holder.buttonUnbound.setOnClickListener(mUnboundOnClickListener);
				holder.buttonChoose.setOnClickListener(mDeviceChooseOnClickListener);

				convertView.setTag(holder);
			}

			IRDevice irDevice = (IRDevice) getChild(groupPosition, childPosition);
			SwitchViewHolder holder = (SwitchViewHolder) convertView.getTag();
			if (irDevice != null) {
				holder.itemName.setText(irDevice.devTypeName + "_" + irDevice.brandName + "_" + irDevice.devModelName);
			}
			// Id -1 sends child taps down the PositionInfo branch of the unbind listener. The id
			// is set again on every bind because recycled rows keep their old ids.
			holder.buttonUnbound.setId(-1);
			holder.buttonChoose.setId(-1);
			holder.buttonVolume.setId(-1);// 音量设置
			holder.buttonUnbound.setTag(new PositionInfo(groupPosition, childPosition));
			holder.buttonChoose.setTag(new PositionInfo(groupPosition, childPosition));
			holder.buttonChoose.setVisibility(View.GONE);
			holder.buttonVolume.setVisibility(View.GONE);
			holder.switcher.setVisibility(View.GONE);
			if (isEditMode) {
				holder.buttonUnbound.setVisibility(View.VISIBLE);
			} else {
				holder.buttonUnbound.setVisibility(View.GONE);
			}

			// Only the left padding changes, which indents child rows under their group.
			convertView.setPadding(getChildViewPaddingLeft(convertView.getResources()), convertView.getPaddingTop(),
					convertView.getPaddingRight(), convertView.getPaddingBottom());

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A group whose mac has no entry in the map reports zero children.
			int childrenCount = 0;
			if (mRemoteDevices != null) {
				DeviceInfo deviceInfo = mRemoteDevices.get(groupPosition);
				ArrayList<IRDevice> irDevices = mIRDevicesMap.get(deviceInfo.mac);
				if (irDevices != null) {
					childrenCount = irDevices.size();
				}
			}
			return childrenCount;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			return mRemoteDevices != null ? mRemoteDevices.size() : 0;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.list_item_device, null);
				SwitchViewHolder holder = new SwitchViewHolder();
				holder.itemName = (TextView) convertView.findViewById(R.id.textName);
				holder.switcher = (NewSwitch14) convertView.findViewById(R.id.switcher);
				holder.buttonUnbound = (ImageButton) convertView.findViewById(R.id.buttonUnbound);
				holder.buttonChoose = (ImageButton) convertView.findViewById(R.id.buttonChoose);
				holder.buttonVolume = (ImageView) convertView.findViewById(R.id.buttonVolume);

				holder.buttonUnbound.setOnClickListener(mUnboundOnClickListener);
				holder.buttonChoose.setOnClickListener(mDeviceChooseOnClickListener);
				holder.buttonVolume.setOnClickListener(mVolumeSettingOnClickListener);

				convertView.setOnClickListener(mOnGroupClickListener);

				convertView.setTag(holder);
			}

			// The group click and group button listeners read the group position from these view
			// ids.
			convertView.setId(groupPosition);

			if (mRemoteDevices == null) {
				Log.e("DeviceManagerActivity", "getGroupView : mRemoteDevices == null");
				return convertView;
			}

			DeviceInfo deviceInfo = mRemoteDevices.get(groupPosition);

			// Name first, then the MAC on a second line. With the name "Box", len is 3: characters
			// 0 to 3 stay normal, and from 3 to the end (the newline and "MAC:…") the text is 0.6
			// size and grey.
			String text = deviceInfo.name + "\nMAC:" + deviceInfo.mac;
			int len = deviceInfo.name.length();
			SpannableString msp = new SpannableString(text);
			msp.setSpan(new StyleSpan(Typeface.NORMAL), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			msp.setSpan(new RelativeSizeSpan(0.6f), len, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			msp.setSpan(new ForegroundColorSpan(Color.rgb(142, 138, 126)), len, text.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			SwitchViewHolder holder = (SwitchViewHolder) convertView.getTag();
			ArrayList<IRDevice> irDevices = mIRDevicesMap.get(deviceInfo.mac);
			holder.itemName.setText(msp);
			holder.buttonUnbound.setId(groupPosition);
			holder.buttonChoose.setId(groupPosition);
			// The volume button carries its position in its tag instead of its id;
			// mVolumeSettingOnClickListener reads that tag.
			holder.buttonVolume.setTag(groupPosition);

			if (isEditMode) {
				holder.buttonUnbound.setVisibility(View.VISIBLE);
				holder.buttonChoose.setVisibility(View.VISIBLE);
				holder.buttonVolume.setVisibility(View.GONE);
				holder.switcher.setVisibility(View.GONE);
				// A null tag is what tells mDeviceChooseOnClickListener to open the rename panel
				// rather than the add flow.
				holder.buttonChoose.setTag(null);
				holder.buttonChoose.setImageResource(R.drawable.setting_arrow);
			} else {
				holder.buttonUnbound.setVisibility(View.GONE);
				holder.buttonChoose.setVisibility(View.GONE);

				// the volume button is only shown for this device type
				String typeId = DeviceManager.getInstance().getDevice(deviceInfo.mac).getTypeId();
				if (!TextUtils.equals(typeId,
						"101c120024000810140d00118003944600000000000000000000000000000000"))
					holder.buttonVolume.setVisibility(View.GONE);
				else
					holder.buttonVolume.setVisibility(View.VISIBLE);

				holder.switcher.setVisibility(View.GONE);

				// The add button appears only after a successful server fetch and while the box
				// has fewer than two IR devices. It reuses buttonChoose, which was hidden just
				// above, tagged "add".
				if (irDevices == null || irDevices.size() < 2) {
					if (isFetched) {
						holder.buttonChoose.setImageResource(R.drawable.ic_device_add);
						holder.buttonChoose.setTag("add");
						holder.buttonChoose.setVisibility(View.VISIBLE);
						holder.buttonChoose.setBackgroundResource(0);
					}
				}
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

	};

	/**
	 * Holds one row's views, shared by group and child rows because both use the same layout.
	 */
	private class SwitchViewHolder {
		TextView itemName;
		NewSwitch14 switcher;
		ImageButton buttonUnbound;
		ImageButton buttonChoose;
		ImageView buttonVolume;
	}

	/**
	 * Pair of group position (first) and child position (second), stored as the tag of child row
	 * buttons.
	 */
	private class PositionInfo extends Pair<Integer, Integer> {

		/**
		 * Constructor for a Pair.
		 * 
		 * @param first
		 *            the first object in the Pair
		 * @param second
		 *            the second object in the pair
		 */
		public PositionInfo(Integer first, Integer second) {
			super(first, second);
		}

	}
}
