/*
 * Grows a header row's height and a footer's bottom padding from vertical drags, by half the
 * finger distance each. A release past pullHeight sets refreshing or loading and calls the
 * listener. While a flag is set, that side ignores pulls until stopRefresh or stopLoadMore clears
 * it and collapses the view.
 */
package com.bm.teacher.newviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bm.teacher.R;

/**
 * A ListView with a pull-down header (refresh) and, while pull-load is enabled, a pull-up footer
 * (load more). The header is one row, so the adapter's items start at position 1.
 */
public class XListView extends ListView {
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	private IXListViewListener listener;
	private View header, footer;
	private ImageView headerArrow;
	private ProgressBar headerProgress, footerProgress;
	private TextView headerHint, headerTime, footerHint;
	private int pullHeight;// a pull longer than this refreshes or loads on release
	/**
	 * A lastY of -1 means no touch is in progress. headerPull and footerPull hold the current
	 * header height and footer padding.
	 */
	private float lastY = -1, headerPull, footerPull;
	private boolean pullLoad, refreshing, loading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.xlistview_header, null);
		header.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// The threshold is the fixed layout height of the header's content view, read before any
		// layout pass.
		pullHeight = header.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
		headerArrow = (ImageView) header.findViewById(R.id.xlistview_header_arrow);
		headerProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// The header is added as not selectable, so tapping it gives no item click.
		addHeaderView(header, null, false);
		footer = inflater.inflate(R.layout.xlistview_footer, null);
		footerProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
		// Removing first stops repeated calls with true from adding the footer twice.
		removeFooterView(footer);
		if (enable) {
			addFooterView(footer, null, false);
		}
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setRefreshTime(String time) {
		headerTime.setText(getContext().getString(R.string.xlistview_header_last_time) + time);
	}

	public void stopRefresh() {
		refreshing = false;
		setHeader(0);
	}

	public void stopLoadMore() {
		loading = false;
		setFooter(0);
	}

	private void setHeader(float pull) {
		headerPull = pull;
		header.getLayoutParams().height = (int) pull;
		header.requestLayout();
		headerArrow.setVisibility(refreshing ? GONE : VISIBLE);
		headerArrow.setRotation(pull > pullHeight ? 180 : 0);
		headerProgress.setVisibility(refreshing ? VISIBLE : GONE);
		headerHint.setText(refreshing ? R.string.xlistview_header_hint_loading
				: pull > pullHeight ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
	}

	private void setFooter(float pull) {
		footerPull = pull;
		// The footer grows through bottom padding rather than height, which pushes its content up
		// as it is pulled.
		footer.setPadding(0, 0, 0, (int) pull);
		footerProgress.setVisibility(loading ? VISIBLE : GONE);
		footerHint.setVisibility(loading ? INVISIBLE : VISIBLE);
		footerHint.setText(pull > pullHeight ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// A move that arrives without a prior down starts from its own position and gives a dy of
		// 0.
		if (lastY == -1 || action == MotionEvent.ACTION_DOWN) {
			lastY = ev.getRawY();
		}
		float dy = (ev.getRawY() - lastY) / 2;
		lastY = ev.getRawY();
		if (action == MotionEvent.ACTION_MOVE) {
			// The header is checked first, so it wins when both sides apply, as on a list short
			// enough to show its first and last rows together.
			if (!refreshing && getFirstVisiblePosition() == 0 && (headerPull > 0 || dy > 0)) {
				setHeader(Math.max(0, headerPull + dy));
				return cancelTouch(ev);
			}
			if (pullLoad && !loading && getLastVisiblePosition() == getCount() - 1
					&& (footerPull > 0 || dy < 0)) {
				// Subtracting dy turns an upward drag into growth: a dy of -20 adds 20 pixels of
				// padding. setSelection keeps the list on its last row.
				setFooter(Math.max(0, footerPull - dy));
				setSelection(getCount() - 1);
				return cancelTouch(ev);
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			lastY = -1;
			if (!refreshing && headerPull > 0) {
				// Releasing at or below the threshold collapses the header without refreshing;
				// above it, the header stays open at pullHeight.
				refreshing = headerPull > pullHeight;
				setHeader(refreshing ? pullHeight : 0);
				if (refreshing && listener != null) {
					listener.onRefresh();
				}
			}
			if (!loading && footerPull > 0) {
				loading = footerPull > pullHeight;
				// The footer collapses either way; loading only blocks further pulls until
				// stopLoadMore.
				setFooter(0);
				if (loading && listener != null) {
					listener.onLoadMore();
				}
			}
		}
		return super.onTouchEvent(ev);
	}

	/** Ends the list's own handling of a touch that pulls the header or footer (no item click). */
	private boolean cancelTouch(MotionEvent ev) {
		// The change is made on a copy so the caller's event keeps its own action, and the copy is
		// recycled once the list has seen it.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		return true;
	}
}
