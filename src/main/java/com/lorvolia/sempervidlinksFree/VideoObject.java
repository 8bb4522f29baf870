/*
 * Holds one video's metadata and a map from quality level to stream link, and decides which link
 * to hand out. An extractor fills the map through getVidUrls, a caller then calls setQuality with
 * a preferred level, and getOutputUrl returns either an explicitly set link or the map entry for
 * the level that was chosen. setQuality clears any explicit link, so setOutputUrl only takes
 * effect if it is called after setQuality.
 */
package com.lorvolia.sempervidlinksfree;

import java.util.HashMap;

public class VideoObject {
    /**
     * Quality levels 0 to 3 are the keys of VidUrls; they have the same values as the IExtractor
     * constants that the extractors use when filling the map.
     */
    public static final int VIDEO_QUALITY_LOW = 0;
    public static final int VIDEO_QUALITY_STANDARD = 1;
    public static final int VIDEO_QUALITY_HIGH = 2;
    public static final int VIDEO_QUALITY_EXTRAHIGH = 3;

    private String Title;
    private String ProviderName;
    private String ThumbUrl;
    private HashMap<Integer, String> VidUrls;
    private String OutputUrl;
    /**
     * Key chosen by setQuality. It starts at 0 (low) and is not changed when setQuality finds the
     * map empty.
     */
    private int selQuality;

    public VideoObject(String provider) {
        ProviderName = provider;
        Title = null;
        ThumbUrl = null;
        VidUrls = new HashMap<Integer, String>();
        OutputUrl = null;
    }

    public String getTitle() {
            // A missing title is reported as an empty string rather than null.
            return (Title == null) ? "" : Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getProviderName() {
        return ProviderName;
    }

    public void setProviderName(String providerName) {
        ProviderName = providerName;
    }

    public String getThumbUrl() {
        // An empty thumbnail string is reported as null, so callers need only one null check.
        return (ThumbUrl != null && ThumbUrl.equals("")) ? null : ThumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        ThumbUrl = thumbUrl;
    }

    public HashMap<Integer, String> getVidUrls() {
        return VidUrls;
    }

    public void setVidUrls(HashMap<Integer, String> vidUrls) {
        VidUrls = vidUrls;
    }

    public String getOutputUrl() {
        // An explicit link wins. Otherwise the map lookup returns null if selQuality has no entry.
        return (OutputUrl != null) ? OutputUrl : VidUrls.get(selQuality);
    }

    public void setQuality(int defVideoQuality) {
        OutputUrl = null;
        // With no links, selQuality keeps whatever value it had before.
        if (VidUrls.size() == 0) return;

        selQuality = defVideoQuality;

        // If the preferred level is present, it is kept as is.
        if (VidUrls.containsKey(selQuality)) {
           return;
        }

        // Each preference has its own fallback order. For example, with preference HIGH and only
        // keys 1 and 0 in the map, EXTRAHIGH is missing and STANDARD is present, so selQuality
        // becomes 1.
        switch (defVideoQuality) {
            case VIDEO_QUALITY_HIGH:
                if (VidUrls.containsKey(VIDEO_QUALITY_EXTRAHIGH)) {
                    selQuality = VIDEO_QUALITY_EXTRAHIGH;
                    return;
                }
                if (VidUrls.containsKey(VIDEO_QUALITY_STANDARD)) {
                    selQuality = VIDEO_QUALITY_STANDARD;
                    return;
                }

                selQuality = VIDEO_QUALITY_LOW;
                return;
            case VIDEO_QUALITY_EXTRAHIGH:
                if (VidUrls.containsKey(VIDEO_QUALITY_HIGH)) {
                    selQuality = VIDEO_QUALITY_HIGH;
                    return;
                }
                if (VidUrls.containsKey(VIDEO_QUALITY_STANDARD)) {
                    selQuality = VIDEO_QUALITY_STANDARD;
                    return;
                }

                selQuality = VIDEO_QUALITY_LOW;
                return;
            case VIDEO_QUALITY_STANDARD:
                if (VidUrls.containsKey(VIDEO_QUALITY_HIGH)) {
                    selQuality = VIDEO_QUALITY_HIGH;
                    return;
                }
                if (VidUrls.containsKey(VIDEO_QUALITY_EXTRAHIGH)) {
                    selQuality = VIDEO_QUALITY_EXTRAHIGH;
                    return;
                }
                selQuality = VIDEO_QUALITY_LOW;
                return;
            case VIDEO_QUALITY_LOW:
                if (VidUrls.containsKey(VIDEO_QUALITY_STANDARD)) {
                    selQuality = VIDEO_QUALITY_STANDARD;
                    return;
                }
                if (VidUrls.containsKey(VIDEO_QUALITY_HIGH)) {
                    selQuality = VIDEO_QUALITY_HIGH;
                    return;
                }
                selQuality = VIDEO_QUALITY_EXTRAHIGH;
                return;
            // A value outside 0 to 3 stays in selQuality from the assignment above, and
            // getOutputUrl then finds no entry for it.
            default:
                return;
        }
    }

    /**
     * Overrides the map choice until the next setQuality call clears it.
     */
    public void setOutputUrl(String Url) {
        OutputUrl = Url;
    }

}
