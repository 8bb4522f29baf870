/*
 * Treats a direct link to a video file as its own stream. isValid captures the file name and the
 * matched link, and extract wraps them in one VideoObject at standard quality.
 */
package com.lorvolia.sempervidlinksfree.extractors;

import com.lorvolia.sempervidlinksfree.VideoObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlainUrlIE extends ExtractorAbs implements IExtractor {

    private String theFilename;
    /**
     * The match is case-insensitive. Group 1 is a final path segment ending in one of five
     * extensions, and an optional query string may follow. For example,
     * ".../clips/My%20Clip.MP4?x=1" gives "My%20Clip.MP4".
     */
    private static final Pattern _VALID_URL =
            Pattern.compile("(?i)(?:https?://)?.*/(.+\\.(?:mp4|avi|mkv|flv|wmv))(?:\\?\\S*)?");

    @Override
    public String getName() {
        return "Url";
    }

    @Override
    public boolean isValid(String inUri) {
        try {
            Matcher ml = _VALID_URL.matcher(inUri);
            if (ml.find()) {
                theMatchedUri = ml.group(0);
                theFilename = ml.group(1);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return false;
    }

    @Override
    public boolean extract(String inUri) throws IOException
    {
        VideoObject videoObj = new VideoObject(getName());
        videoList.clear();

        // The title is the decoded file name, so "My%20Clip.mp4" becomes "My Clip.mp4". This
        // relies on isValid having set theFilename; inUri is not used.
        videoObj.setTitle(URLDecoder.decode(theFilename, "UTF-8"));

        videoObj.getVidUrls().put(IExtractor.VIDEO_QUALITY_STANDARD, theMatchedUri);
        videoList.add(videoObj);

        return true;
    }
}
