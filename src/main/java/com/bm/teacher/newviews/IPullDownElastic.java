package com.bm.teacher.newviews;

import android.view.View;
import android.view.animation.Animation;

public abstract interface IPullDownElastic
{
  /**
   * State codes passed to changeElasticState: RELEASE_To_REFRESH 0, PULL_To_REFRESH 1, REFRESHING
   * 2, DONE 3.
   */
  public static final int DONE = 3;
  public static final int PULL_To_REFRESH = 1;
  public static final int REFRESHING = 2;
  public static final int RELEASE_To_REFRESH = 0;
  
  public abstract void changeElasticState(int state, boolean isBack);
  
  public abstract void clearAnimation();
  
  public abstract int getElasticHeight();
  
  public abstract View getElasticLayout();
  
  public abstract void setLastUpdateText(String text);
  
  public abstract void setTips(String tips);
  
  public abstract void showArrow(int visibility);
  
  public abstract void showLastUpdate(int visibility);
  
  public abstract void showProgressBar(int visibility);
  
  public abstract void startAnimation(Animation animation);
}
