/*
 * Passes any http(s) link to the native YoutubeDL.parse call and turns the JSON it returns into
 * VideoObjects. The "ret" array lists formats, and consecutive formats with the same display_id
 * are grouped into one VideoObject; each usable format's width picks its quality slot. getName
 * reports the extractor name read from the first format, so it is null until an extract call sets
 * it. isValid must run first, because extract uses only the stored match.
 */
package com.lorvolia.sempervidlinksfree.extractors;

import android.util.Log;

import com.lorvolia.sempervidlinksfree.SemperVidLinksActivity;
import com.lorvolia.sempervidlinksfree.VideoObject;
import com.lorvolia.sempervidlinksfree.jni.YoutubeDL;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class PythonIE extends ExtractorAbs implements IExtractor {

    /**
     * Optional scheme, then any characters allowed in URLs, ending on a character that is not ?,
     * !, :, comma, period or semicolon. Trailing punctuation after a link in text is therefore
     * left out of the match.
     */
    public static final Pattern _VALID_URL =
            Pattern.compile("(?:http|https)?://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]");


    static {
        // Runs when the class is first initialised. If the library cannot be loaded,
        // initialisation fails with an error.
        System.loadLibrary("ytdl");
    }

    private String extractor = null;

    @Override
    public String getName() {
        return extractor;
    }

    @Override
    public boolean isValid(String inUri) {
        boolean found = false;
        try {
            Matcher m = _VALID_URL.matcher(inUri);
            if (m.find()) {
                theMatchedUri = m.group(0);
                found = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return found;
    }

    @Override
    public boolean extract(String inUri) throws IOException
    {
        Log.d(SemperVidLinksActivity.class.getName(), "PythonIE: (" + theMatchedUri + ")");

        videoList.clear();
        // Reset here so that an empty or failed run leaves getName null rather than holding a
        // stale name.
        extractor = null;
        String out = YoutubeDL.parse(SemperVidLinksActivity.sApkDir, theMatchedUri);

        try {
            // Any JSON failure below, such as a missing display_id or title, makes extract return
            // false. Objects already added stay in videoList.
            JSONObject oRet = new JSONObject(out);
            JSONArray aFormat = oRet.getJSONArray("ret");

            if (aFormat.length() == 0) return false;

            JSONObject oFormat = aFormat.getJSONObject(0);
            // extractor is always null here because of the reset above. A fixed name is used when
            // the first format has no extractor field.
            if (extractor == null) {
                try {
                    extractor = oFormat.getString("extractor");
                } catch (Exception e) {
                    extractor = "YoutubeDL";
                }
            }

            VideoObject videoObj = null;
            String cur_displayid = "";

            for (int i = 0; i < aFormat.length(); i ++) {
                oFormat = aFormat.getJSONObject(i);
                // Formats without a url, or with a negative preference, are skipped.
                if (!oFormat.has("url") || oFormat.isNull("url")) continue;
                if (oFormat.has("preference") && !oFormat.isNull("preference")) {
                    int preference = oFormat.getInt("preference");
                    if (preference < 0) continue;
                }

                String display_id = oFormat.getString("display_id");
                // A new object is started only when display_id changes, so grouping depends on a
                // video's formats being adjacent. For example, the ids A, A, B, A give three
                // objects.
                if (display_id.compareTo(cur_displayid) != 0) {
                    videoObj = new VideoObject(getName());

                    videoObj.setProviderName(extractor);

                    videoObj.setTitle(oFormat.getString("title"));

                    if (oFormat.has("thumbnail") && !oFormat.isNull("thumbnail")) {
                        videoObj.setThumbUrl(oFormat.getString("thumbnail"));
                    }
                    videoList.add(videoObj);
                    cur_displayid = display_id;
                }

                // Width comes from the width field, else from a "WxH" pattern in format, else from
                // a guess based on the format_id prefix. After that last fallback, width stays 0
                // only when format_id is absent too.
                int width = 0;
                if (oFormat.has("width") && !oFormat.isNull("width")) {
                    width = oFormat.getInt("width");
                }
                if (width==0 && oFormat.has("format") && !oFormat.isNull("format")) {
                    String format = oFormat.getString("format").toLowerCase();
                    // find starts at the first digit, so "1280x720" gives 1280.
                    Pattern pc = Pattern.compile("(\\d+?)x\\d+?");
                    Matcher m = pc.matcher(format);
                    if (m.find()) {
                        width = Integer.parseInt(m.group(1));
                    }
                }
                if (width==0 && oFormat.has("format_id") && !oFormat.isNull("format_id")) {
                    String format = oFormat.getString("format_id").toLowerCase();
                    // Prefix guesses: "low..." gives 360, "high..." gives 1000, and any other
                    // format_id gives 720.
                    if (format.startsWith("low"))            width = 360;
                    else if (format.startsWith("high"))     width = 1000;
                    else width = 720;
                }

                if (width != 0) {
                    String url = oFormat.getString("url");

                    // RTMP links are rewritten into the same r=/y= parameter form that the
                    // broadcaster extractor builds, with play_path as y.
                    if (url.startsWith("rtmp")) {
                        url = "r=" + URLEncoder.encode(url);
                        if (oFormat.has("play_path") && !oFormat.isNull("play_path")) {
                            String path = oFormat.getString("play_path");
                            url += "&y=" + URLEncoder.encode(path);
                        }
                    }

                    // Width bands: below 500 is low, 500 to 800 is standard, 801 to 1280 is high,
                    // and above 1280 is extra high. For example, 1000 gives high and 720 gives
                    // standard. A later format in the same band and group overwrites the earlier
                    // URL.
                    if (width < 500) videoObj.getVidUrls().put(IExtractor.VIDEO_QUALITY_LOW, url);
                    else if (width > 1280) videoObj.getVidUrls().put(IExtractor.VIDEO_QUALITY_EXTRAHIGH, url);
                    else if (width > 800) videoObj.getVidUrls().put(IExtractor.VIDEO_QUALITY_HIGH, url);
                    else videoObj.getVidUrls().put(IExtractor.VIDEO_QUALITY_STANDARD, url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }
}
