package com.MeldeRix.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.CyvaNor.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新列表: pulling the list down from its top past the header's height and letting go calls
 * onRefresh; the header (list position 0) stays open until onRefreshComplete.
 */
public class PullListView extends ListView {
	static final int DONE = 0;
	static final int PULL = 1;
	static final int RELEASE = 2;
	static final int REFRESHING = 3;
	/* 手指移动距离与头部拉出距离之比 */
	static final int RATIO = 2;

	LinearLayout headView;
	ImageView arrowImageView;
	ProgressBar progressBar;
	TextView tipsTextView, lastUpdatedTextView;
	int headHeight;
	int state = DONE;
	int startY;
	boolean isRecored;
	OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.lv_header, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.lvHeaderArrowIv);
		progressBar = (ProgressBar) headView.findViewById(R.id.lvHeaderProgressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.lvHeaderTipsTv);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.lvHeaderLastUpdatedTv);
		// UNSPECIFIED lets the header report its natural height before any layout, which the
		// hiding padding depends on.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		// Not selectable, so it takes no item selection; it takes list position 0, so list
		// positions are adapter positions plus 1.
		addHeaderView(headView, null, false);
		changeHeaderView();
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void onRefreshComplete() {
		state = DONE;
		lastUpdatedTextView.setText(getContext().getString(R.string.last_fresh)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		changeHeaderView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The start is recorded only while the list is at its top; a drag begun further down
			// starts counting in ACTION_MOVE once the top comes into view.
			if (getFirstVisiblePosition() == 0 && !isRecored) {
				isRecored = true;
				startY = (int) ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isRecored && getFirstVisiblePosition() == 0) {
				isRecored = true;
				startY = (int) ev.getY();
			}
			// While REFRESHING, moves go on to the list and the header stays open until
			// onRefreshComplete.
			if (isRecored && state != REFRESHING) {
				// Integer division: a 7 px move gives a pull of 3.
				int pull = ((int) ev.getY() - startY) / RATIO;
				if (pull > 0) {
					state = pull >= headHeight ? RELEASE : PULL;
					// Padding runs from -headHeight, header hidden, up to 0, header fully out, and
					// beyond.
					headView.setPadding(0, pull - headHeight, 0, 0);
					arrowImageView.setRotation(state == RELEASE ? 180 : 0);
					// Consuming the move keeps the list from scrolling while the header is pulled.
					return true;
				}
				// Moving back above the start hides the header again and lets the list scroll.
				if (state != DONE) {
					state = DONE;
					changeHeaderView();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Letting go at full height or more starts the refresh; short of it the header closes.
			if (state == RELEASE) {
				state = REFRESHING;
				changeHeaderView();
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL) {
				state = DONE;
				changeHeaderView();
			}
			// Cleared so the next gesture records its own start.
			isRecored = false;
			break;
		}
		return super.onTouchEvent(ev);
	}

	void changeHeaderView() {
		// REFRESHING holds the header open with padding 0; every other state hides it above the
		// list with -headHeight.
		if (state == REFRESHING) {
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.setVisibility(View.GONE);
			tipsTextView.setText(R.string.freshing);
		} else {
			headView.setPadding(0, -headHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			tipsTextView.setText(R.string.pull_down_fresh);
		}
	}
}
