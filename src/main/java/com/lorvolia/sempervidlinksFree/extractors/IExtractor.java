/*
 * Contract for extractors: isValid checks a link and keeps the match state, then extract builds
 * VideoObjects that are read back through getVideoList. The quality constants are the keys of each
 * VideoObject's link map.
 */
package com.lorvolia.sempervidlinksfree.extractors;

import com.lorvolia.sempervidlinksfree.VideoObject;

import java.io.IOException;
import java.util.ArrayList;

public interface IExtractor {
    public final static int VIDEO_QUALITY_LOW = 0;
    public final static int VIDEO_QUALITY_STANDARD = 1;
    public final static int VIDEO_QUALITY_HIGH = 2;
    public final static int VIDEO_QUALITY_EXTRAHIGH = 3;

    public String getName();
    public boolean isValid(String inUri);
    public boolean extract(String inUri) throws IOException;
    public ArrayList<VideoObject> getVideoList();
}
