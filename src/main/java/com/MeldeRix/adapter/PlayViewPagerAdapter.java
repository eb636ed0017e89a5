package com.MeldeRix.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * The pages of the live view, one layout of video tiles each.
 */
public class PlayViewPagerAdapter extends PagerAdapter {
	/**
	 * The pager shows these very layouts, not copies, so each one sits in at most one container at
	 * a time.
	 */
	private RelativeLayout[] views;

	public PlayViewPagerAdapter(RelativeLayout[] views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so an identity check is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views[position]);
		return views[position];
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// A view can have only one parent, so a page must leave the container before it can be
		// added again.
		container.removeView((View) object);
	}
}
