/*
 * A ViewPager with a scroll switch that is off by default. When the switch is on, every touch
 * event goes through normally. When it is off, leftward finger moves are swallowed, while
 * rightward moves and all other events still reach the pager.
 */
package com.talnovex.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以控制滑动的viewpager
 * 
 */
public class CanotSlidingViewpager extends ViewPager {
	// 记录移动点的x坐标
	private float beforeX;
	private boolean isCanScroll = false;

	public CanotSlidingViewpager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CanotSlidingViewpager(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		 //若允许滑动则执行系统动作
		if (isCanScroll) {
			return super.dispatchTouchEvent(ev);
		}
		
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN :
				beforeX = ev.getX();
			break;
			case MotionEvent.ACTION_MOVE :
				//负值向左滑，正值向右滑
				float delta = ev.getX() - beforeX;
				
				//若是向左则return true，不执行系统事件
				if (delta < 0) {	
					return true;
				} else {
					// beforeX moves only on forwarded moves. Example: down at 100 and a move to 90
					// gives -10, so that move is dropped.
					beforeX = ev.getX();
				}
			break;
		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 判断是否可以滑动
	 */
	public boolean isScrollble() {
		return isCanScroll;
	}

	/**
	 * 设置是否可以滑动
	 */
	public void setScrollble(boolean isCanScroll) {
		this.isCanScroll = isCanScroll;
	}
}
