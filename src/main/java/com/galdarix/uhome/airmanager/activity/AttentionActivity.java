/*
 * Lists three contact rows, for WeChat, Weibo and mail, and acts on a tap by row index. A row
 * click and a tap on the row's arrow button both end in doAttenton with index 0, 1 or 2, the
 * button carrying that index as its view id. WeChat and Weibo are opened by explicit component
 * only when checkPackage finds them installed, and an account name is copied to the clipboard
 * after a launch; mail opens a chooser of apps that handle a mailto address.
 */
package com.galdarix.uhome.airmanager.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.helper.NewDialogHelper;

public class AttentionActivity extends BaseActivity {

	/**
	 * The order matters: each string's index is its case number in doAttenton.
	 */
	private int[] items = { R.string.attent_us_weixin, R.string.attent_us_weibo,
			R.string.attent_us_contact };
	private ListView mListView;
	private AdapterView.OnItemClickListener mListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			doAttenton(position);
		}
	};

	/**
	 * The arrow button takes its own clicks away from the row, so this listener handles them using
	 * the id that getView set.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			doAttenton(v.getId());
		}
	};
	private BaseAdapter mAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.list_item_setting_button, null);
				ViewHolder holder = new ViewHolder();
				holder.mTitle = (TextView) convertView
						.findViewById(R.id.textName);
				holder.mIcon = (ImageButton) convertView
						.findViewById(R.id.imageButton);
				holder.mIcon.setOnClickListener(mOnClickListener);
				convertView.setTag(holder);
			}

			// Reused rows keep their holder; the id, icon and title are reset on every bind,
			// because a recycled row may now stand for another position.
			ViewHolder holder = (ViewHolder) convertView.getTag();

			// the button id carries the row position for doAttenton
			holder.mIcon.setId(position);
			holder.mIcon.setImageResource(R.drawable.setting_arrow);
			holder.mTitle.setText(items[position]);

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return items.length;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_attention);

		mListView = (ListView) findViewById(R.id.listView);
		mListView.setAdapter(mAdapter);
		// A transparent selector removes the pressed highlight from the rows.
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mListView.setOnItemClickListener(mListener);
	}

	private void doAttenton(int id) {
		switch (id) {
		case 0:
			// WeChat opens only after a confirm in the selection dialog, whereas Weibo and mail
			// start at once.
			NewDialogHelper.showAttentionSelectDialog(this,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (checkPackage("com.tencent.mm")) {
								try {
									Intent intentToWeiXin = new Intent();
									// LauncherUI is addressed directly; any exception while
									// starting it shows the failure popup instead.
									ComponentName cmp = new ComponentName(
											"com.tencent.mm",
											"com.tencent.mm.ui.LauncherUI");
									intentToWeiXin
											.setAction("android.intent.action.MAIN");
									intentToWeiXin.addCategory(Intent.CATEGORY_LAUNCHER);
									intentToWeiXin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intentToWeiXin.setComponent(cmp);
									// weixin is installed.
									startActivityForResult(intentToWeiXin, 0);
									// The copy happens only after startActivityForResult returned
									// without throwing.
									copyAndCliper("example_wechat");
								} catch (Exception e) {
									NewDialogHelper.showPopupDialog(
											AttentionActivity.this, null,
											R.string.share_to_weixin_failed,
											true, null, null);
								}
							} else {
								NewDialogHelper.showPopupDialog(
										AttentionActivity.this, null,
										R.string.share_to_weixin_not_install,
										true, null, null);
							}
						}
					});

			break;
		case 1:
			if (checkPackage("com.sina.weibo")) {
				try {
					Intent intentToWeiBo = new Intent();
					ComponentName cmp = new ComponentName("com.sina.weibo",
							"com.sina.weibo.EditActivity");
					intentToWeiBo.setAction("android.intent.action.MAIN");
					intentToWeiBo.addCategory(Intent.CATEGORY_LAUNCHER);
					intentToWeiBo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intentToWeiBo.setComponent(cmp);
					// weibo is installed.
					startActivityForResult(intentToWeiBo, 0);
					copyAndCliper("example_weibo");
				} catch (Exception e) {
					NewDialogHelper.showPopupDialog(AttentionActivity.this,
							null, R.string.share_to_weibo_failed, true, null,
							null);
				}
			} else {
				// weibo is not install.
				Uri uri = Uri.parse("http://weibo.com/example_weibo");
				// When Weibo is absent, its web page opens in whatever app handles the link,
				// instead of showing a popup.
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
			break;
		case 2:
			sendMailByIntent();
			break;
		default:
			break;
		}
	}

	public void sendMailByIntent() {
		String reciver = new String("support@mail.example");
		Uri uri = Uri.parse("mailto:" + reciver);
		// ACTION_SENDTO with a mailto URI limits the targets to mail apps, and createChooser lists
		// them under the given title each time.
		Intent myIntent = new Intent(android.content.Intent.ACTION_SENDTO, uri);
		startActivity(Intent.createChooser(myIntent,
				getString(R.string.attent_us_chose_mail)));
	}

	private void copyAndCliper(String strOfShare) {
		// This is the older android.text.ClipboardManager, which holds plain text only.
		ClipboardManager clbm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		clbm.setText(strOfShare);
		if (clbm.hasText()) {
			clbm.getText();
		}

	}

	private boolean checkPackage(String packageName) {
		// A null or empty name returns false before the package manager is asked.
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			// GET_UNINSTALLED_PACKAGES also finds apps that were removed with their data kept;
			// NameNotFoundException means the package is not present.
			getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Holds a row's two child views so that getView skips findViewById when a row is reused.
	 */
	class ViewHolder {
		TextView mTitle;
		ImageButton mIcon;
	}
}
