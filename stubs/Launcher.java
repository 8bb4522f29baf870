package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvolia.sempervidlinksFree.R;
import com.lorvolia.sempervidlinksfree.LazyAdapter;
import com.lorvolia.sempervidlinksfree.SemperVidLinksActivity;
import com.lorvolia.sempervidlinksfree.SemperVidLinksRtmpActivity;
import com.lorvolia.sempervidlinksfree.VideoObject;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: plays Android's part. Starts StubWebServer, then the activity that Android would start
 * for the link in -Durl (none: the launcher's ACTION_MAIN; http(s): a share, ACTION_SEND;
 * rtmp://: ACTION_VIEW of the RTMP screen), waits for the extraction to end and prints the screen.
 * Run: mvn -q test -Dtest=Launcher -Durl=LINK
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    private static final String[] QUALITIES = {"low", "standard", "high", "extra high"};

    @Test
    public void start() throws Exception {
        StubWebServer.start();
        String url = System.getProperty("url", "");
        if (url.startsWith("rtmp://")) {
            Activity rtmp = Robolectric.buildActivity(SemperVidLinksRtmpActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
            System.out.println("RTMP screen: " + ((TextView) rtmp.findViewById(R.id.txTitle)).getText()
                    + "\nLaunch enabled: " + rtmp.findViewById(R.id.btLaunchRtmp).isEnabled());
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (!url.isEmpty()) {
            intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url);
        }
        Activity main = Robolectric.buildActivity(SemperVidLinksActivity.class, intent).setup().get();
        for (int i = 0; i < 1200 && isWorking(); i++) Thread.sleep(50);
        System.out.println("Message: " + ((TextView) main.findViewById(R.id.txMsg)).getText());
        LazyAdapter adapter = (LazyAdapter) ((ListView) main.findViewById(R.id.listView)).getAdapter();
        for (VideoObject video : adapter.getVideoList()) {
            System.out.println("Row: " + video.getTitle() + " | " + video.getProviderName());
            for (Map.Entry<Integer, String> e : video.getVidUrls().entrySet()) {
                System.out.println("  " + QUALITIES[e.getKey()] + ": " + e.getValue());
            }
        }
    }

    /** Runs what the main thread has due; true while a "Working" dialog still shows. */
    private static boolean isWorking() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest != null && latest.isShowing();
    }
}
