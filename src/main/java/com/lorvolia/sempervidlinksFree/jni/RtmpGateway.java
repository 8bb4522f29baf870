/*
 * Declares the native start and stop calls for the RTMP gateway.
 */
package com.lorvolia.sempervidlinksfree.jni;

public class RtmpGateway {
	public static native void Start();
	public static native void Stop();
}
