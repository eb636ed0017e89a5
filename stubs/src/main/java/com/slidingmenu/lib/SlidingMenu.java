package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library (com.slidingmenu.lib), which no package registry serves: a
 * small replacement with only the members the app calls. The menu lies behind the activity's
 * content; showMenu slides the content aside to uncover it and showContent slides it back. A
 * horizontal swipe opens or closes the menu and a tap on the uncovered edge of the content closes
 * it, unless sliding is disabled or the swipe starts inside the band set with setUnEnableFiled.
 */
public class SlidingMenu extends FrameLayout {
	private View menu;
	private View content;
	private boolean slidingEnabled = true;
	// {top, bottom} on screen of the band where swipes are left to the content, null when unset
	private int[] unEnableFiled;
	private float downX, downY;
	private int touchSlop;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Inflates the menu panel, hidden until showMenu.
	 */
	public void setMenu(int res) {
		menu = LayoutInflater.from(getContext()).inflate(res, this, false);
		menu.setVisibility(View.GONE);
		addView(menu, 0);
	}

	/**
	 * Moves the activity's content view into the menu, above the menu panel.
	 */
	public void attachToActivity(Activity activity) {
		ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
		content = parent.getChildAt(0);
		parent.removeView(content);
		addView(content);
		parent.addView(this);
	}

	private boolean isMenuShowing() {
		return menu.getVisibility() == View.VISIBLE;
	}

	/**
	 * Sets the open position at once, with no animation, unlike the library's showMenu, which
	 * scrolls the content there smoothly.
	 */
	public void showMenu() {
		menu.setVisibility(View.VISIBLE);
		// a fifth of the width stays covered by the content, as the menu's right margin
		content.setTranslationX(getWidth() * 4 / 5);
	}

	/**
	 * Closes at once, where the library's showContent animates the slide back.
	 */
	public void showContent() {
		content.setTranslationX(0);
		menu.setVisibility(View.GONE);
	}

	public void setSlidingEnabled(boolean b) {
		slidingEnabled = b;
	}

	public boolean isSetEnbleFiled() {
		return unEnableFiled != null;
	}

	public void setUnEnableFiled(int[] topAndBottom) {
		unEnableFiled = topAndBottom;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// a touch on the uncovered content belongs to the menu: it closes or drags it
			return isMenuShowing() && ev.getX() >= content.getTranslationX();
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			boolean inBand = unEnableFiled != null && ev.getRawY() >= unEnableFiled[0]
					&& ev.getRawY() <= unEnableFiled[1];
			return slidingEnabled && !inBand && Math.abs(dx) > touchSlop
					&& Math.abs(dx) > Math.abs(ev.getY() - downY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			if (slidingEnabled && ev.getX() - downX > touchSlop) {
				showMenu();
			} else {
				showContent();
			}
		}
		return true;
	}
}
