/*
 * Supplies the pull-down header views that PullDownScrollView drives through IPullDownElastic. The
 * constructor inflates and measures the layout once; later calls only change visibility, rotation
 * and text on the views it holds.
 */
package com.bm.teacher.newviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bm.teacher.R;

/** The header that PullDownScrollView opens (layout refresh_top_item): arrow or progress, tips, last update. */
public class PullDownElasticImp implements IPullDownElastic {
	private View layout;
	private ImageView arrow;
	private ProgressBar progressBar;
	private TextView tips, lastUpdate;
	private int height;

	public PullDownElasticImp(Context context) {
		layout = LayoutInflater.from(context).inflate(R.layout.refresh_top_item, null);
		arrow = (ImageView) layout.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) layout.findViewById(R.id.head_progressBar);
		tips = (TextView) layout.findViewById(R.id.refresh_hint);
		lastUpdate = (TextView) layout.findViewById(R.id.refresh_time);
		// Measuring with unspecified specs (0) gives the header's natural height, which the scroll
		// view uses both as the pull needed to refresh and as the height kept open while
		// refreshing.
		layout.measure(0, 0);
		height = layout.getMeasuredHeight();
	}

	@Override
	public void changeElasticState(int state, boolean isBack) {
		// While refreshing, only the progress bar shows; in every other state the arrow shows
		// instead.
		showArrow(state == REFRESHING ? View.GONE : View.VISIBLE);
		showProgressBar(state == REFRESHING ? View.VISIBLE : View.GONE);
		// The arrow is turned 180 degrees only in the release state and reset to 0 otherwise.
		arrow.setRotation(state == RELEASE_To_REFRESH ? 180 : 0);
		// Each state picks one hint: loading while refreshing, ready when a release would refresh,
		// and normal for the rest, such as DONE and PULL_To_REFRESH.
		setTips(layout.getContext().getString(state == REFRESHING ? R.string.xlistview_header_hint_loading
				: state == RELEASE_To_REFRESH ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal));
	}

	@Override
	public void clearAnimation() {
		arrow.clearAnimation();
	}

	@Override
	public int getElasticHeight() {
		return height;
	}

	@Override
	public View getElasticLayout() {
		return layout;
	}

	@Override
	public void setLastUpdateText(String text) {
		lastUpdate.setText(text);
	}

	@Override
	public void setTips(String tips) {
		this.tips.setText(tips);
	}

	@Override
	public void showArrow(int visibility) {
		arrow.setVisibility(visibility);
	}

	@Override
	public void showLastUpdate(int visibility) {
		lastUpdate.setVisibility(visibility);
	}

	@Override
	public void showProgressBar(int visibility) {
		progressBar.setVisibility(visibility);
	}

	@Override
	public void startAnimation(Animation animation) {
		arrow.startAnimation(animation);
	}
}
