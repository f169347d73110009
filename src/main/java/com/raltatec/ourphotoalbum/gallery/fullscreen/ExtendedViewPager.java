package com.raltatec.ourphotoalbum.gallery.fullscreen;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.raltatec.ourphotoalbum.gallery.Scrollable;

/**
 * This is an extended version of view pager that allows panning within images
 * if those images are scrollable.
 * 
 */
public class ExtendedViewPager extends ViewPager {

  public ExtendedViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  public ExtendedViewPager(Context context) {
    super(context);
  }

  /**
   * -dx because a positive dx means the finger moved right, which scrolls content left.
   */
  @Override
  protected final boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
    if (v instanceof Scrollable) {
      // a scrollable view decides itself whether it can still be scrolled.
      return ((Scrollable) v).canScrollHorizontally(-dx);
    }
    return super.canScroll(v, checkV, dx, x, y);
  }

  /**
   * An IllegalArgumentException from ViewPager is logged and the event reported as not intercepted
   * instead of crashing.
   */
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    boolean intercept = false;
    try {
      intercept = super.onInterceptTouchEvent(ev);
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    }
    return intercept;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    boolean onTouch = false;
    try {
      onTouch = super.onTouchEvent(ev);
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    }
    return onTouch;
  }

}
