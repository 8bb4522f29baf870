/*
 * Runs the native RTMP gateway on a single background thread inside a sticky Android service. When
 * Start returns, the thread clears its own reference and stops the service.
 */
package com.lorvolia.sempervidlinksfree.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lorvolia.sempervidlinksfree.jni.RtmpGateway;

public class RtmpServer extends Service {

	static {
		System.loadLibrary("rtmp");
		System.loadLibrary("rtmpgw");
	}

	private Thread RtmpgwThread = null;

	public RtmpServer() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// The native Stop is called only while a gateway thread is still recorded.
		if (RtmpgwThread != null) {
			RtmpGateway.Stop();
		}

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Repeated start commands find the thread already set and launch no second gateway.
		if (RtmpgwThread == null) {
			RtmpgwThread = new Thread() {
				@Override
				public void run() {
					RtmpGateway.Start();
					RtmpgwThread = null;
					stopSelf();
				}
			};
			RtmpgwThread.start();
		}

		return Service.START_STICKY;
	}
}
