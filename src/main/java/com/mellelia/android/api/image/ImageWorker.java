/*
 * loadImage is the entry point and runs on the main thread. It tags the ImageView with a key made
 * from the url and the size, and serves a cached bitmap at once. Otherwise it queues processBitmap
 * on a two-thread pool, caches the result and posts it back to the main thread. The cache is
 * static, so all instances share it and its budget, while the executor and handler belong to each
 * instance.
 */
package com.mellelia.android.api.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads bitmaps off the main thread and sets them on ImageViews. A subclass says how a bitmap is
 * made from its url; this class keeps the made ones in memory, shows the loading image meanwhile
 * and drops a result whose ImageView has been given another url since.
 */
public abstract class ImageWorker {

	public interface OnFinishCallback {
		void onFinish(ImageView imageView, Bitmap bitmap);
	}

	/**
	 * The budget is an eighth of the VM's maximum heap, and sizeOf counts row bytes times height,
	 * so both are in bytes. For example, a 64 MB heap allows 8 MB of bitmaps.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};

	protected Context mContext;
	private int mLoadingImageRes;
	private ExecutorService executor = Executors.newFixedThreadPool(2);
	private Handler handler = new Handler(Looper.getMainLooper());

	protected ImageWorker(Context context) {
		mContext = context;
	}

	public void setLoadingImage(int drawableRes) {
		mLoadingImageRes = drawableRes;
	}

	/**
	 * A height of 0 asks only for the width. Until the bitmap is there the ImageView shows
	 * loadingBitmap, or else the loading image.
	 */
	public void loadImage(final String url, final int width, final int height, final ImageView imageView,
			Bitmap loadingBitmap, final OnFinishCallback callback) {
		if (url == null || imageView == null) {
			return;
		}
		// The size is part of the key, so the same url asked at 200x0 and at 100x100 is made and
		// cached twice, as "a.png#200x0" and "a.png#100x100".
		final String key = url + "#" + width + "x" + height;
		// The tag is set before the cache check so that an earlier load still running for this
		// view sees a different key and does not overwrite the view.
		imageView.setTag(key);
		Bitmap cached = memoryCache.get(key);
		if (cached != null) {
			setBitmap(imageView, cached, callback);
			return;
		}
		if (loadingBitmap != null) {
			imageView.setImageBitmap(loadingBitmap);
		} else if (mLoadingImageRes != 0) {
			imageView.setImageResource(mLoadingImageRes);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = processBitmap(url, width, height);
				// A failed load leaves the loading image in place and never calls the callback.
				if (bitmap == null) {
					return;
				}
				// The bitmap is cached even if the view has moved on to another url, so a later
				// request for the same key is a hit.
				memoryCache.put(key, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The tag is read and set only on the main thread, so this check cannot
						// interleave with a new loadImage for the same view.
						if (key.equals(imageView.getTag())) {
							setBitmap(imageView, bitmap, callback);
						}
					}
				});
			}
		});
	}

	/**
	 * Always runs on the main thread: directly from loadImage on a cache hit, or from the posted
	 * runnable.
	 */
	private void setBitmap(ImageView imageView, Bitmap bitmap, OnFinishCallback callback) {
		imageView.setImageBitmap(bitmap);
		if (callback != null) {
			callback.onFinish(imageView, bitmap);
		}
	}

	/**
	 * Drops the loads not yet done; their ImageViews keep what they show.
	 */
	public void cancelAll() {
		executor.shutdownNow();
		// A new pool is made at once, so loadImage calls made after cancelAll still run.
		executor = Executors.newFixedThreadPool(2);
	}

	/**
	 * Makes the bitmap for url at about the asked size, or returns null when it can't.
	 */
	protected abstract Bitmap processBitmap(String url, int width, int height);
}
