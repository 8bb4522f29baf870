/*
 * A list adapter that shows one row per VideoObject, with the title, the provider name and a
 * thumbnail loaded lazily. Callers fill it through setVideoList, add or clear, and each of these
 * calls notifyDataSetChanged so the list view redraws. getView recycles row views and hands every
 * thumbnail URL to one shared DownloadImagesTask. The constructor also registers the owning
 * activity as a listener for changes to the default shared preferences.
 */
package com.lorvolia.sempervidlinksfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvolia.sempervidlinksFree.R;

import java.util.ArrayList;

public class LazyAdapter extends BaseAdapter {
	private SemperVidLinksActivity activity;
	private ArrayList<VideoObject> videoList;
	private LayoutInflater inflater=null;
	/**
	 * One downloader instance serves every row for the adapter's lifetime.
	 */
	private final DownloadImagesTask imageDownloader = new DownloadImagesTask();
	private SharedPreferences sharedPrefs;
	
	public LazyAdapter(SemperVidLinksActivity a) {
		activity = a;
		videoList = new ArrayList<VideoObject>();
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // This compiles only because the activity type implements the shared-preference change
        // listener interface.
        sharedPrefs.registerOnSharedPreferenceChangeListener(activity);
	}

	public int getCount() {
		return getVideoList().size();
	}

	public Object getItem(int position) {
		return videoList.get(position);
	}

	public long getItemId(int position) {
		// Ids are plain positions, so they are not stable when the list is reordered.
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		// A recycled row keeps its old children, and the code below overwrites all three of them.
		if(convertView == null)
			vi = inflater.inflate(R.layout.list_row, null);

		TextView txProvider = vi.findViewById(R.id.txProvider);
		ImageView imThumbnail = vi.findViewById(R.id.imThumbnail);
		
		TextView txTitle = vi.findViewById(R.id.txTitle);
		VideoObject video = getVideoList().get(position);
		
		txTitle.setText(video.getTitle());
		txProvider.setText(video.getProviderName());

		// Rows without a thumbnail URL skip the download and clear a recycled view's image.
		if (video.getThumbUrl() != null) {
			imageDownloader.download(video.getThumbUrl(), imThumbnail);
			Log.d(SemperVidLinksActivity.class.getName(), "Thumb Uri " + video.getThumbUrl());
		} else
			imThumbnail.setImageDrawable(null);
		
		return vi;
	}

	public ArrayList<VideoObject> getVideoList() {
		return videoList;
	}

	public void setVideoList(ArrayList<VideoObject> videoList) {
		// Stores the caller's list itself, not a copy, so later add and clear calls change that
		// same list.
		this.videoList = videoList;
		notifyDataSetChanged();
	}
	
	public void clear() {
		videoList.clear();
        notifyDataSetChanged();
    }

	public void add(ArrayList<VideoObject> objL) {
        // Appends to the current list; an empty argument still triggers a redraw.
        videoList.addAll(objL);
        notifyDataSetChanged();
    }

}
