/*
 * Loads each thumbnail off the main thread: the URL is opened and decoded into a Bitmap in the
 * background, then set on the given ImageView back on the main thread.
 */
package com.lorvolia.sempervidlinksfree;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Fetches thumbnails in the background and sets each on the ImageView it was asked for.
 */
public class DownloadImagesTask {

	public void download(final String url, final ImageView imageView) {
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				try (InputStream in = new URL(url).openStream()) {
					return BitmapFactory.decodeStream(in);
				} catch (Exception e) {
					Log.e(DownloadImagesTask.class.getName(), "Cannot download " + url);
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// Null comes from a logged failure or from data BitmapFactory cannot decode;
				// either way the view keeps its current image.
				if (bitmap != null) imageView.setImageBitmap(bitmap);
			}
		}.execute();
	}
}
