/*
 * Lists devices found in AP mode and lets the user pick one with a radio button and, while
 * editable, rename each device in place. Whenever a list is supplied, names are reset to the app
 * name plus a 1-based index. getView and the listeners share two indexes: mSelectIndex marks the
 * chosen row, and mCurrentFocusIndex marks the row whose name field holds the single TextWatcher
 * that writes typed text back into its device. The listeners find their row from the view id,
 * which getView sets to the position on every bind.
 */
package com.galdarix.uhome.airmanager.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.usdk.DeviceAtAPMode;

import java.util.List;

public class NewDeviceAdapter extends BaseAdapter
{
	private Context mContext;
	private List<DeviceAtAPMode> mDeviceInfos;
	/**
	 * Starts at 0, so the first device is selected until the user picks another.
	 */
	private int mSelectIndex = 0;
	private boolean mEditable = true;
	/**
	 * -1 means no name field has taken focus yet.
	 */
	private int mCurrentFocusIndex = -1;
	
	public NewDeviceAdapter(Context context, List<DeviceAtAPMode> infos)
	{
		mContext = context;
		mDeviceInfos = infos;
		modifyDefaultNameOfDevices();
	}
	
	public void setDeviceInfos(List<DeviceAtAPMode> infos)
	{
		mDeviceInfos = infos;
		modifyDefaultNameOfDevices();
	}
	
	/**
	 * Redraws only when the mode actually changes, switching every row between a plain name label
	 * and an editable field.
	 */
	public void setEditable(boolean editable)
	{
		if(editable != mEditable)
		{
			mEditable = editable;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Overwrites each nickname in place on the shared objects; for example, with three devices the
	 * names become the app name followed by 1, 2 and 3.
	 */
	private void modifyDefaultNameOfDevices()
	{
		if(mDeviceInfos != null)
		{
			Resources resources = mContext.getResources();
			for(int i=0; i<mDeviceInfos.size(); i++)
			{
				DeviceAtAPMode deviceAtAPMode = mDeviceInfos.get(i);
				deviceAtAPMode.mDeviceNickName = new StringBuilder(String.valueOf(resources.getString(R.string.app_name))).append(i+1).toString();
			}
		}
	}
	
	@Override
	public int getCount()
	{
		return mDeviceInfos != null ? mDeviceInfos.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if(convertView == null)
		{
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_new_device_item, null);
			holder.deviceName = (TextView)convertView.findViewById(R.id.nameShower);
			holder.deviceNameEdit = (EditText)convertView.findViewById(R.id.nameEdit);
			holder.radioButton = (RadioButton)convertView.findViewById(R.id.selectButton);
			holder.deviceNameEdit.setOnFocusChangeListener(mOnEditFocusChangeListener);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Ids are replaced with the row position so the listeners can map a view back to its list
		// index; they are given before the name field requests focus. Later lookups on recycled rows
		// must therefore go through the holder.
		holder.radioButton.setId(position);
		holder.deviceNameEdit.setId(position);
		
		DeviceAtAPMode deviceInfo = mDeviceInfos.get(position);
		if(mEditable)
		{
			holder.deviceName.setVisibility(View.GONE);
			holder.deviceNameEdit.setVisibility(View.VISIBLE);
			// Until some field has had focus, every editable row asks for it; after that only the
			// row at the remembered index does, so focus stays on the field being edited across
			// redraws.
			if(mCurrentFocusIndex == -1 || position == mCurrentFocusIndex)
			{
				holder.deviceNameEdit.requestFocus();
			}
		}
		else
		{
			holder.deviceName.setVisibility(View.VISIBLE);
			holder.deviceNameEdit.setVisibility(View.GONE);
		}
		holder.deviceName.setText(deviceInfo.mDeviceNickName);
		// The watcher is detached before the text is set, so filling a recycled field does not
		// write this row's name into the device at mCurrentFocusIndex.
		holder.deviceNameEdit.removeTextChangedListener(mEditTextWatcher);
		holder.deviceNameEdit.setText(deviceInfo.mDeviceNickName);
		// The watcher is reattached only on the focused field, which also records that field's
		// position as the focus index again.
		if(holder.deviceNameEdit.hasFocus())
		{
			mCurrentFocusIndex = position;
			holder.deviceNameEdit.addTextChangedListener(mEditTextWatcher);
		}
		
		Editable etext = holder.deviceNameEdit.getText();
		// Puts the cursor after the last character so that typing adds to the end of the name.
		if(etext instanceof Spannable)
		{
		     Spannable spanText = (Spannable)etext;
		     Selection.setSelection(spanText, etext.length());
		}
		
		holder.radioButton.setChecked(mSelectIndex == position);
		// On a recycled row the shared listener is already attached and may fire during setChecked
		// above; because the id already equals this position, a checked state only sets
		// mSelectIndex to the value it already had.
		holder.radioButton.setOnCheckedChangeListener(mOnCheckedChangeListener);
		
		return convertView;
	}
	
	private View.OnFocusChangeListener mOnEditFocusChangeListener = new View.OnFocusChangeListener()
	{
		
		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{			
			// Gaining focus moves the single watcher to this field and records its row; losing
			// focus detaches it so that edits in other fields do not reach the list.
			if(hasFocus)
			{
				mCurrentFocusIndex = v.getId();
				((EditText)v).addTextChangedListener(mEditTextWatcher);
			}
			else
			{
				((EditText)v).removeTextChangedListener(mEditTextWatcher);
			}
		}
	};	
	
	private TextWatcher mEditTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Edits are saved only after some field has had focus; an index that no longer fits
			// the list is caught and printed instead of thrown.
			if(mCurrentFocusIndex != -1)
			{				
				try {
					DeviceAtAPMode deviceAtAPMode = mDeviceInfos.get(mCurrentFocusIndex);
					deviceAtAPMode.mDeviceNickName = s.toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	
    private class ViewHolder
    {
    	TextView deviceName;
    	EditText deviceNameEdit;
    	RadioButton radioButton;
    }
    
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
            int index = buttonView.getId();
			
			if(isChecked)
			{
				// Unchecking never clears the selection; only a newly checked button changes it,
				// and the redraw then unchecks every other row.
				mSelectIndex = index;
			}
			
			notifyDataSetChanged();
		}
	};
	
	
	public DeviceAtAPMode getSelectDeviceInfos()
	{
		// Returns null when there is no list or when the stored index falls outside it.
		return (mDeviceInfos != null && mSelectIndex >= 0 && mSelectIndex < mDeviceInfos.size()) ? mDeviceInfos.get(mSelectIndex) : null;
	}
	
	public int getSelectindex()
	{
		return mSelectIndex;
	}

}
