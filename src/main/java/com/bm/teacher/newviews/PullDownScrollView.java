/*
 * Turns touch events on a ScrollView into a pull-down header. onInterceptTouchEvent takes downward
 * drags at scroll position 0 from the children, onTouchEvent turns each move into header height
 * through setElastic, and a release either starts a refresh or collapses the header. state goes
 * from DONE to PULL or RELEASE, then REFRESHING, then back to DONE through finishRefresh.
 * setPullDownElastic needs the child to exist already, and pulls do nothing until it is called.
 */
package com.bm.teacher.newviews;

import java.util.Date;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.bm.teacher.R;

/**
 * A ScrollView with a pull-down refresh: setPullDownElastic puts the elastic header at the top of
 * its one child (a ViewGroup). Pulled down from the top past the header's height and released, it
 * calls the RefreshListener and keeps the header open until finishRefresh.
 */
public class PullDownScrollView extends ScrollView {
	public interface RefreshListener {
		public void onRefresh(PullDownScrollView view);
	}

	private RefreshListener listener;
	private IPullDownElastic elastic;
	private int state = IPullDownElastic.DONE;
	private float lastY, pull;

	public PullDownScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRefreshListener(RefreshListener listener) {
		this.listener = listener;
	}

	public void setPullDownElastic(IPullDownElastic elastic) {
		this.elastic = elastic;
		((ViewGroup) getChildAt(0)).addView(elastic.getElasticLayout(), 0,
				new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	public void finishRefresh() {
		setElastic(0, IPullDownElastic.DONE);
		elastic.setLastUpdateText(getContext().getString(R.string.xlistview_header_last_time)
				+ DateFormat.format("MM-dd HH:mm", new Date()));
	}

	private void setElastic(float height, int newState) {
		pull = height;
		View layout = elastic.getElasticLayout();
		layout.getLayoutParams().height = (int) height;
		layout.requestLayout();
		// The elastic is told only about state changes. isBack is true when moving from release
		// back to pull.
		if (newState != state) {
			elastic.changeElasticState(newState, newState == IPullDownElastic.PULL_To_REFRESH
					&& state == IPullDownElastic.RELEASE_To_REFRESH);
			state = newState;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			lastY = ev.getRawY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && elastic != null
				&& state != IPullDownElastic.REFRESHING && getScrollY() == 0
				&& ev.getRawY() - lastY > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (elastic == null || state == IPullDownElastic.REFRESHING) {
			return super.onTouchEvent(ev);
		}
		float y = ev.getRawY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Halving the finger movement makes the header grow at half speed: a 200-pixel drag
			// opens it 100 pixels.
			float dy = (y - lastY) / 2;
			lastY = y;
			if (getScrollY() == 0 && (pull > 0 || dy > 0)) {
				// The height is clamped at 0, so dragging back up closes the header without going
				// negative. The pull > 0 test keeps upward moves handled while the header is open.
				float h = Math.max(0, pull + dy);
				setElastic(h, h > elastic.getElasticHeight() ? IPullDownElastic.RELEASE_To_REFRESH
						: IPullDownElastic.PULL_To_REFRESH);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release past the height leaves the header at its natural height in REFRESHING, and
			// onTouchEvent ignores pulls until finishRefresh.
			if (state == IPullDownElastic.RELEASE_To_REFRESH) {
				setElastic(elastic.getElasticHeight(), IPullDownElastic.REFRESHING);
				if (listener != null) {
					listener.onRefresh(this);
				}
			} else if (pull > 0) {
				setElastic(0, IPullDownElastic.DONE);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
