/*
 * Hosts a single content view and scrolls it vertically between three rest offsets: scrollY 0,
 * minus half the height and minus the full height. It starts at the half offset after the first
 * layout. A mostly vertical drag past the paging slop is claimed in onInterceptTouchEvent, and
 * onTouchEvent then moves the content with the finger. On release, snapToScreen animates the
 * Scroller to the nearest rest offset while computeScroll reports each frame to
 * OnTouchMoveListener. A Handler message, delayed by the animation time, then records the new
 * SlidingState and calls OnAnimationListener.onAnimStop.
 */
package com.galdarix.uhome.airmanager.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class AirDetailViewGroup extends ViewGroup
{
	/** 满足最短的移动距离 **/
	private int mTouchSlop;
	/** 控件的高度 **/
	private int mHeight;
	/** 上一次的move状态 **/
	private SlidingState mCurrentSliddingState = SlidingState.UP_TO_MIDDLE;
	/** 是否已经初始化 **/
	private boolean mIsInited = false;
	/** 上一次触摸的位置 **/
	private float mLastMotionX;
	/**
	 * Reference for move deltas: set on down, advanced in onInterceptTouchEvent once the slop is
	 * passed, and updated on every move and pointer change in onTouchEvent.
	 */
	private float mLastMotionY;
	/** touch时开始的位置 **/
	private float mStartScrollY;
	/** 是否在拖动状态中 **/
	private boolean mIsBeingDragged;
	/** scroller对象 **/
	private final Scroller mScroller;
	/** 上下文对象 **/
	private final Context mContext;
	/** 持有的contentView对象 **/
	private View mContentView;
	/** 移动的监听 **/
	private OnTouchMoveListener mOnTouchMoveListener;
	/** 动画监听 **/
	private OnAnimationListener mOnAnimationListener;
	/** touch的手指 **/
	private int mActivePointerId;
	/** invalidate pointer **/
	private static final int INVALID_POINTER = -1;
	public static final int VIEW_HIDE = 0;
	public static final int VIEW_VISIBLE = 1;

	/**
	 * Runs on the thread that created the view, after the snap duration; msg.obj carries the
	 * target state, and a null state changes nothing.
	 */
	private final Handler mHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			SlidingState slidingState = (SlidingState) msg.obj;
			if (slidingState != null)
			{
				// When the target equals the recorded state, no onAnimStop is sent.
				if (mCurrentSliddingState != slidingState)
				{
					mCurrentSliddingState = slidingState;
					if (mOnAnimationListener != null)
					{
						mOnAnimationListener.onAnimStop(true, slidingState);
					}
				}
				// The drag flag is cleared only after the animation time has elapsed.
				mIsBeingDragged = false;
			}

			return false;
		}
	});

	public AirDetailViewGroup(Context context)
	{
		this(context, null);
	}

	public AirDetailViewGroup(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public AirDetailViewGroup(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
		mScroller = new Scroller(context);

		final ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
	}

	public void setContentView(int layoutResID)
	{
        // Inflating with a null parent drops the layout root's own params; setContentView(View)
        // gives it MATCH_PARENT instead.
        View view = LayoutInflater.from(mContext).inflate(layoutResID, null);
        setContentView(view);
	}

	public void setContentView(View view)
	{
		// Only one child is kept: earlier content is removed first.
		removeAllViews();

		mContentView = view;

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		addView(view, params);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		final int width = r - l;
		final int height = b - t;
		if (mContentView != null)
		{
			mContentView.layout(0, 0, width, height);
			// The half-height start happens once, on the first layout with content; mHeight is
			// read only then and is not refreshed on later size changes.
			if (!mIsInited)
			{
				mIsInited = true;
				initSnap();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

		setMeasuredDimension(width, height);

		// Passing the measured size as the child dimension gives the content an exact spec of that
		// size.
		final int contentWidth = getChildMeasureSpec(widthMeasureSpec, 0, width);
		final int contentHeight = getChildMeasureSpec(heightMeasureSpec, 0, height);
		if (mContentView != null)
		{
			mContentView.measure(contentWidth, contentHeight);
		}
	}

	private void initSnap()
	{
		mHeight = getHeight();
		// Negative scrollY shifts content down; e.g. with height 800 the content starts at scrollY
		// -400, its top 400 px down.
		scrollTo(0, -mHeight / 2);
	}

	/****
	 * 靠向中间和上下两个屏幕哪个
	 ****/
	public void snapToScreen()
	{
		// Splits the range into quarters: the top quarter snaps to 0, the bottom quarter to
		// -mHeight, the middle half to -mHeight/2.
		int switchLimitateHeight = 4;
		int snapScrollY = 0;
		int duration = 0;

		int scrollY = Math.abs(getScrollY());
		// Duration is twice the distance in ms; e.g. with mHeight 800, releasing at -150 (under
		// 200) snaps to 0 over 300 ms.
		duration = Math.abs(scrollY) * 2;
		if (scrollY < mHeight / switchLimitateHeight)
		{
			snapScrollY = 0;
			// getScrollY() is negative here, so adding its absolute value ends exactly at 0.
			mScroller.startScroll(0, getScrollY(), 0, scrollY, duration);
		}
		else if (scrollY > mHeight * (switchLimitateHeight - 1) / switchLimitateHeight && scrollY <= mHeight)
		{
			// Example: at -650 (past 600) the remaining 150 px scroll to -800 over 300 ms.
			snapScrollY = -mHeight;
			scrollY = mHeight - scrollY;
			duration = Math.abs(scrollY) * 2;
			mScroller.startScroll(0, getScrollY(), 0, -scrollY, duration);
		}
		else
		{
			// Example: at -350 the 50 px gap to -400 closes over 100 ms; at -450 the delta turns
			// positive and the scroll runs back up.
			snapScrollY = -mHeight / 2;
			scrollY = mHeight / 2 - scrollY;
			duration = Math.abs(scrollY) * 2;
			mScroller.startScroll(0, getScrollY(), 0, -scrollY, duration);
		}

		SlidingState slidingState = null;

		// The state pairs the offset captured on touch-down with the target; a start away from the
		// three rest offsets, or a target equal to the start, leaves it null, so onAnimStart gets
		// null and the Handler ignores the message.
		if (Math.abs(mStartScrollY) == 0 && snapScrollY == -mHeight / 2)
		{
			slidingState = SlidingState.UP_TO_MIDDLE;
		}
		else if (Math.abs(mStartScrollY) == 0 && snapScrollY == -mHeight)
		{
			slidingState = SlidingState.MIDDLE_TO_DOWN;
		}
		else if (Math.abs(mStartScrollY) == mHeight / 2 && snapScrollY == 0)
		{
			slidingState = SlidingState.MIDDLE_TO_UP;
		}
		else if (Math.abs(mStartScrollY) == mHeight / 2 && snapScrollY == -mHeight)
		{
			slidingState = SlidingState.MIDDLE_TO_DOWN;
		}
		else if (Math.abs(mStartScrollY) == mHeight && snapScrollY == 0)
		{
			slidingState = SlidingState.MIDDLE_TO_UP;
		}
		else if (Math.abs(mStartScrollY) == mHeight && snapScrollY == -mHeight / 2)
		{
			slidingState = SlidingState.DOWN_TO_MIDDLE;
		}

		invalidate();

		notifyScrolled(slidingState, duration);
	}

	private void notifyScrolled(SlidingState slidingState, long delayMillis)
	{
		if (mOnAnimationListener != null)
		{
			mOnAnimationListener.onAnimStart(slidingState);
		}

		// The delay matches the animation duration, so the stop callback arrives about when the
		// Scroller ends.
		Message msg = mHandler.obtainMessage();
		msg.obj = slidingState;
		mHandler.sendMessageDelayed(msg, delayMillis);
	}

	@Override
	public void computeScroll()
	{
		if (mScroller.computeScrollOffset())
		{
			// scrollTo takes the Scroller's absolute position; postInvalidate requests another
			// frame until computeScrollOffset returns false.
			scrollTo(0, mScroller.getCurrY());

			if (mOnTouchMoveListener != null)
			{
				mOnTouchMoveListener.moving(mScroller.getCurrY());
			}

			postInvalidate();
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		boolean result = true;
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;
		// Up and cancel end any drag and forget the pointer, so the child receives the release.
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP)
		{
			mIsBeingDragged = false;
			mActivePointerId = INVALID_POINTER;
			return false;
		}

		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged)
		{
			return true;
		}

		switch (action)
		{
			case MotionEvent.ACTION_MOVE:
			{
				final int activePointerId = mActivePointerId;
				// After up or cancel the pointer is invalid, and moves are ignored until the next
				// down.
				if (activePointerId == INVALID_POINTER)
				{
					break;
				}

				final int pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
				final float x = MotionEventCompat.getX(ev, pointerIndex);
				final float xDiff = Math.abs(x - mLastMotionX);
				final float y = MotionEventCompat.getY(ev, pointerIndex);
				final float yDiff = Math.abs(y - mLastMotionY);
				
				// With slop 16, a move of 5 px across and 20 px down is claimed, while 20 across
				// and 5 down is not; mLastMotionY advances so onTouchEvent's first delta does not
				// jump by the slop.
				if (xDiff >= mTouchSlop || yDiff >= mTouchSlop)
				{
					if(xDiff < yDiff)
					{
						mIsBeingDragged = true;
					}
					
					mLastMotionY = y;
				}
				break;
			}

			case MotionEvent.ACTION_DOWN:
			{
				final float y = ev.getY();
				// snapToScreen compares this offset with the rest offsets to pick a SlidingState.
				mStartScrollY = getScrollY();
				mLastMotionX = ev.getX();
				mLastMotionY = y;
				mActivePointerId = MotionEventCompat.getPointerId(ev, 0);
				mIsBeingDragged = false;
				break;
			}
		}
		
		result = mIsBeingDragged;

		return result;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		boolean result = true;

		// While a snap animates, no event reaches the child or onTouchEvent.
		if (!mScroller.isFinished())
		{
			result = false;
		}
		else
		{
			result = true;
			try
			{
				// Any exception thrown during normal dispatch is caught, and the event is then
				// reported as handled.
				result = super.dispatchTouchEvent(ev);
			}
			catch (Exception localException)
			{
			}
		}

		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		final int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
			{
				mStartScrollY = getScrollY();
				mActivePointerId = MotionEventCompat.getPointerId(event, 0);

				break;
			}

			case MotionEvent.ACTION_MOVE:
			{
				final int pointerIndex = MotionEventCompat.findPointerIndex(event, mActivePointerId);
				final float y = MotionEventCompat.getY(event, pointerIndex);
				// A finger moving down gives a negative delta, making scrollY more negative and
				// moving the content down.
				int deltaY = (int) (mLastMotionY - y);
				mLastMotionY = y;

				float curScrollY = getScrollY();
				curScrollY += deltaY;

				// A step that would leave the 0 to -mHeight range is dropped whole, yet the
				// listener gets the unclamped value; e.g. with mHeight 800 at -790, a 20 px pull
				// reports -810 while the view stays put.
				if (curScrollY > 0 || Math.abs(curScrollY) > mHeight)
				{
					deltaY = 0;
				}

				scrollBy(0, deltaY);
				if (mOnTouchMoveListener != null)
				{
					mOnTouchMoveListener.moving(curScrollY);
				}
				break;
			}

			case MotionEvent.ACTION_POINTER_DOWN:
			{
				final int index = MotionEventCompat.getActionIndex(event);
				final float y = MotionEventCompat.getY(event, index);

				mLastMotionY = y;
				mActivePointerId = MotionEventCompat.getPointerId(event, index);
				break;
			}

			case MotionEvent.ACTION_POINTER_UP:
			{
				final int pointerIndex = MotionEventCompat.getActionIndex(event);
				final int pointerId = MotionEventCompat.getPointerId(event, pointerIndex);

				if (pointerId == mActivePointerId)
				{
					// Tracking moves to index 1 if index 0 lifted, otherwise to index 0.
					final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
					mLastMotionY = MotionEventCompat.getY(event, newPointerIndex);
					mActivePointerId = MotionEventCompat.getPointerId(event, newPointerIndex);
				}
				
				break;
			}
			
			case MotionEvent.ACTION_UP:
			{
				// Touches are dropped until this snap ends (see dispatchTouchEvent).
				snapToScreen();
				
				break;
			}
		}

		return true;
	}

	public OnTouchMoveListener getOnTouchMoveListener()
	{
		return mOnTouchMoveListener;
	}

	public void setOnTouchMoveListener(OnTouchMoveListener mOnTouchMoveListener)
	{
		this.mOnTouchMoveListener = mOnTouchMoveListener;
	}

	public boolean isUpMove()
	{
		return mCurrentSliddingState == SlidingState.MIDDLE_TO_DOWN;
	}

	/** 是否在初始状态 **/
	public boolean isInitState()
	{
		// Idle and away from both ends, which after a completed snap means the middle offset.
		return mScroller.isFinished() && getScrollY() != 0 && getScrollY() != -mHeight;
	}
	
	/**
	 * Moves half the height relative to the current offset over mHeight ms, and is ignored while
	 * scrolling; e.g. MIDDLE_TO_UP at -400 with mHeight 800 ends at 0. MIDDLE_TO_DOWN starts no
	 * scroll but is still notified and recorded.
	 */
	public void setCurState(SlidingState slidingState)
	{
		int duration = 0;
		if (mScroller.isFinished())
		{
			duration = mHeight;
			if (slidingState == SlidingState.MIDDLE_TO_UP)
			{
				mScroller.startScroll(0, getScrollY(), 0, mHeight / 2, duration);
			}
			else if (slidingState == SlidingState.UP_TO_MIDDLE)
			{
				mScroller.startScroll(0, getScrollY(), 0, -mHeight / 2, duration);
			}
			else if (slidingState == SlidingState.DOWN_TO_MIDDLE)
			{
				mScroller.startScroll(0, getScrollY(), 0, mHeight / 2, duration);
			}

			invalidate();

			notifyScrolled(slidingState, duration);
		}
	}
	
	public SlidingState getCurSliddingState()
	{
		return this.mCurrentSliddingState;
	}
	
	public OnAnimationListener getOnAnimationListener()
	{
		return mOnAnimationListener;
	}
	
	public void setOnAnimationListener(OnAnimationListener onAnimationListener)
	{
		this.mOnAnimationListener = onAnimationListener;
	}
	
	public enum SlidingState
	{
		UP_TO_MIDDLE, DOWN_TO_MIDDLE, MIDDLE_TO_UP, MIDDLE_TO_DOWN;
	}

	/** 移动事件监听 **/
	public interface OnTouchMoveListener
	{
		/**
		 * Receives scrollY values from both drags and animation frames.
		 */
		void moving(float y);
	}

	public interface OnAnimationListener
	{
		/**
		 * Called at once when a snap starts; slidingState may be null.
		 */
		void onAnimStart(SlidingState slidingState);

		void onAnimStop(boolean finished, SlidingState slidingState);
	}
	
}
