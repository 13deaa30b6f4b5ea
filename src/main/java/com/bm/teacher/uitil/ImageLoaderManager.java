/*
 * Holds an ImageLoader, Context and placeholder drawable, and offers a static setup that
 * initializes the loader with the library's default configuration and builds shared display
 * options. The options show the given drawable while loading, for empty URIs and on failure, cache
 * in memory and on disk, stretch images exactly, and use a rounded displayer with radius 0.
 */
package com.bm.teacher.uitil;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ImageLoaderManager {
	/**
	 * Static, so each setImageLoder call replaces the options seen by every caller.
	 */
	public static DisplayImageOptions options;
	public ImageLoader imageLoader;
	public Context context;
	public int drawableRes;

	/**
	 * Only stores its arguments; setImageLoder does not use these fields.
	 */
	public ImageLoaderManager(ImageLoader imageLoader,Context context,int drawableRes) {
		this.imageLoader = imageLoader;
		this.context = context;
		this.drawableRes = drawableRes;

	}

	public static DisplayImageOptions setImageLoder(ImageLoader imageLoader,
			Context context, int drawableRes) {
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(drawableRes)
				.showImageForEmptyUri(drawableRes).showImageOnFail(drawableRes)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.displayer(new RoundedBitmapDisplayer(0)).build();
		return options;

	}

}
