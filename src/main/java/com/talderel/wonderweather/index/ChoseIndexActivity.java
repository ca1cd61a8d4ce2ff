/*
 * Lets the user pick exactly nine life indices from a fixed list of 25 names and returns the
 * choice to the caller. The incoming flags are copied, and list taps edit only that copy while
 * capping selections at nine. The confirm button requires nine selections. It then saves the flags
 * to shared preferences as a "#"-joined string, publishes the chosen names on
 * WeatherIndexApiHandler.chosenIndexName and returns the flags as the result. The adapter reads
 * the same working copy, so each row's checkbox shows the current selection.
 */
package com.talderel.wonderweather.index;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talderel.wonderweather.R;
import com.talderel.wonderweather.model.api.WeatherIndexApiHandler;
import com.talderel.wonderweather.navigation.base.UHAcitivity;
import com.talderel.wonderweather.util.WeatherImageUtils;

import java.util.ArrayList;

public class ChoseIndexActivity extends UHAcitivity {
	public static final int REQUEST_INDEX_CODE = 100;
	public static final int RESULT_INDEX_CODE = 101;
	public static final String INTENT_INDEX = "city_indexflags";
	public static final String SHAREDPREFERENCE_INDEX = "indexflags";
	public static final String SHAREDPREFERENCE_INDEX_KEY = "indexflagskey";//更改后的内容
	private boolean[] mIndexFlags;
	private boolean[] mTmpIndexFlags;
	private String[] mAllIndex;
	private Button choseIndexBack;
	private ListView choseIndexListView;
	private Button choseIndexConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chose_index);

		mAllIndex = new String[] { "空调开启指数", "晨练指数", "舒适度指数", "穿衣指数", "钓鱼指数",
				"防晒指数", "逛街指数", "感冒指数", "划船指数", "交通指数", "路况指数", "晾晒指数", "美发指数",
				"啤酒指数", "放风筝指数", "空气污染扩散条件指数", "化妆指数", "旅游指数",
				"紫外线强度指数", "风寒指数", "洗车指数", "心情指数", "运动指数", "雨伞指数",
				"中暑指数" };
		// The caller passes the flags under SHAREDPREFERENCE_INDEX. The array needs one entry per
		// name in mAllIndex, because list positions index straight into it.
		mIndexFlags = getIntent().getBooleanArrayExtra(SHAREDPREFERENCE_INDEX);
		// 保存数值以便比较
		mTmpIndexFlags = new boolean[mIndexFlags.length];
		for (int i = 0; i < mIndexFlags.length; i++) {
			mTmpIndexFlags[i] = mIndexFlags[i];
		}
		choseIndexBack = (Button) findViewById(R.id.chose_index_back);
		choseIndexListView = (ListView) findViewById(R.id.chose_index_listview);
		// 返回按钮
		choseIndexBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes without calling setResult, so the caller receives a canceled result and
				// no flags.
				finish();
			}
		});
		// 确认按钮
		choseIndexConfirm = (Button) findViewById(R.id.chose_index_confirm);
		choseIndexConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// finishnum counts positions where the edited flags match the originals; tcount
				// counts selected indices.
				int finishnum=0;//确认相同的
				int tcount = 0; //选择数目
				for (int i = 0; i < mIndexFlags.length; i++) {
					if (mTmpIndexFlags[i] == mIndexFlags[i]) {
						finishnum ++;
					}
					
					if(mTmpIndexFlags[i]){
						tcount ++;
					}
					
				}
				
				// Taps cannot push the selection above nine, so passing this check means exactly
				// nine are selected. With 7 selected, the toast asks for 2 more.
				if(tcount>=9){
					if (finishnum == mIndexFlags.length) {
						finish();
					}
					//存入本地
					String[] valueToke = new String[mTmpIndexFlags.length];
					for (int i = 0; i < mTmpIndexFlags.length; i++) {
						if(mTmpIndexFlags[i]){
							valueToke[i] = "true";
						}else {
							valueToke[i] = "false";
						}
					}
					// Stored in index order as a single string such as "true#false#...", which can
					// be read back by splitting on "#".
					setSharedPreference(SHAREDPREFERENCE_INDEX_KEY,valueToke);
					//存入指数名称
					ArrayList<String> chosenIndexName=new ArrayList<String>();
					for (int i = 0; i < mTmpIndexFlags.length; i++) {
						if(mTmpIndexFlags[i]){
							// Names come from mAllIndex, so the full names are published even
							// where the list shows shortened ones.
							chosenIndexName.add(mAllIndex[i]);
						}
					}
					WeatherIndexApiHandler.chosenIndexName=chosenIndexName;
					//回传数据
					Intent intent = new Intent();
					// The edited array goes back under INTENT_INDEX with RESULT_INDEX_CODE.
					intent.putExtra(INTENT_INDEX, mTmpIndexFlags);
					setResult(RESULT_INDEX_CODE, intent);
					finish();
				}else{
					Toast.makeText(ChoseIndexActivity.this,
							"已选指数少于9个，请再添加" + (9 - tcount) + "个", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		ChoseIndexResultAdapter mChoseIndexResultAdapter = new ChoseIndexResultAdapter(
				ChoseIndexActivity.this, mAllIndex);
		choseIndexListView.setAdapter(mChoseIndexResultAdapter);
		choseIndexListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The ViewHolder that getView stored as the row's tag gives direct access to the
				// row's checkbox.
				ViewHolder vHollder = (ViewHolder) view.getTag();
				int tmpNum = 0;
				for (int i = 0; i < mTmpIndexFlags.length; i++) {
					if (mTmpIndexFlags[i] == true) {
						++tmpNum;
					}
				}
				// Unchecking is always allowed, but checking only while fewer than nine are
				// selected. With nine checked, tapping an unchecked row shows the toast and
				// changes nothing.
				if (mTmpIndexFlags[position] || tmpNum < 9) {
					// 判断是否已选择
					vHollder.checkBox.toggle();
					mTmpIndexFlags[position] = mTmpIndexFlags[position] ? false
							: true;
				} else {
					Toast.makeText(ChoseIndexActivity.this, "选择数目已超过九个",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**
	 * 设置SharedPreference
	 *
	 * @param key
	 * @param erp
	 */
	private void setSharedPreference(String key, String[] erp) {
		SharedPreferences sPref = getSharedPreferences(SHAREDPREFERENCE_INDEX,Context.MODE_PRIVATE);
		String value = "";  //拼接的字符串
		String rs = "#";  //正则表达式的规则
		// A null or empty array writes nothing. Otherwise each value is followed by "#", so
		// {"true","false"} becomes "true#false#"; commit writes synchronously.
		if (erp != null && erp.length > 0) {
			for (String s:erp) {
				value += s;  
				value += rs;
			}
			SharedPreferences.Editor editor = sPref.edit();
			editor.putString(key, value);
			editor.commit();
		}
	}

	/**
	 * Adapter over a private copy of the index names. Each row takes its icon from
	 * WeatherImageUtils.getIndexRes and its checked state from mTmpIndexFlags.
	 */
	class ChoseIndexResultAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private String[] mIndexs;

		public ChoseIndexResultAdapter(Context context, String[] strings) {
			this.mInflater = LayoutInflater.from(context);
			// The copy keeps the renames done in getView from changing mAllIndex.
			mIndexs = new String[strings.length];
			for (int i = 0; i < strings.length; i++) {
				mIndexs[i] = strings[i];
			}
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// How many items are in the data set represented by this Adapter.
			return mIndexs.length;
		}

		@Override
		public Object getItem(int position) {
			// Get the data item associated with the specified position in the
			// data set.
			return mIndexs[position];
		}

		@Override
		public long getItemId(int position) {
			// Get the row id associated with the specified position in the list.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Get a View that displays the data at the specified position in
			// the data set.
			Log.v("MyListViewBase", "getView " + position + " " + convertView);
			ViewHolder holder;
			// A new row is inflated and its child views are cached in a ViewHolder tag; a recycled
			// row reuses that holder.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.chose_index_item, null);
				holder = new ViewHolder();
				holder.img = (ImageView) convertView
						.findViewById(R.id.chose_index_item_img);
				holder.name = (TextView) convertView
						.findViewById(R.id.chose_index_item_name);
				holder.content = (TextView) convertView
						.findViewById(R.id.chose_index_item_content);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.chose_index_item_checkbox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Two long names are shortened before the icon lookup and display. The change is
			// written back into mIndexs, so later calls see the short form.
			if (mIndexs[position].equals("紫外线强度指数")) {
				mIndexs[position] = "紫外线指数";
			}
			if (mIndexs[position].equals("空调开启指数")) {
				mIndexs[position] = "空调指数";
			}
			int drawableId = WeatherImageUtils.getIndexRes(mIndexs[position]);
			holder.img.setImageResource(drawableId);
			holder.name.setText(mIndexs[position]);
			holder.content.setText(mIndexs[position]);
			Log.i("MyListViewBase", "mIndexFlags=" + mTmpIndexFlags[position]);
			// Set on every bind, so a recycled row never keeps another position's checked state.
			holder.checkBox.setChecked(mTmpIndexFlags[position]);

			return convertView;
		}
	}

	/**
	 * Caches a row's child views so getView and onItemClick avoid repeated findViewById calls.
	 */
	private class ViewHolder {
		private ImageView img;
		private TextView name;
		private TextView content;
		private CheckBox checkBox;
	}
}
