/*
 * Implements ImageWorker's processBitmap for http urls. download reads the whole response body
 * into memory. The bytes are then decoded twice: first for bounds only, to learn the image's size,
 * and then for real, with the sample size that calculateInSampleSize picks from that size and the
 * asked width and height. A non-200 answer or an I/O error yields null, which ImageWorker takes as
 * no bitmap.
 */
package com.mellelia.android.api.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads images over HTTP and decodes them no larger than needed for the asked size.
 */
public class ImageFetcher extends ImageWorker {

	public ImageFetcher(Context context) {
		super(context);
	}

	@Override
	protected Bitmap processBitmap(String url, int width, int height) {
		byte[] data = download(url);
		if (data == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass fills only outWidth and outHeight and allocates no pixels. The flag must be
		// false again before the second decode, or that decode would return no bitmap either.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = calculateInSampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * The largest power of two that keeps the image at least as large as asked; a size of 0 does
	 * not limit.
	 */
	static int calculateInSampleSize(BitmapFactory.Options options, int width, int height) {
		int inSampleSize = 1;
		// Example: a 1000x800 image asked at 200x0. 1000/2=500 and 1000/4=250 both pass,
		// 1000/8=125 fails, so the result is 4, giving 250 pixels wide. With both sizes 0 the
		// first test fails at once and the result is 1.
		while ((width > 0 || height > 0)
				&& (width <= 0 || options.outWidth / (inSampleSize * 2) >= width)
				&& (height <= 0 || options.outHeight / (inSampleSize * 2) >= height)) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	private byte[] download(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Any status other than 200, including other 2xx codes, gives null with no retry.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				// Runs on every path, including the early null return for a bad status.
				connection.disconnect();
			}
		}
	}
}
