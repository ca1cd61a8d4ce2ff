/*
 * Builds and shows modal dialogs from two layouts: a one-button message box and a two-button
 * yes/no box. Each factory inflates its layout and fills the text views. It then wires every
 * button to cancel the dialog before passing the click to the caller's optional listener. Finally
 * it shows the dialog and returns it. When the activity is already finishing, nothing is built and
 * null is returned, so callers must check the result.
 */
package com.galdarix.uhome.airmanager.helper;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galdarix.uhome.airmanager.R;

public class DialogHelper {
	
	/**
	 * new a infor dialog
	 * @param context
	 * @param msg
	 * @return the dialog reference
	 */
	public static Dialog newAlarmDialog(Activity context, String msg, final View.OnClickListener listener) {
		// Stays null and is returned unchanged when the activity is finishing.
		Dialog  dialog = null;
		if (!context.isFinishing()) {
			View view = LayoutInflater.from(context).inflate(R.layout.dialog_alarm, null);
			dialog = new Dialog(context, R.style.dialog);
			dialog.setContentView(view);
			// Touches outside do not dismiss the dialog. The back key still cancels it by default,
			// and in that case no listener is called.
			dialog.setCanceledOnTouchOutside(false);
			TextView textView = (TextView) view.findViewById(R.id.alarm_content);
			textView.setText(msg);
			Button button = (Button)view.findViewById(R.id.alarm_btn);			
			// Final copy of the dialog so the anonymous click handler can capture it.
			final Dialog dialogToCancel = dialog;
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The dialog is cancelled before the listener runs, so a listener that opens
					// another dialog or finishes the activity finds this one already closed.
					dialogToCancel.cancel();
					if (listener != null) {
						listener.onClick(v);
					}
				}
			});
			dialog.show();
		}
		return dialog;
	}
	
	/**
	 * new a information dialog
	 * @param context
	 * @param msg
	 * @return the dialog reference
	 */
	public static Dialog newInforDialog(Activity context, String title, String msg, final View.OnClickListener listener) {

		Dialog  dialog = null;
		if (!context.isFinishing()) {
			// Reuses the alarm layout but also fills its title view, unlike the variant above.
			View view = LayoutInflater.from(context).inflate(R.layout.dialog_alarm, null);
			dialog = new Dialog(context, R.style.dialog);
			dialog.setContentView(view);
			dialog.setCanceledOnTouchOutside(false);

			TextView titlextView = (TextView) view.findViewById(R.id.alarm_title);
			TextView textView = (TextView) view.findViewById(R.id.alarm_content);
			textView.setText(msg);
			titlextView.setText(title);
			Button button = (Button)view.findViewById(R.id.alarm_btn);			
			final Dialog dialogToCancel = dialog;
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialogToCancel.cancel();
					if (listener != null) {
						listener.onClick(v);
					}
				}
			});
			dialog.show();
		}
		return dialog;
	}
	
	/**
	 * new a information dialog
	 * @param context
	 * @param msg
	 * @return the dialog reference
	 */
	public static Dialog newInforDialog(Activity context, String title, String msg, 
			final View.OnClickListener listenerYes, final View.OnClickListener listenerNo) {

		Dialog  dialog = null;
		if (!context.isFinishing()) {
			// Uses a separate layout with a title, a content text and two buttons.
			View view = LayoutInflater.from(context).inflate(R.layout.dialog_long_message, null);
			dialog = new Dialog(context, R.style.dialog);
			dialog.setContentView(view);
			dialog.setCanceledOnTouchOutside(false);

			TextView titlextView = (TextView) view.findViewById(R.id.longMessage_title);
			TextView textView = (TextView) view.findViewById(R.id.longMessage_content);
			textView.setText(msg);
			titlextView.setText(title);
			Button buttonYes = (Button)view.findViewById(R.id.long_message_ok_btn);	
			Button buttonNo = (Button)view.findViewById(R.id.long_message_cancel_btn);	
			final Dialog dialogToCancel = dialog;
			buttonYes.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialogToCancel.cancel();
					if (listenerYes != null) {
						listenerYes.onClick(v);
					}
				}
			});
			// The no button also cancels first; with a null listener it only closes the dialog.
			buttonNo.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    dialogToCancel.cancel();
                    if (listenerNo != null) {
                        listenerNo.onClick(v);
                    }
                }
            });
			dialog.show();
		}
		return dialog;
	}
}
