/*
 * Declares what a pull-down elastic header view must provide: state changes, its height and layout
 * view, the tip and last-update text, visibility of arrow, progress bar and last-update line, and
 * animation control.
 */
package com.bm.teacher.newviews;

import android.view.View;
import android.view.animation.Animation;

public interface IPullDownElastic
{
  /**
   * Four distinct state codes, 0 to 3, for use with changeElasticState.
   */
  public static final int DONE = 3;
  public static final int PULL_To_REFRESH = 1;
  public static final int REFRESHING = 2;
  public static final int RELEASE_To_REFRESH = 0;
  
  public void changeElasticState(int state, boolean isBack);
  
  public void clearAnimation();
  
  public int getElasticHeight();
  
  public View getElasticLayout();
  
  public void setLastUpdateText(String text);
  
  public void setTips(String tips);
  
  public void showArrow(int visibility);
  
  public void showLastUpdate(int visibility);
  
  public void showProgressBar(int visibility);
  
  public void startAnimation(Animation animation);
}
