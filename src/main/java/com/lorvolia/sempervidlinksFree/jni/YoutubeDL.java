/*
 * Declares one native call that parses a video with a format.
 */
package com.lorvolia.sempervidlinksfree.jni;

public class YoutubeDL {
	public static native String parse(String video, String format);
}
