/*
 * Drives a pop-up overlay on the home screen with three actions for the selected device: IR
 * learning, intelligent mode and manual mode. The constructor looks up the overlay views in the
 * activity, so the activity's layout must already contain them, and it builds three animation sets
 * once. showBearView opens the overlay only when the activity's device index points into
 * DeviceManager's list, and it flies each icon and label pair in from a different side. Every
 * click, on an icon or on the background, first hides the overlay and then hands off to
 * AirBoxIRDeviceHelper.
 */
package com.galdarix.uhome.airmanager.helper;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.activity.HomeActivity;
import com.galdarix.uhome.airmanager.device.Device;
import com.galdarix.uhome.airmanager.device.DeviceManager;

import java.util.List;

public class HomeUIHelper {
	
    /**
     * Duration in milliseconds shared by every part of the entry animations.
     */
    private static final int ANIM_DURATION = 200;
    
    private ImageView mIvIRLearning, mIvDefaultMode;
    private ImageView mIvIntelligentMode, mIvManualMode;
    private TextView mTvIRLearning, mTvManualMode;
    private TextView mTvIntelligentMode;
    private AnimationSet mAnimSet1, mAnimSet2, mAnimSet3;
    /**
     * Root of the overlay; its visibility is what isBearViewShowing reports.
     */
    private View mBearView;
    /**
     * Child group that covers the overlay; tapping it closes the overlay.
     */
    private RelativeLayout mBearChildViewGroup;
    private HomeActivity mActivity;
    
    public HomeUIHelper(HomeActivity activity) {
    	mActivity = activity;
        initAnimSet();
        initBearView();
    }
    
    /**
     * The default-mode icon and the background group both only close the overlay and act as its
     * dismiss targets. The three action icons get the listeners defined below.
     */
    private void initBearView() {
    	mBearView = mActivity.findViewById(R.id.activity_layout_homebear);
    	
    	mIvDefaultMode       = (ImageView) mBearView.findViewById(R.id.iv_default_mode);
    	mBearChildViewGroup  = (RelativeLayout) mBearView.findViewById(R.id.ugc_layout);
    	mIvIRLearning        = (ImageView) mBearView.findViewById(R.id.iv_ir_learning);
    	mTvIRLearning        = (TextView) mBearView.findViewById(R.id.tv_ir_learning);
    	mTvIntelligentMode   = (TextView) mBearView.findViewById(R.id.tv_intelligent_mode);
    	mIvIntelligentMode   = (ImageView) mBearView.findViewById(R.id.iv_intelligent_mode);
    	mIvManualMode        = (ImageView) mBearView.findViewById(R.id.iv_manual_mode);
    	mTvManualMode        = (TextView) mBearView.findViewById(R.id.tv_manual_mode);
    	
    	mIvDefaultMode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setBearViewVisibility(false);
			}
		});
    	mIvIRLearning.setOnClickListener(mIrLeaningListener);
    	mIvIntelligentMode.setOnClickListener(mIntelligentModeListener);
    	mIvManualMode.setOnClickListener(mManualModeListener);
    	mBearChildViewGroup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setBearViewVisibility(false);			
			}
		});
    }
    
    /**
     * GONE, not INVISIBLE, so the hidden overlay takes no layout space.
     */
    private void setBearViewVisibility(boolean isVisible) {
    	if (isVisible) {
    		mBearView.setVisibility(View.VISIBLE);
    	} else {
    		mBearView.setVisibility(View.GONE);
    	}
    	
    }
    
    public boolean isBearViewShowing() {
    	return (mBearView.getVisibility() == View.VISIBLE);
    }
    
    /**
     * Starts learning only when the selected device exists and has a uDevice attached. The MAC
     * passed on comes from the activity, not from the device object.
     */
    private View.OnClickListener mIrLeaningListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			setBearViewVisibility(false);
			final Device device = getCurDevice(mActivity);
			if (device != null && device.uDevice != null) {
				AirBoxIRDeviceHelper.learnModeLogic(mActivity, mActivity.getDeviceMac());
			}
		}
	};
    

    private View.OnClickListener mIntelligentModeListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			setBearViewVisibility(false);
			final Device device = getCurDevice(mActivity);
			// Needs the device's MAC to be online according to AirBoxIRDeviceHelper. The runnable
			// reads the same device object's mode when it runs and shows the toast if that mode is
			// 1.
			if (device != null && AirBoxIRDeviceHelper.isOnLine(device.mac)) {
				AirBoxIRDeviceHelper.smartModeLogic(mActivity, device, new Runnable() {
					
					@Override
					public void run() {
						getCurDeviceIndex(mActivity);
						if (device != null && device.getMode() == 1) {
							Toast.makeText(mActivity, R.string.mode_intelligent_on_hint, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}
	};
    
    private View.OnClickListener mManualModeListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			// Uses the activity's MAC directly, with no device-list lookup.
			setBearViewVisibility(false);
			final String mac = mActivity.getDeviceMac();
			if (AirBoxIRDeviceHelper.isOnLine(mac)) {
				AirBoxIRDeviceHelper.manualModeLogic(mActivity, mac);
			}
		}
	};

    /**
     * Mode 1 is treated as intelligent mode being on, so the button then offers to turn it off.
     * Any other mode shows the turn-on icon and text. A null device leaves the button as it was.
     */
    private void setIntelligentModeState(Device device) {
        if(device != null){
            if (device.getMode() == 1) {
                mIvIntelligentMode.setImageResource(R.drawable.mode_intelligent_off);
                mTvIntelligentMode.setText(R.string.intelligent_mode_off);
            } else {
                mIvIntelligentMode.setImageResource(R.drawable.mode_intelligent_on);
                mTvIntelligentMode.setText(R.string.intelligent_mode);
            }
        }
    }
    
    /**
     * All three sets share a rotation from -270 to 0 degrees and a fade from 0 to 1. They differ
     * only in where the slide starts: 150 px right of the final spot, 150 px below it, and 150 px
     * left of it. The set's duration of 200 ms is applied to every child, including the
     * translations created without one. Fill-after keeps the final frame.
     */
    private void initAnimSet() {
        mAnimSet1 = new AnimationSet(true);
        mAnimSet1.addAnimation(getRotateAnimation(-270, 0, ANIM_DURATION));
        mAnimSet1.addAnimation(getAlphaAnimation(0, 1, ANIM_DURATION));
        mAnimSet1.addAnimation(new TranslateAnimation(150, 0, 0, 0));
        mAnimSet1.setFillAfter(true);
        mAnimSet1.setDuration(ANIM_DURATION);
        mAnimSet1.setStartOffset(0);
        // Tension 1.0 makes the motion overshoot the end slightly, then settle. The true passed to
        // each set makes all its children share this interpolator.
        mAnimSet1.setInterpolator(new OvershootInterpolator(1.0f));

        mAnimSet2 = new AnimationSet(true);
        mAnimSet2.addAnimation(getRotateAnimation(-270, 0, ANIM_DURATION));
        mAnimSet2.addAnimation(getAlphaAnimation(0, 1, ANIM_DURATION));
        mAnimSet2.addAnimation(new TranslateAnimation(0, 0, 150, 0));
        mAnimSet2.setFillAfter(true);
        mAnimSet2.setDuration(ANIM_DURATION);
        mAnimSet2.setStartOffset(0);
        mAnimSet2.setInterpolator(new OvershootInterpolator(1.0f));

        mAnimSet3 = new AnimationSet(true);
        mAnimSet3.addAnimation(getRotateAnimation(-270, 0, ANIM_DURATION));
        mAnimSet3.addAnimation(getAlphaAnimation(0, 1, ANIM_DURATION));
        mAnimSet3.addAnimation(new TranslateAnimation(-150, 0, 0, 0));
        mAnimSet3.setFillAfter(true);
        mAnimSet3.setDuration(ANIM_DURATION);
        mAnimSet3.setStartOffset(0);
        mAnimSet3.setInterpolator(new OvershootInterpolator(1.0f));
    }
    
    /**
     * Does nothing when no valid device is selected. Each icon and its label start the same
     * AnimationSet instance, so they move in step.
     */
    public void showBearView() {
    	Device device = getCurDevice(mActivity);
    	if (device != null) {
    		setBearViewVisibility(true);
    		
    		setIntelligentModeState(device);
    		mBearChildViewGroup.setVisibility(View.VISIBLE);
    		mIvIRLearning.setVisibility(View.VISIBLE);
    		mTvIRLearning.setVisibility(View.VISIBLE);
    		mIvIRLearning.startAnimation(mAnimSet1);
    		mTvIRLearning.startAnimation(mAnimSet1);

    		mIvIntelligentMode.setVisibility(View.VISIBLE);
    		mTvIntelligentMode.setVisibility(View.VISIBLE);
    		mIvIntelligentMode.startAnimation(mAnimSet2);
    		mTvIntelligentMode.startAnimation(mAnimSet2);

    		mIvManualMode.setVisibility(View.VISIBLE);
    		mTvManualMode.setVisibility(View.VISIBLE);
    		mIvManualMode.startAnimation(mAnimSet3);
    		mTvManualMode.startAnimation(mAnimSet3);
    	}
    }
    
    public void hideBearView() {
    	setBearViewVisibility(false);
    }

    /**
     * Bounds-checks the activity's index against the current device list. For example, index 2
     * with a list of 2 devices gives null, as does -1. Comparing the Integer unboxes it, so a null
     * index would throw NullPointerException.
     */
    private Device getCurDevice(HomeActivity activity) {
        Integer curDeviceId = activity.getDeviceIndex();
        List<Device> deviceList = DeviceManager.getInstance().getDeviceList();
        if (curDeviceId >= 0 && curDeviceId < deviceList.size()) {
            return deviceList.get(curDeviceId);
        }

        return null;
    }
    
    private int getCurDeviceIndex(HomeActivity activity) {
        Integer curDeviceId = activity.getDeviceIndex();

        return curDeviceId;
    }

    /**
     * The rotation pivots on the view's own centre (0.5, 0.5 relative to itself).
     */
    public static Animation getRotateAnimation(float fromDegrees, float toDegrees, long durationMillis) {
        RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(durationMillis);
        rotate.setFillAfter(true);
        return rotate;
    }

    public static Animation getAlphaAnimation(float fromAlpha, float toAlpha, long durationMillis) {
        AlphaAnimation alpha = new AlphaAnimation(fromAlpha, toAlpha);
        alpha.setDuration(durationMillis);
        alpha.setFillAfter(true);
        return alpha;
    }

    /**
     * Grows from 1x to 1.5x about the centre. Unlike the other factories it does not fill after,
     * so the view returns to normal size when it ends.
     */
    public static Animation getScaleAnimation(long durationMillis) {
        ScaleAnimation scale = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(durationMillis);
        return scale;
    }

    public  static Animation getTranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, long durationMillis) {
        TranslateAnimation translate = new TranslateAnimation(fromXDelta,toXDelta, fromYDelta, toYDelta);
        translate.setDuration(durationMillis);
        translate.setFillAfter(true);
        return translate;
    }

    
}
