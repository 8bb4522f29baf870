/*
 * Takes a URL shared to the app, opened by it, typed in a dialog or pasted from the clipboard,
 * hands it to the first extractor that accepts it, and lists the videos found. Extraction runs on
 * a background task, and the result list fills the adapter behind the list view. Before the first
 * extraction the APK's assets/ entries are copied into a cache directory whenever that cache is
 * missing or older than the APK, and extraction starts only once the copy ends. Tapping a video or
 * a menu entry sets a quality on the chosen video and then opens it in a player or shares its URL
 * as text. Outputs that start with "r=" go through a local RTMP service and a gateway URL for
 * playback, or are turned into an RTMP command line for sharing.
 */
package com.lorvolia.sempervidlinksfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvolia.sempervidlinksFree.R;
import com.lorvolia.sempervidlinksfree.extractors.ExtractorGlobalList;
import com.lorvolia.sempervidlinksfree.extractors.IExtractor;
import com.lorvolia.sempervidlinksfree.services.RtmpServer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * selVideo is the shared "current video" for every action. It is set by a tap or a context menu
 * pick, or set on its own when extraction yields exactly one result. It is cleared whenever a new
 * ExtractTask is built.
 */
public class SemperVidLinksActivity extends Activity implements ISemperVidLinksActivity, OnSharedPreferenceChangeListener {
	
	private static final String TAG = "SemperVidLinksActivity";

	/**
	 * The last input URL; the URL dialog is prefilled with it each time it opens.
	 */
	private String UrlIn = null;
	
	private ArrayList<IExtractor> extractors;
	private ListView listView;
	private LazyAdapter listAdapter;
	
	/**
	 * These start as defaults and are overwritten from preferences in onCreate and in
	 * onSharedPreferenceChanged.
	 */
	public int defVideoQuality = VideoObject.VIDEO_QUALITY_STANDARD;
	public boolean useDefaultApp = false;
	public boolean autoLaunchApp = false;

	VideoObject selVideo;
	
/**
 * Application context stored in a static field when onCreate runs; getAppContext returns null
 * before any instance has been created.
 */
private  static Context context;
	
	public static Context getAppContext() {
		return context;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        context = this.getApplicationContext();
        setContentView(R.layout.main_list);
        
        extractors = new ArrayList<IExtractor>();
        // List order sets priority: extract uses the first extractor whose isValid accepts the
        // URL.
        extractors.addAll(ExtractorGlobalList.getInstance().getExtractors());

        listView = findViewById(R.id.listView);
        registerForContextMenu(listView);
        
        listAdapter = new LazyAdapter(this);
        listView.setAdapter(getListAdapter());
        listView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				// The position indexes the adapter's video list, so the tapped row and selVideo
				// always match.
				SemperVidLinksActivity.this.selVideo = SemperVidLinksActivity.this.listAdapter.getVideoList().get(position);
				launchTriggered(SemperVidLinksActivity.this.selVideo, SemperVidLinksActivity.this.defVideoQuality);
			}
        });
        
        // preferences
        
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        // Registered before the preference values are read, so later edits reach the fields
        // through onSharedPreferenceChanged.
        sharedPrefs.registerOnSharedPreferenceChangeListener(this);

    	// The quality preference is stored as a string and parsed to the int quality constant; "1"
    	// is used when it is unset.
    	defVideoQuality = Integer.parseInt(sharedPrefs.getString("videoQuality", "1"));
    	useDefaultApp = sharedPrefs.getBoolean("useDefaultSendApplication", false);
    	autoLaunchApp = sharedPrefs.getBoolean("autolaunchDefaultSendApplication", false);

        // apk  
        
		sPackagePath = getPackageResourcePath();
		fPackagePath = new File(sPackagePath);
		File fCacheDir = getCacheDir();
		sApkDir = fCacheDir.getAbsolutePath() + "/apk";
		fApkDir = new File(sApkDir);
		
		Log.d(TAG, "Cache: exists: " + fApkDir.exists() + "; cache dt: " + fApkDir.lastModified() + "; apk dt: " + fPackagePath.lastModified());

		// Cache freshness check: an APK newer than the cache directory forces a refill. For
		// example, APK time 2000 and cache time 1000 refill; FillCache then stamps the cache with
		// 2000, so equal times count as fresh and are skipped.
		if(!fApkDir.exists() || (fApkDir.lastModified() < fPackagePath.lastModified()))
        {
			// Extraction is not started here; FillCache calls startExtract from onPostExecute,
			// after the assets have been copied.
			FillCache fillCacheTask = new FillCache(this);
			fillCacheTask.execute();
        }
		else
		{        
            startExtract(getIntent());
		}
    }
		
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		// Only the video list has this menu; other views get no entries.
		if (v.getId() == R.id.listView) {
			super.onCreateContextMenu(menu, v, menuInfo);
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.ctxmenu_video, menu);

			AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
			VideoObject video = (VideoObject) listAdapter.getItem(info.position);

			// The two plain RTMP entries are always hidden; only the per-quality ones can show.
			menu.findItem(R.id.mnuViewRtmp).setVisible(false);
			menu.findItem(R.id.mnuShareRtmp).setVisible(false);

			// For each quality missing from the video's URL map, all four of its entries (view,
			// share, RTMP view, RTMP share) are hidden. Only offered qualities stay visible.
			if(!video.getVidUrls().containsKey(VideoObject.VIDEO_QUALITY_LOW))
			{
				menu.findItem(R.id.mnuViewLow).setVisible(false);
				menu.findItem(R.id.mnuShareLow).setVisible(false);
				menu.findItem(R.id.mnuViewRtmpLow).setVisible(false);
				menu.findItem(R.id.mnuShareRtmpLow).setVisible(false);
			}
			if(!video.getVidUrls().containsKey(VideoObject.VIDEO_QUALITY_STANDARD))
			{
				menu.findItem(R.id.mnuViewStd).setVisible(false);
				menu.findItem(R.id.mnuShareStd).setVisible(false);
				menu.findItem(R.id.mnuViewRtmpStd).setVisible(false);
				menu.findItem(R.id.mnuShareRtmpStd).setVisible(false);
			}
			if(!video.getVidUrls().containsKey(VideoObject.VIDEO_QUALITY_HIGH))
			{
				menu.findItem(R.id.mnuViewHigh).setVisible(false);
				menu.findItem(R.id.mnuShareHigh).setVisible(false);
				menu.findItem(R.id.mnuViewRtmpHigh).setVisible(false);
				menu.findItem(R.id.mnuShareRtmpHigh).setVisible(false);
			}
			if(!video.getVidUrls().containsKey(VideoObject.VIDEO_QUALITY_EXTRAHIGH))
			{
				menu.findItem(R.id.mnuViewExtraHigh).setVisible(false);
				menu.findItem(R.id.mnuShareExtraHigh).setVisible(false);
				menu.findItem(R.id.mnuViewRtmpExtraHigh).setVisible(false);
				menu.findItem(R.id.mnuShareRtmpExtraHigh).setVisible(false);
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		// Menu info may be null; selVideo then keeps its previous value, and the method gives up
		// only if that is null too.
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		if (info != null) 
		{
			selVideo = (VideoObject) listAdapter.getItem(info.position);
		}
		if (selVideo == null) return false;
	
		// Stays -1 for ids outside the first switch; those ids also miss the second switch and end
		// in return false.
		int quality = -1;
		
		switch(item.getItemId())
		{
		case R.id.mnuViewLow:
		case R.id.mnuShareLow:
		case R.id.mnuViewRtmpLow:
		case R.id.mnuShareRtmpLow:
			quality = VideoObject.VIDEO_QUALITY_LOW;
			break;
		case R.id.mnuViewStd:
		case R.id.mnuShareStd:
		case R.id.mnuViewRtmpStd:
		case R.id.mnuShareRtmpStd:
			quality = VideoObject.VIDEO_QUALITY_STANDARD;
			break;
		case R.id.mnuViewHigh:
		case R.id.mnuShareHigh:
		case R.id.mnuViewRtmpHigh:
		case R.id.mnuShareRtmpHigh:
			quality = VideoObject.VIDEO_QUALITY_HIGH;
			break;
		case R.id.mnuViewExtraHigh:
		case R.id.mnuShareExtraHigh:
		case R.id.mnuViewRtmpExtraHigh:
		case R.id.mnuShareRtmpExtraHigh:
			quality = VideoObject.VIDEO_QUALITY_EXTRAHIGH;
			break;
		}
		
		// The first switch chose the quality; this one chooses the action. Plain view and share
		// re-route "r=" outputs to the RTMP paths on their own.
		switch(item.getItemId())
		{
			case R.id.mnuViewLow:
			case R.id.mnuViewStd:
			case R.id.mnuViewHigh:
			case R.id.mnuViewExtraHigh:
				launchTriggered(selVideo, quality);
				return true;
			case R.id.mnuShareLow:
			case R.id.mnuShareStd:
			case R.id.mnuShareHigh:
			case R.id.mnuShareExtraHigh:
				shareTriggered(selVideo, quality);
				return true;
			case R.id.mnuViewRtmpLow:
			case R.id.mnuViewRtmpStd:
			case R.id.mnuViewRtmpHigh:
			case R.id.mnuViewRtmpExtraHigh:
				launchRtmpTriggered(selVideo, quality);
				return true;
			case R.id.mnuShareRtmpLow:
			case R.id.mnuShareRtmpStd:
			case R.id.mnuShareRtmpHigh:
			case R.id.mnuShareRtmpExtraHigh:
				shareRtmpTriggered(selVideo, quality);
				return true;
		}
		return false;
	}
	
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		
		// The list is redrawn before the fields change, so rows reflect the new settings.
		listAdapter.notifyDataSetChanged();
		
    	defVideoQuality = Integer.parseInt(sharedPreferences.getString("videoQuality", "1"));
    	useDefaultApp = sharedPreferences.getBoolean("useDefaultSendApplication", false);

    	// Auto-launch only makes sense with a default app: turning the default app off also writes
    	// autolaunch false. The commit notifies this listener again, which recomputes the same
    	// values.
    	if(!useDefaultApp)
    	{
    		SharedPreferences.Editor editor = sharedPrefs.edit();
    		editor.putBoolean("autolaunchDefaultSendApplication", false);
    		editor.commit();
    	}
    	// Read after the forced write above, so it sees false whenever useDefaultApp is false.
    	autoLaunchApp = sharedPreferences.getBoolean("autolaunchDefaultSendApplication", false);

    }
	
	@Override
	public void onDestroy()
	{
	    super.onDestroy();
	}
	
	/**
	 * ACTION_SEND takes the URL from EXTRA_TEXT and skips null or empty text. ACTION_VIEW takes
	 * the intent's data URI. Any other action starts nothing.
	 */
	public void startExtract(Intent intent)
	{
        String action = intent.getAction();
        if(action.equals(android.content.Intent.ACTION_SEND))
        {
        	Bundle extras = intent.getExtras();
        	if(extras != null)
        	{
        		String value = extras.getString(Intent.EXTRA_TEXT);
        		if(value != null && !value.isEmpty())
                {
                	setUrlIn(value);
                	extract();
                }
        	}
        }
        else if(action.equals(android.content.Intent.ACTION_VIEW))
        {
        	Uri data = intent.getData();
        	setUrlIn(data.toString());
        	extract();
        }
	}

    public String getUrlIn() {
		return UrlIn;
	}

	public void setUrlIn(String urlIn) {
		this.UrlIn = urlIn;
	}

	protected LazyAdapter getListAdapter() {
		return listAdapter;
	}
	
	/**
	 * Clears old results, then starts at most one ExtractTask, for the first matching extractor.
	 * With no match, only the "No Match!" message is shown.
	 */
	public void extract()
	{
    	Log.i(SemperVidLinksActivity.class.getName(), "Uri " + getUrlIn());
    	getListAdapter().clear();
		Iterator<IExtractor> itr = extractors.iterator();
		boolean matched = false;
		while(itr.hasNext())
		{
			IExtractor curExtractor = itr.next();
			if(curExtractor.isValid(getUrlIn()))
			{
				matched = true;
				ExtractTask extractTask = new ExtractTask(this, curExtractor);
		    	extractTask.execute(getUrlIn());
		    	break;
			}
		}
		if(!matched)
		{
			TextView txMsg = findViewById(R.id.txMsg);
	    	txMsg.setText("No Match!");
		}
		else
		{
			listView.invalidateViews();
		}
	}
	
	public Intent getLaunchIntent(VideoObject videoObj) {

		Log.d(SemperVidLinksActivity.class.getName(), "LaunchUri: " + videoObj.getOutputUrl());

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		if(videoObj.getOutputUrl().startsWith("http"))
			intent.setDataAndType(Uri.parse(videoObj.getOutputUrl()), "video/*");
		else
			intent.setData(Uri.parse(videoObj.getOutputUrl()));
		
		intent.putExtra("artist", videoObj.getProviderName());
		intent.putExtra("song", videoObj.getTitle());
		if(videoObj.getThumbUrl() != null) {
			intent.putExtra("artwork", videoObj.getThumbUrl());
		}

		return intent;
	}

	/**
	 * Shares the output URL as plain text with the title as subject; an "r=" output is first
	 * turned into an RTMP command line.
	 */
	public Intent getShareIntent(VideoObject videoObj) {
		
		Log.d(SemperVidLinksActivity.class.getName(), "ShareUri: " + videoObj.getOutputUrl());
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, videoObj.getTitle());
		
		String UrlOut = videoObj.getOutputUrl();
        if(UrlOut.startsWith("r="))
        {
        	UrlOut = getRtmpUrl(videoObj.getOutputUrl());
        }
		intent.putExtra(android.content.Intent.EXTRA_TEXT, UrlOut);
        
        return intent;
	}
			
	private static String getRtmpUrl(String in)
	{
		String outUrl = "";
		String outParam = "";
		
		String[] ss = in.split("&");
		for(String s : ss)
		{
			String[] pair = s.split("=");
			String key = URLDecoder.decode(pair[0]);
			String value = "";
			if(pair.length > 1)
			{
				value = URLDecoder.decode(pair[1]);
			}
			if(key.equalsIgnoreCase("r"))
			{
				outUrl = value;
			}else if(key.equalsIgnoreCase("n")){
				outParam += " host=" + value;
			}else if(key.equalsIgnoreCase("l")){
				outParam += " live=" + value;
			}else if(key.equalsIgnoreCase("p")){
				outParam += " pageUrl=" + value;
			}else if(key.equalsIgnoreCase("a")){
				outParam += " app=" + value;
			}else if(key.equalsIgnoreCase("t")){
				outParam += " tcUrl=" + value;
			}else if(key.equalsIgnoreCase("y")){
				outParam += " playpath=" + value;
			}else if(key.equalsIgnoreCase("s")){
				outParam += " swfUrl=" + value;
			}
		}
		
		// With no r key the result is empty even if options were seen.
		if(outUrl.equals(""))
			return "";
		
		return outUrl + outParam;
	}
	
	/**
	 * Builds an http URL to the local gateway on port 1980 carrying the compressed input. The last
	 * non-loopback IPv4 address seen across all interfaces wins; with none, the host is 127.0.0.1.
	 */
	private static String getRtmpGatewayUrl(String in)
	{
		try {
            String ip = "127.0.0.1";
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        ip = inetAddress.getHostAddress();
                    }
                }
            }
            // The compressed input forms the whole path after the port.
            return "http://" + ip + ":1980/" + Utils.Compress64(in);
		} catch (Exception ex) {
			// On any exception the caller gets an empty string.
			ex.printStackTrace();
		}
		return "";
	}

	
	/**
	 * Does nothing when the video has no output URL for the chosen quality. An "r=" output is
	 * handed to the RTMP path instead of a player.
	 */
	public void launchTriggered(VideoObject videoObj, int quality) {
		videoObj.setQuality(quality);
		
		if(videoObj.getOutputUrl() != null)
		{
			if(videoObj.getOutputUrl().startsWith("r="))
	        {
	        	launchRtmpTriggered(videoObj, quality);
	        }
			else
			{
				Utils.startDefaultAppOrPromptUserForSelection(videoObj, this);
			}												
		}
	}

	/**
	 * Order matters: the service receives the raw "r=" string first, and only then is the output
	 * URL replaced by the gateway http URL that the player opens. Reversing the steps would pass
	 * the service the gateway URL.
	 */
	public void launchRtmpTriggered(VideoObject videoObj, int quality) {
		videoObj.setQuality(quality);
		launchRtmpService(videoObj.getOutputUrl());
		videoObj.setOutputUrl(getRtmpGatewayUrl(videoObj.getOutputUrl()));
		Utils.startDefaultAppOrPromptUserForSelection(videoObj, this);
	}

	/**
	 * The RTMP service gets its source through the "rtmpUrl" extra.
	 */
	private void launchRtmpService(String UrlOut) {
		Intent serviceIntent = new Intent(this, RtmpServer.class);
		serviceIntent.putExtra("rtmpUrl", UrlOut);
		this.startService(serviceIntent);
	}
	
	/**
	 * Closes the activity after sharing unless closeAfterAction is false; that preference defaults
	 * to true.
	 */
	public void shareTriggered(VideoObject videoObj, int quality) {
		videoObj.setQuality(quality);
		
		if(videoObj.getOutputUrl() != null)
		{
			if(videoObj.getOutputUrl().startsWith("r="))
	        {
	        	shareRtmpTriggered(videoObj, quality);
	        }
			else
			{
				startActivity(Intent.createChooser(getShareIntent(videoObj), "Share URL"));
				if(sharedPrefs.getBoolean("closeAfterAction", true))
					finish();												
			}
		}
	}

	public void shareRtmpTriggered(VideoObject videoObj, int quality) {
		// The video's output URL is overwritten with the decoded RTMP form until a quality is set
		// again.
		videoObj.setQuality(quality);
		// When the string has no r key, getRtmpUrl returns "", so the shared text is empty.
		videoObj.setOutputUrl(getRtmpUrl(videoObj.getOutputUrl()));
		startActivity(Intent.createChooser(getShareIntent(videoObj), "Share URL"));
		if(sharedPrefs.getBoolean("closeAfterAction", true))
			finish();
	}
	
	/**
	 * The constructor runs on the calling (UI) thread: it clears the list, resets selVideo and
	 * shows a progress dialog. doInBackground runs the extractor off that thread, and
	 * onPostExecute fills the list back on the UI thread.
	 */
	private class ExtractTask extends AsyncTask<String, Void, Boolean>
	{
		private String errMsg = "";
		private ProgressDialog dlgProgress;
		private Context context;
		private IExtractor selExtractor;
		private SemperVidLinksActivity activity;
		
		public ExtractTask(SemperVidLinksActivity targetActivity, IExtractor extractor)
		{
			activity = targetActivity;
			selExtractor = extractor;
			
			//Clear ListView
			activity.getListAdapter().clear();	
			activity.selVideo = null;
			
			context = targetActivity;
			dlgProgress = ProgressDialog.show(context, "", 
                    context.getResources().getString(R.string.working), true);
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			// Only the first parameter is used; extract passes exactly one URL.
			String urlIn = params[0];
    		Log.d(SemperVidLinksActivity.class.getName(), "Uri in: " + urlIn + ", " + selExtractor.getName());
			
	    	Boolean b;
	    	
	    	// Only IOException is caught; its message becomes errMsg, which onPostExecute shows
	    	// instead of "No Results!".
	    	try {
				b = selExtractor.extract(urlIn);
			} catch (IOException e) {
	    		Log.e(SemperVidLinksActivity.class.getName(), e.getMessage());
	    		errMsg = e.getMessage();
	    		b = false;
			}
			return b;
		}
		
		@Override
        protected void onPostExecute(Boolean result)
		{
	    	TextView txMsg = activity.findViewById(R.id.txMsg);

			if (dlgProgress.isShowing()) {
	            dlgProgress.dismiss();
	        }
			
			// Refresh the options menu so if there is 1 result the launch and share buttons are shown
			activity.invalidateOptionsMenu();
			
	    	// A false result shows errMsg when one was recorded, and otherwise "No Results!".
	    	if(!result)
	    	{
	    		if(errMsg.length() == 0)
	    			txMsg.setText("No Results!");
	    		else
	    			txMsg.setText(errMsg);
	    	}
	    	else 
	    	{
	    		// A true result with an empty video list is still shown as "No Results!".
	    		if(selExtractor.getVideoList().size() == 0)
		    	{
		    		txMsg.setText("No Results!");
		    	}
		    	else
		    	{
			    	// With exactly one video it becomes selVideo. If auto-launch is on, it is then
			    	// opened at the default quality without any tap.
			    	activity.getListAdapter().add(selExtractor.getVideoList());
			    	if(activity.getListAdapter().getVideoList().size() == 1)
			    		activity.selVideo = activity.getListAdapter().getVideoList().get(0);
			    	
			    	if(activity.selVideo != null)
			    	{
			    		if (activity.autoLaunchApp) {
			    			activity.launchTriggered(activity.selVideo, activity.defVideoQuality);
			    		}
			    	}
		    	}
	    	}
		}
	}

	// Apk cache
	
	private File fApkDir;
	/**
	 * Paths for the asset cache, set in onCreate before FillCache runs. sApkDir is "<cache
	 * dir>/apk" and is public and static, so other classes can reach it.
	 */
	private File fPackagePath;
	private String sPackagePath;
	public static String sApkDir;

	/**
	 * Rebuilds the asset cache from the APK off the UI thread behind a progress dialog, then
	 * starts extraction for the activity's launch intent.
	 */
	public class FillCache extends AsyncTask<Void, Integer, Integer> {

		private ProgressDialog dlgProgress;

		public FillCache(SemperVidLinksActivity activity) {
			dlgProgress = ProgressDialog.show(activity, "", 
                    activity.getResources().getString(R.string.working), true);
		}
		
		/**
		 * Depth-first: children are deleted before their directory, since a directory with
		 * contents cannot be deleted.
		 */
		void DeleteRecursive(File fileOrDirectory)
		{

		    if (fileOrDirectory.isDirectory())
		        for (File child : fileOrDirectory.listFiles())
		            DeleteRecursive(child);

		    fileOrDirectory.delete();

		}
	
		@Override
		protected Integer doInBackground(Void... param) {

			// Old cache contents are removed first so no files from an older APK remain.
			if (fApkDir.exists()) {
				Log.d(TAG,"Removing existing " + fApkDir.toString());
				DeleteRecursive(fApkDir);			
			}
			fApkDir.mkdirs();
			Log.d(TAG,"apk: " + sPackagePath);
			Log.d(TAG,"output: " + sApkDir);
			
			ZipFile zip;
			byte[] buf = new byte[4096];
			int n;
			try {
				zip = new ZipFile(sPackagePath);
				Enumeration<? extends ZipEntry> entries = zip.entries();
				while (entries.hasMoreElements()) {
					ZipEntry e = entries.nextElement();

					// Only assets/ entries are copied. The prefix is kept, so files land under
					// sApkDir/assets/.
					if (e.getName().startsWith("assets/")) {
						String sFullPath = sApkDir + "/" + e.getName();
						File f = new File(sFullPath);
						
						if (e.isDirectory()) {
							f.mkdirs();
							continue;
						}
						
						// Parent directories are made for each file, since an archive need not
						// list directory entries before their files.
						f.getParentFile().mkdirs();
						
						try (InputStream in = zip.getInputStream(e);
								BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(sFullPath))) {

		        			// Copies in 4096-byte chunks until read returns -1 at the end of the
		        			// entry.
		        			while ((n = in.read(buf, 0, 4096)) > -1) 
		       					out.write(buf, 0, n);
						} catch (IOException e1) {
							e1.printStackTrace();
							// A partly filled cache is removed, so the next launch rebuilds it.
							DeleteRecursive(fApkDir);
							zip.close();
							return -1;
						}
					}
				}
				zip.close();
				// Stamping the cache with the APK time is the marker the freshness check in
				// onCreate relies on; it runs only after every entry was copied.
				fApkDir.setLastModified(fPackagePath.lastModified());
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				return -1;
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			}
			
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			if (dlgProgress.isShowing()) {
	            dlgProgress.dismiss();
	        }

            // Runs whether the copy succeeded or returned -1, so extraction is never skipped by a
            // failed cache fill.
            startExtract(getIntent());
       }
	}
	
	// Menus
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu_main, menu);
	    return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		
		// The clipboard entry is enabled only while the clipboard holds text.
		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		MenuItem clipItem = menu.findItem(R.id.mnuClipboard);
		clipItem.setEnabled(clipboard.hasText());
		
		if (listAdapter != null) {
			MenuItem launch = menu.findItem(R.id.mnuViewAction);
			MenuItem share = menu.findItem(R.id.mnuShareAction);
			launch.setVisible(false);
			share.setVisible(false);
			
			//If there is 1 result show the launch and share buttons
			if(listAdapter.getCount() == 1) {
				launch.setVisible(true);
				share.setVisible(true);
			}
		}
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case R.id.mnuViewAction:
				// Uses selVideo, which ExtractTask sets on its own when there is a single result.
				launchTriggered(selVideo, defVideoQuality);
				return true;
			case R.id.mnuShareAction:
				shareTriggered(selVideo, defVideoQuality);
				return true;
			// Clipboard text that starts with "http" is extracted here. Text that starts with
			// "rtmp" starts the RTMP service and goes to SemperVidLinksRtmpActivity, and this
			// activity closes. Any other text is stored but not acted on.
			case R.id.mnuClipboard:
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				if (clipboard.hasText()) {
					setUrlIn(clipboard.getText().toString());
					if(getUrlIn().startsWith("http")) {
						extract();
					} else if(getUrlIn().startsWith("rtmp")) {
						launchRtmpService(getUrlIn());
						Intent i = new Intent(this, SemperVidLinksRtmpActivity.class);
						i.setAction(Intent.ACTION_VIEW);
						i.setData(Uri.parse(getUrlIn()));
						startActivity(i);
						finish();
					}
				}
				return true;
			case R.id.mnuUrl:
				showDialog(DIALOG_URL);
				return true;
			case R.id.mnuPreferences:
				Intent i = new Intent(this, Preferences.class);
				startActivity(i);
				return true;
			case R.id.mnuAbout:
				AboutDialog about = new AboutDialog(this);
				about.setTitle("About");
				about.show();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Id passed to showDialog, onCreateDialog and onPrepareDialog for the URL entry dialog.
	 */
	private static final int DIALOG_URL = 0;
	private SharedPreferences sharedPrefs;
	
	/**
	 * Builds the dialog once per id. onPrepareDialog refreshes its text field before each show.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog;
		switch (id) {
		case DIALOG_URL:
	    	LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	    	final View urlLayout = inflater.inflate(R.layout.url_dialog, findViewById(R.id.layout_root));

	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setView(urlLayout);
	    	builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int which) {
	    			EditText edUrlIn = ((AlertDialog) dialog).findViewById(R.id.edUrlIn);
	            	setUrlIn(edUrlIn.getText().toString());
	            	// The OK button applies the same http/rtmp routing as the clipboard menu
	            	// entry.
	            	if(getUrlIn().startsWith("http")) {
	            		extract();
	            	} else if(getUrlIn().startsWith("rtmp")) {
						launchRtmpService(getUrlIn());
						Intent i = new Intent(SemperVidLinksActivity.this, SemperVidLinksRtmpActivity.class);
						i.setAction(Intent.ACTION_VIEW);
						i.setData(Uri.parse(getUrlIn()));
						startActivity(i);
						finish();
	            	}
	            }
	        });
	    	builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int which) {
	            }
	        });
	        dialog = builder.create();

	      break;
	    default:
	      dialog = null;
	    }

	    return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
	   super.onPrepareDialog(id, dialog);
	    switch (id) {
	      case DIALOG_URL:
	    	EditText edUrlIn = dialog.findViewById(R.id.edUrlIn);
	        // Prefills the field with the last URL so it can be edited and resubmitted.
	        edUrlIn.setText(getUrlIn());  
	        break;
	      default:
	        break;
	    }
	}

	@Override
	public SharedPreferences getPreferences() {
		return sharedPrefs;
	}
	
	@Override
    protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
        startExtract(intent);
	}
}
