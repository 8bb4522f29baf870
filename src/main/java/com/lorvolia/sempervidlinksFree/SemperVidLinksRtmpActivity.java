/*
 * Handles VIEW intents for rtmp URIs. It shows the URL and enables a launch button. When the
 * button is clicked, it starts the RtmpServer service with the raw URL. It then builds an http URL
 * that points to this device's IPv4 address, with the rtmp options compressed into the path, and
 * passes that URL to Utils.startDefaultAppOrPromptUserForSelection. That helper calls back into
 * getPreferences and getLaunchIntent, which this class implements.
 */
package com.lorvolia.sempervidlinksfree;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorvolia.sempervidlinksFree.R;
import com.lorvolia.sempervidlinksfree.services.RtmpServer;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class SemperVidLinksRtmpActivity extends Activity implements ISemperVidLinksActivity {
    private SharedPreferences sharedPrefs;
	/**
	 * Set only when onCreate accepts an rtmp URI; the launch button is enabled only in that case,
	 * so the click handler can rely on it.
	 */
	private String UrlIn = null;
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_rtmp);

        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        Intent intent = getIntent();
        // Any other action, or a scheme other than rtmp, closes the activity without showing
        // anything.
        if (intent.getAction().equals(Intent.ACTION_VIEW)) {
        	Uri data = intent.getData();
        	if (!data.getScheme().equalsIgnoreCase("rtmp"))
        		finish();
        	else {
        		UrlIn = data.toString();
        		Log.i(SemperVidLinksRtmpActivity.class.getName(), "Rtmp Uri " + UrlIn);

        		TextView txTitle = findViewById(R.id.txTitle);
        		txTitle.setText(UrlIn);

        		Button btLaunchRtmp = findViewById(R.id.btLaunchRtmp);
        		btLaunchRtmp.setClickable(true);
        		btLaunchRtmp.setEnabled(true);
        	}
        } else 
        	finish();
    }
        
	/**
	 * Picks the last non-loopback IPv4 address found on any interface; if none exists, the URL
	 * gets 127.0.0.1.
	 */
	public void onLaunchRtmpClicked(View view) {
		try {
			// Stays as the loopback address when no interface has a non-loopback IPv4 address.
			String ip = "127.0.0.1";
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface intf = en.nextElement();
				Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
				while (enumIpAddr.hasMoreElements()) {
					InetAddress inetAddress = enumIpAddr.nextElement();
	            	// Every match overwrites ip, so the last qualifying address in enumeration
	            	// order wins.
	            	if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) 
	            		ip = inetAddress.getHostAddress();
	            }
			}
			// The service receives the original URL through the "rtmpUrl" extra before the gateway
			// URL is built.
			launchRtmpService();
			
			// Turn the rtmpdump style options of the url into short query parameters for the gateway
			String in = UrlIn.replace("&amp;","%26").replace("&","%26")
					.replace("\\2c", ",")					
					.replaceAll("(?:%20|\\s)+live=","&l=")
					.replaceAll("(?:%20|\\s)+pageUrl=","&p=")
					.replaceAll("(?:%20|\\s)+app=","&a=")
					.replaceAll("(?:%20|\\s)+tcUrl=","&t=")
					.replaceAll("(?:%20|\\s)+playpath=","&y=")
					.replaceAll("(?:%20|\\s)+swfUrl=","&s=");
					
			Log.i(SemperVidLinksRtmpActivity.class.getName(), "RtmpGtw string " + in);
			
            //Make a Intent to launch the external app.			
			VideoObject vidObj = new VideoObject("Rtmp");
            // With the "r=" prefix, the example above is deflated and Base64-encoded into the path
            // after port 1980.
            vidObj.setOutputUrl("http://"+ip+":1980/"+Utils.Compress64("r="+in));
            Utils.startDefaultAppOrPromptUserForSelection(vidObj, this);
            
		} catch (Exception ex){ex.printStackTrace();}
	}
	
	private void launchRtmpService() {
		Intent serviceIntent = new Intent(this, RtmpServer.class);
   		serviceIntent.putExtra("rtmpUrl", UrlIn);
		startService(serviceIntent);
	}
	
	// For callback from Utils.startDefaultAppOrPromptUserForSelection(...)
	@Override
	public Intent getLaunchIntent(VideoObject vidObj) {
        Log.d(SemperVidLinksRtmpActivity.class.getName(), "LaunchUri: " + vidObj.getOutputUrl());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Asks for the resulting VIEW intent to be given read permission on the URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(Uri.parse(vidObj.getOutputUrl()), "video/*");
        return intent;
	}
	@Override
	public SharedPreferences getPreferences() {
		return sharedPrefs;
	}
	@Override
	public Intent getShareIntent(VideoObject vidObj) {
        Log.d(SemperVidLinksRtmpActivity.class.getName(), "ShareUri: " + vidObj.getOutputUrl());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
	    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Sharing Video link");
	    intent.putExtra(android.content.Intent.EXTRA_TEXT, vidObj.getOutputUrl());
        return intent;
	}
}
