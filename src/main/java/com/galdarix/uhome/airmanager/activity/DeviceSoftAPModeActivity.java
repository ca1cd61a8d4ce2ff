/*
 * Runs soft-AP setup on the parent's step panels. It searches for devices that broadcast their own
 * access point, checks the chosen device's nickname, connects to that device and fetches the Wi-Fi
 * networks it can see. It then takes a password, binds the network and registers the device with
 * the server. mDeviceToBeAdded, mSelectedAP and mPasswdText carry choices from one step to the
 * next and must all be set before setWifiToDevice runs. The bind and server work runs on a worker
 * thread that posts results back with runOnUiThread, which is also why showToast can be called
 * from any thread. The volatile isInterupted flag, set by a quick double back press during step 4,
 * lets that worker stop without touching the UI.
 */
package com.galdarix.uhome.airmanager.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.adapter.NewDeviceAdapter;
import com.galdarix.uhome.airmanager.adapter.WifiServiceAdapter;
import com.galdarix.uhome.airmanager.city.City;
import com.galdarix.uhome.airmanager.city.CityDatabaseHelper;
import com.galdarix.uhome.airmanager.datastore.WifiPasswordHelper;
import com.galdarix.uhome.airmanager.helper.NewDialogHelper;
import com.galdarix.uhome.airmanager.server.LoginInfo;
import com.galdarix.uhome.airmanager.server.RemoteDeviceFetchHelper;
import com.galdarix.uhome.airmanager.server.ReturnDataConvertHelper;
import com.galdarix.uhome.airmanager.server.ServerHelper;
import com.galdarix.uhome.airmanager.usdk.DeviceAtAPMode;
import com.galdarix.uhome.airmanager.usdk.DeviceSearchFilterHelper;
import com.galdarix.uhome.airmanager.usdk.USDKHelper;
import com.galdarix.uhome.airmanager.usdk.listener.OnAPModeDeviceSearchListener;
import com.galdarix.uhome.airmanager.usdk.listener.OnConnectDeviceAtAPModeListener;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceConfigInfo;
import com.galdarix.uhome.usdk.api.uSDKDeviceConfigInfoAP;
import com.galdarix.uhome.usdk.api.uSDKDeviceTypeConst;

import java.util.ArrayList;
import java.util.List;

public class DeviceSoftAPModeActivity extends DeviceConfigActivity
{
	/**
	 * Up to 20 local searches 1000 ms apart, so when the device never shows up the wait after a
	 * bind lasts about 20 seconds.
	 */
	private static final int SOFTAP_DEVICE_SEARCH_TIMES = 20;
	private static final long SOFTAP_CHECK_INTERVAL = 1000;
	private static final int FETCH_APS_RETRY_TIMES = 3;  //当搜索不到wifi时重试最大次数
	
	private NewDeviceAdapter mNewDeviceAdapter;
	private WifiServiceAdapter mWifiListAdapter;
	
	private DeviceAtAPMode mDeviceToBeAdded;
	private List<uSDKDeviceConfigInfoAP> mConfigInfoAPList;
	private uSDKDeviceConfigInfoAP mSelectedAP;
	
	/**
	 * Tapping a network row always asks for a password, even when one is stored.
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			mSelectedAP = mConfigInfoAPList.get(position);
			//输入密码
			setViewByStep(3);
		}
	};
	
	/**
	 * Uses the clicked view's id as the index into mConfigInfoAPList, so each row button must
	 * carry its row position as its id. With a stored password for the SSID the bind starts at
	 * once; otherwise the password panel opens.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int position = v.getId();
			
			mSelectedAP = mConfigInfoAPList.get(position);
			
			mPasswdText = WifiPasswordHelper.getPassword(DeviceSoftAPModeActivity.this, mSelectedAP.getSsid());  //获取保存的密码
			
			if (mPasswdText != null)  //已经保存密码
			{
				setWifiToDevice();
			}
			else
			{
				setViewByStep(3);
			}
		}
	};
		
	private CityDatabaseHelper mCityDatabaseHelper;

	private String mPasswdText;
	/**
	 * Checked by onConfigFail so no dialog opens after the activity is destroyed, since the worker
	 * thread can outlive it.
	 */
	private boolean isDestroyed = false;
	private long lastTimeOfBackPress = 0;
	/**
	 * Written by onBackPressed on the UI thread and read by the worker in setWifiToDevice;
	 * volatile so the worker sees the change.
	 */
	private volatile boolean isInterupted = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		isDestroyed = false;
		
		mCityDatabaseHelper = new CityDatabaseHelper(this);
		
		mNewDeviceAdapter = new NewDeviceAdapter(this, null);
		mNewDeviceListView.setAdapter(mNewDeviceAdapter);
		
		setButtons();
		
		searchAndDisplayDeviceAtAPMode();
	}
	
	@Override
	protected void onDestroy()
	{
		isDestroyed = true;
		super.onDestroy();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Checked on every resume, so coming back from the city screen without a choice opens it
		// again; a selected city is needed later to register the device.
		checkIfNeedChooseCity();
	}
	
	private void checkIfNeedChooseCity()
	{
		City city = mCityDatabaseHelper.getCitysSelected();
		if (city == null)
		{
			startActivity(new Intent(this, CityLocateActivity.class));
		}
	}
	
	@Override
	protected void setViewByStep(int step)
	{
		super.setViewByStep(step);
		
		// Step 3 appends "SSID:" and the chosen network's name to the network title the parent has
		// just set.
		if (step == 3)  //输入密码
		{
			if (mSelectedAP != null)
			{
				mTitleTextView.setText(new StringBuilder(getResources().getString(R.string.network))
						.append("SSID:").append(mSelectedAP.getSsid()).toString());
			}
		}
	}
	
	private void setButtons()
	{
		mButtonRefresh.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				searchAndDisplayDeviceAtAPMode();
			}
		});
		
		mButtonNext.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showWifiListView();
			}
		});
		
		mButtonPrevious.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setViewByStep(1);
			}
		});
		
		mButtonLink.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only this path reads the typed password; the stored-password path sets
				// mPasswdText itself.
				mPasswdText = mPasswordEdit.getEditableText().toString();
				setWifiToDevice();
			}
		});
		
		mButtonFinish.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				configComplete();
			}
		});
	}
	
	private void searchAndDisplayDeviceAtAPMode()
	{
		// Resets to step 1 and shows a progress dialog; the callback replaces the list and
		// dismisses the dialog only when the search reports it was not interrupted.
		setViewByStep(1);
		
		NewDialogHelper.showProgressDialog(this, null, R.string.hint_search_device_ap);
		
		USDKHelper usdkHelper = USDKHelper.getInstance(this);
		
		usdkHelper.searchDevicesAtAPMode(uSDKDeviceTypeConst.SMART_HOME, new OnAPModeDeviceSearchListener()
		{
			@Override
			public void onSearchFinished(final List<DeviceAtAPMode> devices, boolean isInterrupted)
			{
				if (!isInterrupted)
				{
					runOnUiThread(
							new Runnable()
							{
								@Override
								public void run()
								{
									mNewDeviceAdapter.setDeviceInfos(devices);
									mNewDeviceAdapter.notifyDataSetChanged();
									
									NewDialogHelper.dismissLastShownProgressDialog();
								}
							}
						);
				}
			}
		});
	}
	
	//用于过滤ssid为空串或者无法获取ssid的情况
	private List<uSDKDeviceConfigInfoAP> filterAPList(List<uSDKDeviceConfigInfoAP> aps)
	{
		// Null or empty input gives null; otherwise the result is a new list that may be empty. An
		// SSID that is blank after trimming is dropped, and so is an entry whose check throws,
		// after it is logged.
		if (aps != null && aps.size() > 0)
		{
			List<uSDKDeviceConfigInfoAP> apList = new ArrayList<uSDKDeviceConfigInfoAP>();
			
			for (uSDKDeviceConfigInfoAP ap : aps)
			{
				try
				{
					if (!ap.getSsid().trim().equals(""))
					{
						apList.add(ap);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			
			return apList;
		}
		else
		{
			return null;
		}
	}
	
	private void showWifiListView()
	{
		// Checks run in order: no selection, null nickname, blank nickname after trim, then a name
		// LoginInfo rejects. Each failure shows a toast and stops before any connection is made.
		mDeviceToBeAdded = mNewDeviceAdapter.getSelectDeviceInfos();
		
		if (mDeviceToBeAdded == null)
		{
			showToast(R.string.choose_device_to_config);
		}
		else if (mDeviceToBeAdded.mDeviceNickName == null)
		{
			showToast(R.string.input_illegal);
		}
		else //检查用户输入是否合法
		{
			// The trimmed name is written back, so the bind and the server call later use it.
			mDeviceToBeAdded.mDeviceNickName = mDeviceToBeAdded.mDeviceNickName.trim();
			if (mDeviceToBeAdded.mDeviceNickName.equals(""))  //输入为空字符串
			{
				showToast(R.string.input_illegal);
			}
			else if (! LoginInfo.isAcceptNewName(mDeviceToBeAdded.mDeviceNickName))  //输入为重名
			{
				showToast(R.string.input_duplicate);
			}
			else
			{
				NewDialogHelper.showProgressDialog(this, null, R.string.hint_get_wifi);
				
				final USDKHelper usdkHelper = USDKHelper.getInstance(this);
				
				usdkHelper.connectToDeviceAtAPMode(this, mDeviceToBeAdded, new OnConnectDeviceAtAPModeListener()
				{
					@Override
					public void onConnectFinished(ConnectResult result)
					{
						// On a successful connection, tries up to three fetches with no pause
						// between them and stops at the first non-empty filtered list; a fetch
						// that throws is logged and counts as one attempt.
						if (result == ConnectResult.SUCCESS)
						{
							//增加重试3次，获取wifilist
							for (int i = 0; i < FETCH_APS_RETRY_TIMES; i++)
							{
								try
								{
									mConfigInfoAPList = filterAPList(usdkHelper.getDeviceConfigInfo().getAplist());
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
								if (mConfigInfoAPList != null && mConfigInfoAPList.size() > 0)
								{
									break;
								}
							}
							
							if (mConfigInfoAPList != null && mConfigInfoAPList.size() > 0)
							{
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										mWifiListAdapter = new WifiServiceAdapter(DeviceSoftAPModeActivity.this, mConfigInfoAPList);
										mWifiListView.setAdapter(mWifiListAdapter);
										mWifiListView.setOnItemClickListener(mOnItemClickListener);
										mWifiListAdapter.setOnButtonClickListener(mOnClickListener);
										
										setViewByStep(2);
									}
								});
							}
							else
							{
								showToast(R.string.ap_link_fail);
							}
						}
						else
						{
							showToast(R.string.ap_link_fail);
						}
						
						// Dismissed on every path; when there is a list, this is posted after the
						// list setup, so it runs after it.
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								NewDialogHelper.dismissLastShownProgressDialog();
							}
						});
					}
				});
			}
		}
	}
	
	private void setWifiToDevice()
	{
		// The keyboard is closed and the configuring panel shown before the slow work starts. The
		// password is stored for this SSID before binding, so it is kept even if the bind fails.
		hideSoftInput();
		
		setViewByStep(4);
		
		WifiPasswordHelper.savePassword(DeviceSoftAPModeActivity.this, mSelectedAP.getSsid(), mPasswdText);
		
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				boolean isConfigSuccess = false;
				
				// Reset at the start of each attempt so an earlier interruption does not cancel
				// this one.
				isInterupted = false;  //重置中断状态
				
				// Read before binding; its MAC drives the later local search, and it is sent to
				// the server.
				uSDKDeviceConfigInfo currentLinkDevice = USDKHelper.getInstance(DeviceSoftAPModeActivity.this).getDeviceConfigInfo();
				
				//调用USDK接口向设备绑定wifi
				boolean bindSuccess = USDKHelper.getInstance(DeviceSoftAPModeActivity.this).bindApToConnectedDeviceAtAPModeSync(
						DeviceSoftAPModeActivity.this, mSelectedAP, mPasswdText, mDeviceToBeAdded.mDeviceNickName);
				
				// If the user aborts during the bind, the thread ends here with no UI change.
				if ( !isInterupted)
				{					
					//调用服务器接口向服务器设置设备信息
					if (bindSuccess)
					{
						LoginInfo loginInfo = LoginInfo.getLoginInfo();

						if (loginInfo != null && loginInfo.accessToken != null && loginInfo.user != null && loginInfo.user.userId != null)
						{
							City city = mCityDatabaseHelper.getCitysSelected();
							
							if (currentLinkDevice != null && city != null)
							{
								// Registration needs a full login (token, user and user id), the
								// linked device info and a selected city; if any is missing,
								// isConfigSuccess stays false and the failure dialog follows.
								ServerHelper.ServerOperation serverOperation = new ServerHelper.BindDeviceOperation(loginInfo.user.userId, null,
										currentLinkDevice, city, mDeviceToBeAdded.mDeviceNickName);
								
								ServerHelper.RequestReturn requestReturn = serverOperation.executeSync();
								
								if (isInterupted)  // 回退以被影响
								{
									return;
								}
								
								// Needs HTTP 200; the server's message is shown whenever the body
								// parses, even when retCode reports a failure.
								if (requestReturn != null && requestReturn.code == 200)
								{
									ReturnDataConvertHelper.ReturnInfo returnInfo = ReturnDataConvertHelper.getReturnInfo(requestReturn.retString);
									if (returnInfo != null)
									{
										showToast(returnInfo.retInfo);
									}
									
									// Only a retCode of 0 leads on to the wait and the remote
									// check.
									if (returnInfo != null && returnInfo.retCode == 0)
									{									
										//重复搜索设备20次，20s拿不到就退出
										for (int i = 0; i < SOFTAP_DEVICE_SEARCH_TIMES; i++)
										{
											try
											{
												// The loop only waits for a device with the linked
												// MAC to appear locally; whether it is found does
												// not set isConfigSuccess.
												List<uSDKDevice> newDevices = USDKHelper.getInstance(DeviceSoftAPModeActivity.this).getDevices(true, 
														new DeviceSearchFilterHelper.SpecialMacFilter(currentLinkDevice.getDeviceMac()));
												if (isInterupted)
												{
													return;
												}
												
												if (newDevices != null && newDevices.size() > 0)
												{
													break;
												}
											}
											catch (Exception e)
											{
												e.printStackTrace();
											}
											
											try
											{
												Thread.sleep(SOFTAP_CHECK_INTERVAL);
											}
											catch (Exception e)
											{
												e.printStackTrace();
											}
										}
										
										// After the wait, unless aborted, the result is decided by
										// the remote fetch, which must succeed and return at least
										// one device.
										if (! isInterupted)
										{
											//判断是否新设备已被添加，利用获取服务器上设备worker添加设备完成
											RemoteDeviceFetchHelper.RemoteDeviceFetchResult result = RemoteDeviceFetchHelper.getRemoteDevicesSync(DeviceSoftAPModeActivity.this);
									
											if (result.isFetchSuccess && result.deviceInfos != null && result.deviceInfos.size() > 0)
											{
												isConfigSuccess = true;
											}
										}
										else
										{
											return;
										}
									}
								}
							}
						}
					}
					
					// Every early return above skips this, so an aborted thread shows neither step
					// 5 nor the failure dialog.
					if (! isInterupted)
					{
						if (isConfigSuccess)
						{
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									setViewByStep(5);
								}
							});
						}
						else
						{
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									onConfigFail();
								}
							});
						}
					}
				}
			}
		}).start();
	}
	
	private void onConfigFail()
	{
		if (! isDestroyed)
		{
			// Back and outside touches cannot dismiss the dialog, so the user must confirm it, and
			// confirming closes this activity.
			Dialog dialog = NewDialogHelper.showPopupDialog(DeviceSoftAPModeActivity.this, null, R.string.softap_fail_hint
					, true, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					finish();
				}
			}, null);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
		}
	}
	
	private void configComplete()
	{
		// Finish opens the home screen and closes this one.
		startActivity(new Intent(DeviceSoftAPModeActivity.this, HomeActivity.class));
		finish();
	}
	
	private void showToast(final String message)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(DeviceSoftAPModeActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void showToast(final int mesId)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(DeviceSoftAPModeActivity.this, mesId, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	public void onBackPressed()
	{
		// Back walks the panels in reverse; from step 5 it goes back to searching.
		int step = getCurrentStep();
		
		switch (step)
		{
		case 1:
			super.onBackPressed();
			break;
			
		case 2:
			setViewByStep(1);
			break;
			
		case 3:
			setViewByStep(2);
			break;
			
		case 4:
			// To abort step 4, two presses must come less than 500 ms apart. Presses at 1000 and
			// 1300 ms differ by 300, so the second one sets the flag and leaves; a single press
			// only shows a hint. The time is stored on every press.
			long currentTime = System.currentTimeMillis();
			if (currentTime - lastTimeOfBackPress < 500)
			{
				isInterupted = true;  //收到中断请求
				super.onBackPressed();
			}
			else
			{
				showToast(R.string.do_not_quit_hint);
			}
			lastTimeOfBackPress = currentTime;
			
			break;
			
		case 5:
			setViewByStep(1);
			break;
		}
	}
}
