package stubs;

import com.lorvolia.sempervidlinksfree.jni.YoutubeDL;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the app's native youtube-dl library (libytdl): parse hands the link to Debian's
 * yt-dlp and returns its formats in the {"ret":[…]} shape that PythonIE reads, each format carrying
 * the result's extractor, display_id, title and thumbnail; {"ret":[]} when yt-dlp fails.
 */
@Implements(YoutubeDL.class)
public class ShadowYoutubeDL {
    private static final String[] RESULT_KEYS = {"extractor", "display_id", "title", "thumbnail"};

    @Implementation
    public static String parse(String apkDir, String link) {
        JSONArray ret = new JSONArray();
        try {
            Process p = new ProcessBuilder("yt-dlp", "-J", "--no-warnings", link)
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() == 0) {
                JSONObject result = new JSONObject(out);
                JSONArray formats = result.optJSONArray("formats");
                for (int i = 0; formats != null && i < formats.length(); i++) {
                    JSONObject format = formats.getJSONObject(i);
                    for (String key : RESULT_KEYS) format.putOpt(key, result.opt(key));
                    ret.put(format);
                }
            }
            return new JSONObject().put("ret", ret).toString();
        } catch (Exception e) {
            return "{\"ret\":[]}";
        }
    }
}
