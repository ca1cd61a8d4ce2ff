/*
 * Stacks two children, each half the window height: an ArcView pinned to the bottom and an
 * ArcTopReboudView placed directly above it. Each child is given a reference to the other. The
 * public methods pass scroll and gesture calls straight through to the ArcView.
 */
package com.galdarix.uhome.airmanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galdarix.uhome.airmanager.AirBoxApplication;

public class HomeDragAnimView extends RelativeLayout {
	private Context mContext;
	/**
	 * Id given to the ArcView so the other child's ABOVE rule can point at it.
	 */
	private static final int ARCVIEW_ID = 0x4bb;
	//回弹多余的高度  
	private static final int TOP_REBOUND_HEIGHT = 30;
	private int mWindowHeight;
	private int mWindowwidth;
	private ArcView mArcView;
	private ArcTopReboudView mArcTopReboudView;

	public HomeDragAnimView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initDeminsion();
		initView();
	}
	
	public HomeDragAnimView(Context context) {
		this(context,null);
	}
	/**
	 * Window size is read once from static fields at construction; later changes to them are not
	 * picked up.
	 */
	private void initDeminsion() {
		mWindowHeight = AirBoxApplication.sWindowHeight;
		mWindowwidth = AirBoxApplication.sWindowWidth;
	}

	private void initView() {
		mArcView = new ArcView(mContext);
		mArcView.initDimension(mWindowHeight / 2, mWindowwidth);
		
		RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, mWindowHeight / 2);
		parms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mArcView.setId(ARCVIEW_ID);
		
		
		mArcTopReboudView = new ArcTopReboudView(mContext);
		mArcTopReboudView.setArcView(mArcView);
		mArcView.setArcTopReboudView(mArcTopReboudView);
		LayoutParams tPParms = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, mWindowHeight / 2);
		mArcTopReboudView.initDimension(mWindowHeight / 2, mWindowwidth);
		parms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Places the top view directly above the bottom-aligned ArcView.
		tPParms.addRule(
				RelativeLayout.ABOVE,
				ARCVIEW_ID);
		addView(mArcView, parms);
		addView(mArcTopReboudView, tPParms);
	}
	public boolean isScrolling(){
	
		return mArcView.isScrolling();
	}
	
	public void  moving(boolean isUp,float y){
		mArcView.moving(isUp,y);
		
	}
  public void  downFinished(){
	  mArcView.downFinished();
		
	}
  public void upFinshed(){
	  mArcView.upFinshed();
	  
  }
  public void initArcView(){
	  mArcView.initView();
		
  }


}
