/*
 * Loads the image at a URL through one AsyncImageLoader shared by every BgView and shows it in an
 * ImageView or as a RelativeLayout's background. All the work happens in the constructor, so the
 * object keeps no state.
 */
package com.jalrirex.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalrirex.common.AsyncImageLoader;

/**
 * Puts the image at a URL into an ImageView, or behind a layout, once it is loaded off the UI thread.
 */
public class BgView {
	private static final AsyncImageLoader loader = new AsyncImageLoader();

	public BgView(String url, ImageView imageView) {
		show(url, imageView, false);
	}

	public BgView(Context context, String url, ImageView imageView) {
		show(url, imageView, false);
	}

	public BgView(Context context, String url, RelativeLayout layout) {
		show(url, layout, true);
	}

	private static void show(String url, final View view, final boolean background) {
		// A null view, a null URL, or a URL not starting with "http" shows nothing.
		if (url == null || !url.startsWith("http") || view == null)
			return;
		Drawable cached = loader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable drawable, String imageUrl) {
				set(view, drawable, background);
			}
		});
		// A drawable returned at once is applied here; the callback applies one delivered later.
		if (cached != null)
			set(view, cached, background);
	}

	/**
	 * The ImageView constructors pass false, so the cast only ever meets ImageViews.
	 */
	private static void set(View view, Drawable drawable, boolean background) {
		if (background)
			view.setBackgroundDrawable(drawable);
		else
			((ImageView) view).setImageDrawable(drawable);
	}
}
