/*
 * Builds and shows the app's Android dialogs: progress spinners, yes/no and single-button popups,
 * share and share-send sheets, an activation result screen with a countdown, full-screen guide
 * overlays, and selection menus. Every method is static, and most inflate a layout into a Dialog,
 * fill its text from either a String or a string resource id, and wire buttons so that a caller's
 * OnClickListener runs and the dialog is dismissed. Methods named get* return an unshown dialog
 * that the caller must show, while show* methods display it themselves, through show() or the
 * Activity's showDialog. Two static fields carry state between calls, so that a newer progress
 * dialog or kick-out notice replaces the previous one instead of stacking.
 */
package com.galdarix.uhome.airmanager.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.activity.SmartControlActivity;
import com.galdarix.uhome.airmanager.view.WrapContentHeightViewPager;

import java.util.ArrayList;
import java.util.List;

public class NewDialogHelper {
    
    public static final int DIALOG_DEVICE_OFFLINE = 1059;
    public static final int DIALOG_ORDER_EXCUTE_FAILED = 1058;
    public static final int DIALOG_DEVICE_CONNECT_FAILED = 1112; 
    public static final int DIALOG_GUIDE_LINE = 1113;
    public static final int DIALOG_NETWORK_CONNECT_FAILED = 1114;
    public static final int DIALOG_FEED_BACK_FAILED = 1201;
    public static final int DIALOG_FEED_BACK_SUCCESS = 1200;
    public static final int DIALOG_FEED_BACK_CONTENT_NULL = 1202;
    public static final int DIALOG_FEED_BACK_CONTENT_TOO_LONG = 1203;
    public static final int DIALOG_SHARE_CHOOSE = 1300;
    
    public static final int DIALOG_HISTORY_DATA = 2100;
    public static final int DIALOG_SHARE_SEND = 1301;
    public static final int DIALOG_SHARE_FAILD = 1302;
    
    /**
     * Passed to Activity.showDialog and dismissDialog by showProgressDialog(Activity) and
     * hideProgressDialog, and the only id that prepareProgressDialog acts on.
     */
    public static final int DIALOG_ID_PROGRESS = 0;
    
    public static final int DIALOG_RESET_GUIDELINE_STATE_SUCCESS = 1204;
    
    /**
     * Holds the current kick-out notice from showKickUpDialog, so that a second call dismisses the
     * first before showing a new one.
     */
    private static Dialog sDialog;
    /**
     * Set by showProgressDialog(Context, String, int) and cleared by
     * dismissLastShownProgressDialog. Dialogs from getProgressDialog are never recorded here, so
     * that method does not close them.
     */
    private static Dialog sLastShownProgressDialog;
    
    
    /**
     * Returns an unshown progress dialog whose text is the given message. It is not tracked in
     * sLastShownProgressDialog, so the caller owns showing and dismissing it. Outside touches are
     * ignored.
     */
    public static Dialog getProgressDialog(Context context, String message) {
        
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_animation_progressbar, null);
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(layout);
        TextView messageText = (TextView) layout.findViewById(R.id.widget197);
        messageText.setText(message);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
                // back key dismisses the dialog and consumes the event
                boolean resultIncident = false;
                // 4 is KeyEvent.KEYCODE_BACK. Other keys return false, so the dialog's default key
                // handling still applies to them. An exception from dismiss is printed and
                // swallowed, and the key is still reported as consumed.
                if(4 == arg1){
                    try {
                        arg0.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    resultIncident = true;
                }
                return resultIncident;
            }
            
        });
        
        return dialog;
    }
    

    /**
     * Refreshes the message of an existing progress dialog, acting only when id is
     * DIALOG_ID_PROGRESS and the dialog is non-null. A non-null message wins; otherwise mesId is
     * applied as a string resource with no range check, so it must name a real resource when
     * message is null. If the dialog's layout lacks widget197, the call does nothing.
     */
    public static void prepareProgressDialog(Context main,int id, final Dialog dialog, String message,int mesId) {
        if(id == DIALOG_ID_PROGRESS && dialog != null){
            TextView messageText = (TextView) dialog.findViewById(R.id.widget197);
            if(null != messageText){
                if(null != message)
                {
                    messageText.setText(message);
                }
                else
                {
                    messageText.setText(mesId);
                }
            }
        }
    }
    
    /**
     * Closes the dialog tracked in sLastShownProgressDialog if it is still on screen, then clears
     * the reference. If dismiss throws, the exception is printed and the reference stays set.
     */
    public static void dismissLastShownProgressDialog() {
        if (sLastShownProgressDialog != null && sLastShownProgressDialog.isShowing()) {
            try {
                sLastShownProgressDialog.dismiss();
                sLastShownProgressDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a new progress dialog after closing the previously tracked one, so at most one dialog
     * opened through this method is visible at a time. Text comes from message if it is non-null,
     * otherwise from mesId only when mesId is positive; with a null message and a mesId of 0, the
     * layout's own text is left. The back key cancels it, but outside touches do not.
     */
    public static Dialog showProgressDialog(Context main, String message, int mesId) {

        dismissLastShownProgressDialog();

        View layout = LayoutInflater.from(main).inflate(R.layout.dialog_animation_progressbar, null);
        final Dialog dialog = new Dialog(main, R.style.dialog);
        dialog.setContentView(layout);
        TextView messageText = (TextView) layout.findViewById(R.id.widget197);
        if (null != message) {
            messageText.setText(message);
        } else if (mesId > 0) {
            messageText.setText(mesId);
        }

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Recorded after show(), so the next call to this method or to
        // dismissLastShownProgressDialog can close it.
        sLastShownProgressDialog = dialog;

        return dialog;

    }
    
    /**
     * Builds an unshown, non-cancelable yes/no dialog from dialog_txt_yesno, with button labels
     * taken from the yesText and noText string resources. The message falls back to mesId when
     * message is null. Because back and outside touches cannot close it, one of the two buttons is
     * the only way out.
     */
    public static Dialog getPopupDialog(final Activity mainActivity, String message, int mesId,
            int yesText, int noText, final OnClickListener lisYes, final OnClickListener lisNo) {
        final Dialog dialog = new Dialog(mainActivity, R.style.dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        
        dialog.setContentView(R.layout.dialog_txt_yesno);
        TextView tvMessage=(TextView) dialog.findViewById(R.id.dialog_tv_message);
        Button btnYes=(Button) dialog.findViewById(R.id.dialog_btn_yes);
        Button btnNo=(Button) dialog.findViewById(R.id.dialog_btn_no);
        if(null != message)
        {
            tvMessage.setText(message);
        }
        else
        {
            tvMessage.setText(mesId);
        }
        btnYes.setText(yesText);
        btnNo.setText(noText);
        
        btnYes.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View arg0) {
                // The yes button acts only when SmartControlActivity.checkToClick() returns true;
                // otherwise the click does nothing and the dialog stays open. When it acts, lisYes
                // runs before dismiss, so the listener still sees the dialog as showing.
                if(SmartControlActivity.checkToClick()){
                    if(null != lisYes){
                        lisYes.onClick(arg0);
                    }                
                    dialog.dismiss();
                } 
            }       
        });
        
        btnNo.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View arg0) {
                // The no button has no such check: lisNo runs if it is given, and the dialog
                // closes on every click.
                if(null != lisNo){
                    lisNo.onClick(arg0);
                }                
                dialog.dismiss();
            }       
        });
        
        return dialog;
    }
    
    /**
     * Builds the same dialog_pop dialog as the six-argument overload, plus control of the message
     * style: isSmallText left-aligns the text at dialog_small_textSize, otherwise it is centred at
     * dialog_textSize. With onlyYesButton the cancel button is GONE, leaving a single OK button.
     * The dialog is returned unshown, and neither cancelable flag is set.
     */
    public static Dialog getPopupDialog(final Activity mainActivity, String message, int mesId, boolean onlyYesButton,
            final OnClickListener lisYes, final OnClickListener lisNo, boolean isSmallText) {
        LayoutInflater layoutInflater = mainActivity.getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_pop, null);

        final Dialog dialog = new Dialog(mainActivity, R.style.dialog);
        dialog.setContentView(view);

        TextView messageView = (TextView) view.findViewById(R.id.messageView);
        ImageButton buttonOK = (ImageButton) view.findViewById(R.id.buttonOK);
        ImageButton buttonCancel = (ImageButton) view.findViewById(R.id.buttonCancel);

        if (onlyYesButton) {
            buttonCancel.setVisibility(View.GONE);
        }
        else {
            buttonCancel.setVisibility(View.VISIBLE);
        }

        if (null != message) {
            messageView.setText(message);
        }
        else {
            messageView.setText(mesId);
        }
        if (isSmallText) {
            messageView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            // getDimensionPixelSize yields pixels while setTextSize(float) takes sp, so dividing
            // by scaledDensity converts back. For example, 42 px with a scaledDensity of 3.0 gives
            // 14 sp, which renders as 42 px again.
            float textSize = mainActivity.getResources().getDimensionPixelSize(R.dimen.dialog_small_textSize);
            float fontScale = mainActivity.getResources().getDisplayMetrics().scaledDensity;
            messageView.setTextSize(textSize / fontScale);
        } else {
            messageView.setGravity(Gravity.CENTER);
            float textSize = mainActivity.getResources().getDimensionPixelSize(R.dimen.dialog_textSize);
            float fontScale = mainActivity.getResources().getDisplayMetrics().scaledDensity;
            messageView.setTextSize(textSize / fontScale);
        }

        // In the get* popups the listener runs before dismiss; showPopupDialog uses the reverse
        // order.
        buttonOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != lisYes) {
                    lisYes.onClick(v);
                }
                dialog.dismiss();
            }
        });

        buttonCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != lisNo) {
                    lisNo.onClick(v);
                }
                dialog.dismiss();
            }
        });

        return dialog;

    }

    /**
     * Unshown dialog_pop popup with the message at the layout's own gravity and size; otherwise it
     * matches the overload that takes isSmallText. showLatestVersionDialog,
     * showCheckVersionFailDialog and showKickUpDialog call this overload and show the result
     * themselves.
     */
    public static Dialog getPopupDialog(final Activity mainActivity, String message, int mesId, boolean onlyYesButton,
            final OnClickListener lisYes, final OnClickListener lisNo) {

        LayoutInflater layoutInflater = mainActivity.getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_pop, null);

        final Dialog dialog = new Dialog(mainActivity, R.style.dialog);
        dialog.setContentView(view);

        TextView messageView = (TextView) view.findViewById(R.id.messageView);
        ImageButton buttonOK = (ImageButton) view.findViewById(R.id.buttonOK);
        ImageButton buttonCancel = (ImageButton) view.findViewById(R.id.buttonCancel);

        if (onlyYesButton) {
            buttonCancel.setVisibility(View.GONE);
        }
        else {
            buttonCancel.setVisibility(View.VISIBLE);
        }

        if (null != message) {
            messageView.setText(message);
        }
        else {
            messageView.setText(mesId);
        }

        buttonOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != lisYes) {
                    lisYes.onClick(v);
                }
                dialog.dismiss();
            }
        });

        buttonCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != lisNo) {
                    lisNo.onClick(v);
                }
                dialog.dismiss();
            }
        });

        return dialog;

    }
    
    /**
     * Works like the six-argument getPopupDialog, but ignores outside touches and shows the dialog
     * before returning it.
     */
    public static Dialog showPopupDialog(final Activity mainActivity, String message, int mesId, boolean onlyYesButton,
            final OnClickListener lisYes, final OnClickListener lisNo) {

        LayoutInflater layoutInflater = mainActivity.getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_pop, null);

        final Dialog dialog = new Dialog(mainActivity, R.style.dialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);

        TextView messageView = (TextView) view.findViewById(R.id.messageView);
        ImageButton buttonOK = (ImageButton) view.findViewById(R.id.buttonOK);
        ImageButton buttonCancel = (ImageButton) view.findViewById(R.id.buttonCancel);

        if (onlyYesButton) {
            buttonCancel.setVisibility(View.GONE);
        }
        else {
            buttonCancel.setVisibility(View.VISIBLE);
        }

        if (null != message) {
            messageView.setText(message);
        }
        else {
            messageView.setText(mesId);
        }

        buttonOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss happens before the listener runs, so a listener that opens another
                // dialog does so after this one has started closing.
                dialog.dismiss();
                if (null != lisYes) {
                    lisYes.onClick(v);
                }
            }
        });

        buttonCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (null != lisNo) {
                    lisNo.onClick(v);
                }
            }
        });

        dialog.show();
        
        return dialog;

    }

    
    /**
     * Returns null when act is null; otherwise returns an unshown dialogStyleShare dialog with
     * three buttons. buttonWeibo and buttonWeixin each run their listener, when one is given, and
     * then dismiss, while buttonCancel only dismisses. The caller must null-check the result
     * before calling show().
     */
    public static Dialog getShareChooseDialog(Activity act, OnClickListener weiboListener, OnClickListener weixinListener){
        Dialog dialog = null;
        if(act == null){            
            return dialog;
        } 
        
        final Dialog tempDialog = new Dialog(act, R.style.dialogStyleShare);
        dialog = tempDialog;
        tempDialog.setContentView(R.layout.dialog_share);
        final OnClickListener lisWeibo = weiboListener;
        final OnClickListener lisWeixin = weixinListener;
        
        OnClickListener cancelListener = new OnClickListener(){

            @Override
            public void onClick(View v) {
                tempDialog.dismiss();                
            }
            
        };
        
        tempDialog.findViewById(R.id.buttonWeibo).setOnClickListener(
                new OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        if(null != lisWeibo){
                            lisWeibo.onClick(v);
                        }   
                        tempDialog.dismiss();                                    
                    }                    
                });
        
        tempDialog.findViewById(R.id.buttonWeixin).setOnClickListener(
                new OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        if(null != lisWeixin){
                            lisWeixin.onClick(v);
                        } 
                        
                        tempDialog.dismiss();
                    }                    
                });
        
        tempDialog.findViewById(R.id.buttonCancel).setOnClickListener(cancelListener);
        
        return dialog;
    }
    
    /**
     * Shows a result screen with a success or failure image and text, then counts down on a
     * background thread. The back button only dismisses the dialog; it does not stop the countdown
     * or the runnable.
     */
    public static Dialog showActivateResultDialog(Activity act, boolean succ, final Runnable runnableWhenBack){
        Dialog dialog = null;
        if(act == null){            
            return dialog;
        } 

        final Dialog tempDialog = new Dialog(act, R.style.dialogStyleShare);
        dialog = tempDialog;
        final Activity activity = act;
        tempDialog.setContentView(R.layout.activate_result);
        
        final ImageView retImage = (ImageView) tempDialog.findViewById(R.id.retImage);
        ImageView back = (ImageView) tempDialog.findViewById(R.id.btn_back);
        OnClickListener cancelListener = new OnClickListener(){

            @Override
            public void onClick(View v) {
                tempDialog.dismiss();                
            }
            
        };
        back.setOnClickListener(cancelListener);

        final TextView retText = (TextView) tempDialog.findViewById(R.id.retString);
        retText.setTextColor(act.getResources().getColor(R.color.reg_tip_argee_color));
        final TextView progressHint = (TextView) tempDialog.findViewById(R.id.progressHint);
        progressHint.setTextColor(act.getResources().getColor(R.color.reg_tip_reg_ok_color));
        
        if (succ) {
            retImage.setImageResource(R.drawable.ic_reg_ok);
            retText.setText(R.string.register_success);
        } else {
            retImage.setImageResource(R.drawable.get_device_failed);
            retText.setText(R.string.register_fail);
        }
        
        final Thread t = new Thread(new Runnable(){

            @Override
            public void run() {
                // The loop posts 3, 2 and 1 to progressHint and sleeps one second after each, so
                // runnableWhenBack is reached about three seconds after the start. Each value is
                // copied into the final p because the posted Runnable runs later on the UI thread,
                // after progress has changed.
                int progress = 3; 
                
                while(progress > 0){
                    final int p = progress;
                    
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            progressHint.setText(String.format(activity.getResources().getString(R.string.progress_hint), p));
                        }
                    });

                    progress--;
                    
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                
                // The thread dismisses the dialog and runs runnableWhenBack, both on the UI
                // thread, only when the runnable is non-null. With a null runnable the dialog
                // stays open until it is dismissed some other way.
                if(null != runnableWhenBack){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tempDialog.dismiss();
                            runnableWhenBack.run();
                        }
                    });
                }
            }});
        t.start();
        tempDialog.show();
        
        return dialog;
    }
    
    /**
     * Returns null when main is null; otherwise returns an unshown share-send dialog that previews
     * imageUri, if one is given.
     */
    public static Dialog getShareSendDialog(final Activity main,  OnClickListener sendListener, 
            Drawable oldbg, Uri imageUri){
        Dialog dialog = null;
        if(main == null){            
            return dialog;
        }
        
        final Dialog tempDialog = new Dialog(main, R.style.dialogStyleShare);
        dialog = tempDialog;
        final Activity act = main;
        tempDialog.setContentView(R.layout.dialog_share_send);
        final OnClickListener lisSend = sendListener;
        final ImageView imageView = (ImageView) tempDialog.findViewById(R.id.imageView);
        if(null != imageUri){
            imageView.setImageURI(imageUri);
        }
                
        tempDialog.findViewById(R.id.buttonSend).setOnClickListener(
                new OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        // On send, the image view is captured through ScreenShotHelper. A non-null
                        // Uri is attached as the button's tag so sendListener can read it with
                        // v.getTag(); a null Uri shows the share_fail toast instead of calling the
                        // listener. The dialog closes in both cases.
                        Uri uri = ScreenShotHelper.getScreenShotAsUri(act, imageView);
                        if(uri != null){
                            Log.d("uri", "share uri:" + uri.toString());
                            v.setTag(uri);
                            if(null != lisSend){
                                lisSend.onClick(v);
                            }  
                        }
                        else {
                            Log.d("uri", "share uri is null");
                            ToastHelper.showToast(act, R.string.share_fail);
                        }
                                                  
                        tempDialog.dismiss();
                    }                    
                });
        
        // On dismissal the drawable's callback is cleared and the view's image is removed, so the
        // drawable no longer holds a reference back to the view after the dialog closes.
        tempDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                imageView.getDrawable().setCallback(null);               
                imageView.setImageDrawable(null);
            }            
        });
        return dialog;
    }
    
    /**
     * Shows the home guide layout as a full-screen overlay whose background is drawn at alpha 170
     * of 255, about two thirds opaque, so the screen beneath shows through. A tap anywhere on the
     * overlay dismisses it; back key handling is left at the Dialog default, since only outside
     * touches are disabled.
     */
    public static Dialog showGuideDialogHome(Activity main){
        final Dialog dialog = new Dialog(main, R.style.dialogMatchScreen);
        dialog.setCanceledOnTouchOutside(false);
        View guideView = LayoutInflater.from(main).inflate(R.layout.home_guide, null);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // home_guide must define a background, since getBackground() is used without a null check.
        guideView.getBackground().setAlpha(170);
        
        guideView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();          
            }
        });
        
        dialog.addContentView(guideView, param);

        dialog.show();
        
        return dialog;
    }
    
    /**
     * Shows a three-page swipeable guide that can only be closed by buttonStart on the last page,
     * because back and outside touches are both disabled.
     */
    public static Dialog showGuideDialog(Activity main){
        final Dialog dialog = new Dialog(main, R.style.dialogMatchScreen);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        
        
        final View.OnClickListener onStartListener = new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        
        // The three page views are inflated once here and reused for the life of the dialog, so
        // the adapter never creates new views.
        final WrapContentHeightViewPager viewPager = new WrapContentHeightViewPager(main);
        View guide1 = main.getLayoutInflater().inflate(R.layout.view_guide1, null);
        View guide2 = main.getLayoutInflater().inflate(R.layout.view_guide2, null);
        View guide3 = main.getLayoutInflater().inflate(R.layout.view_guide3, null);
        
        Button buttonStart = (Button) guide3.findViewById(R.id.buttonStart);
        buttonStart.setOnClickListener(onStartListener);
 
        final List<View> viewList = new ArrayList<View>();
        viewList.add(guide1);
        viewList.add(guide2);
        viewList.add(guide3);
        
        // The adapter uses each page View itself as the key object returned by instantiateItem.
        // That is why isViewFromObject is a plain identity comparison and why destroyItem removes
        // viewList.get(position) rather than the object passed in. getCount stays at 3 because
        // viewList is not changed after this point.
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return viewList.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(viewList.get(position));
            }

            @Override
            public int getItemPosition(Object object) {
                return super.getItemPosition(object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return null;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(viewList.get(position), 
                        new LayoutParams(
                                LayoutParams.WRAP_CONTENT, 
                                LayoutParams.WRAP_CONTENT));
                return viewList.get(position);
            }
            
        };
                
        viewPager.setAdapter(adapter);
        
        
        dialog.setContentView(viewPager, new LayoutParams(
                LayoutParams.MATCH_PARENT, 
                LayoutParams.MATCH_PARENT));

        dialog.show();
        
        return dialog;
    }
    
    /**
     * Asks the Activity to show its managed dialog DIALOG_ID_PROGRESS. Running through
     * runOnUiThread makes it callable from worker threads. Any exception, for example when
     * onCreateDialog gives no dialog for that id, is printed and swallowed.
     */
    public static void showProgressDialog(final Activity main){
        
        main.runOnUiThread(new Runnable() {   
            @Override
            public void run() {
                try {
                    main.showDialog(DIALOG_ID_PROGRESS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        
    }

    /**
     * Counterpart of showProgressDialog(Activity). dismissDialog throws when that id was never
     * shown, and the catch keeps that exception from reaching the caller.
     */
    public static void hideProgressDialog(final Activity main) {
        
        main.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    main.dismissDialog(DIALOG_ID_PROGRESS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Returns an unshown full-screen dialog whose whole content is an ImageView backed by
     * contentResID. A tap calls cancel() rather than dismiss(), so an OnCancelListener set by the
     * caller also runs.
     */
    public static Dialog getGuideLineDialog(Activity main, int contentResID) {

        Dialog dialog = new Dialog(main, R.style.dialogFullScreen);

        // 补充Window属性
        Window dialogWindow = dialog.getWindow();
        // Sets the window's width and height to MATCH_PARENT, overriding the size given by the
        // dialog style.
        dialogWindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // 补充ContentView
        ImageView content = new ImageView(main);
        content.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        content.setBackgroundResource(contentResID);

        // 触摸消失
        final Dialog finalDialog = dialog;
        content.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finalDialog.cancel();
            }
        });

        // 组装到Dialog
        dialog.setContentView(content);
        return dialog;
    }
    
    /**
     * context must be an Activity, since it is cast before use. Builds the yes/no popup with
     * upgrade_title as the message and shows it. The no button has no listener, so it only closes
     * the dialog, and the yes button is subject to SmartControlActivity.checkToClick().
     */
    public static Dialog showVersionUpateDialog(Context context, final OnClickListener lisYes){
        Dialog dialog = getPopupDialog((Activity)context, null, R.string.upgrade_title, 
                R.string.upgrade_ok, R.string.upgrade_no, lisYes, null);
        dialog.show();
        
        return dialog;
    }
    
    /**
     * Shows a single-button notice with app_latest_vesion; context must be an Activity. Each
     * button only closes it.
     */
    public static Dialog showLatestVersionDialog(Context context){
        Dialog dialog = getPopupDialog((Activity)context, null, R.string.app_latest_vesion, true, null, null);
        dialog.show();
        
        return dialog;
    }
    
    /**
     * Shows the same single-button notice, with app_failed_vesion as the text.
     */
    public static Dialog showCheckVersionFailDialog(Context context){
        Dialog dialog = getPopupDialog((Activity)context, null, R.string.app_failed_vesion, true, null, null);
        dialog.show();
        
        return dialog;
    }
    
    /**
     * Returns null without building anything when the activity is finishing. The three options
     * share one listener: select_gray and select_write are forwarded to l with the clicked view,
     * so l tells them apart by id, while select_cencal only dismisses.
     */
    public static Dialog showChooseNotifyBackground(final Activity mainActivity, final OnClickListener l){
        Dialog dialog = null;
        if(mainActivity.isFinishing()){
            return null;
        }        
        dialog = new Dialog(mainActivity, R.style.dialog);
        View view = mainActivity.getLayoutInflater().inflate(R.layout.dialog_choose_notify_bg, null);
        dialog.setContentView(view);
        final Dialog dialog2 = dialog;
        OnClickListener ll = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != l 
                        && v.getId() != R.id.select_cencal){
                    l.onClick(v);
                }
                dialog2.dismiss();
            }
        };
        dialog.findViewById(R.id.select_gray).setOnClickListener(ll);
        dialog.findViewById(R.id.select_write).setOnClickListener(ll);
        dialog.findViewById(R.id.select_cencal).setOnClickListener(ll);
        
        dialog.show();
        return dialog;
    }
    
    /**
     * Uses the same pattern for device types: select_ac, select_ap and select_study go to l, and
     * select_cencal only closes the dialog. isShowStudy hides select_study with GONE.
     */
    public static Dialog showDeviceSelectDialog(final Activity mainActivity, final boolean isShowStudy, final OnClickListener l) {
        final Dialog dialog = new Dialog(mainActivity, R.style.dialog);
        
        View view = mainActivity.getLayoutInflater().inflate(R.layout.select_device_dialog, null);
        dialog.setContentView(view);
                
        OnClickListener ll = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != l && v.getId() != R.id.select_cencal) {
                    l.onClick(v);
                }
                dialog.dismiss();
            }
        };
        
        dialog.findViewById(R.id.select_ac).setOnClickListener(ll);
        dialog.findViewById(R.id.select_ap).setOnClickListener(ll);
        dialog.findViewById(R.id.select_study).setOnClickListener(ll);
        dialog.findViewById(R.id.select_cencal).setOnClickListener(ll);
        dialog.findViewById(R.id.select_study).setVisibility(isShowStudy ? View.VISIBLE : View.GONE);
        dialog.show();

        return dialog;
    }
    
    /**
     * Only attention_weixin_clip gets a listener, and l runs only for that id; the dialog closes
     * after every click on it.
     */
    public static Dialog showAttentionSelectDialog(Activity mainActivity, final OnClickListener l) {
        final Dialog dialog = new Dialog(mainActivity, R.style.dialog);
        
        View view = mainActivity.getLayoutInflater().inflate(R.layout.select_attention_us_dialog, null);
        dialog.setContentView(view);
                
        OnClickListener ll = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != l && v.getId() == R.id.attention_weixin_clip) {
                    l.onClick(v);
                }
                dialog.dismiss();
            }
        };
        
        dialog.findViewById(R.id.attention_weixin_clip).setOnClickListener(ll);
        dialog.show();

        return dialog;
    }
    
    /**
     * Shows a single-button, non-cancelable notice built from the kicktip format with time,
     * replacing any notice this method showed earlier. Because msg is non-null, the mesId of 0 is
     * never used. Any exception is printed and swallowed, so the caller gets no signal when
     * nothing was shown.
     */
    public static void showKickUpDialog(final Activity act, final String time, final OnClickListener l) {
        try {
            // The old dialog is dismissed and the field cleared first, so at most one kick-out
            // notice from here stays on screen. A failed dismiss is ignored.
            if (sDialog != null) {
                try {
                    sDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sDialog = null;
            }

            String msg = String.format(act.getString(R.string.kicktip), time);
            sDialog = NewDialogHelper.getPopupDialog(act, msg, 0, true, l, null);
            sDialog.setCancelable(false);
            sDialog.setCanceledOnTouchOutside(false);
            sDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Shows nothing when the activity is finishing. The dialog is non-cancelable, so upload_log_ok
     * or upload_log_cancel must be pressed to close it. The matching listener runs after dismiss
     * and is called without a null check, so ok and cancel must both be non-null.
     */
    public static void showErrLOGChoose(final Activity act, final OnClickListener ok, final OnClickListener cancel) {
        if (!act.isFinishing()) {
            final Dialog dialog = new Dialog(act, R.style.dialog);
            View view = act.getLayoutInflater().inflate(R.layout.dialog_uploadlog, null);
            dialog.setContentView(view);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            OnClickListener ll = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (v.getId() == R.id.upload_log_ok) {
                        ok.onClick(v);
                    } else if (v.getId() == R.id.upload_log_cancel) {
                        cancel.onClick(v);
                    }
                }
            };

            dialog.findViewById(R.id.upload_log_ok).setOnClickListener(ll);
            dialog.findViewById(R.id.upload_log_cancel).setOnClickListener(ll);
            dialog.show();
        }
    }
}
