/*
 * Shared setup for the Robolectric tests: before each test the AsyncTask executor is replaced by
 * one that runs tasks on the calling thread, and StubWebServer is started. Helpers launch
 * SemperVidLinksActivity with an intent, drain the main looper, and read its message text, list
 * rows, dialogs and default preferences, so tests read results only after idle() has run the
 * posted work.
 */
package com.lorvolia.sempervidlinksfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvolia.sempervidlinksFree.R;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.zip.InflaterInputStream;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.StubWebServer;

/** Starts the stand-in web server and runs the app's AsyncTasks at once, as one sequence. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * The encoded space shows titles are decoded: CLIP's row is titled My Clip.mp4.
     */
    static final String CLIP = "http://localhost/videos/My%20Clip.mp4";
    static final String EPISODE = "http://www.bbc.co.uk/iplayer/episode/b0sample01/sample-show";
    static final String PLAYER = "org.example.player";
    /**
     * Component that installPlayer registers; tests compare play intents against it.
     */
    static final ComponentName PLAY = new ComponentName(PLAYER, PLAYER + ".Play");

    @Before
    public void setUpHost() throws Exception {
        // Tasks run inline on the calling thread rather than on a background pool, so their
        // results are ready once the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor((Executor) Runnable::run);
        StubWebServer.start();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ActivityController<SemperVidLinksActivity> start(Intent intent) {
        ActivityController<SemperVidLinksActivity> controller =
                Robolectric.buildActivity(SemperVidLinksActivity.class, intent).setup();
        // setup runs the activity through create, start and resume; idling then delivers work
        // posted during start-up, such as finished extraction.
        idle();
        return controller;
    }

    static Intent sendIntent(String link) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link);
    }

    static SemperVidLinksActivity share(String link) {
        return start(sendIntent(link)).get();
    }

    static String message(Activity activity) {
        return ((TextView) activity.findViewById(R.id.txMsg)).getText().toString();
    }

    static ListView list(Activity activity) {
        return activity.findViewById(R.id.listView);
    }

    static List<VideoObject> rows(Activity activity) {
        return ((LazyAdapter) list(activity).getAdapter()).getVideoList();
    }

    /** Installs an app whose activity plays http video. */
    static void installPlayer() {
        PackageInfo info = new PackageInfo();
        info.packageName = PLAYER;
        // The filter matches ACTION_VIEW on http links with a video type, the form of the play
        // intents, so PLAY appears in the picker.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("http");
        try {
            filter.addDataType("video/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(info);
        packages.addActivityIfNotPresent(PLAY);
        packages.addIntentFilterForActivity(PLAY, filter);
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static List<String> items(AlertDialog dialog) {
        Adapter adapter = shadowOf(dialog).getAdapter();
        List<String> items = new ArrayList<>();
        // Item labels in adapter order, so tests can compare them with a list or find an index.
        for (int i = 0; i < adapter.getCount(); i++) items.add(adapter.getItem(i).toString());
        return items;
    }

    /** Picks the entry with this title in the latest list dialog. */
    static void choose(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Idling lets the click's effects, such as a new dialog or a started activity, settle
        // before the caller reads them.
        shadowOf(dialog).clickOnItem(items(dialog).indexOf(title));
        idle();
    }

    /** The packed link that a gateway URL carries, inflated back from its Compress64 path. */
    static String gatewayLink(String url) throws Exception {
        // The path starts 6 characters past the start of ":1980/", right after the port; it is
        // base64 of a deflated UTF-8 string, so decoding then inflating returns the packed link.
        String path = url.substring(url.indexOf(":1980/") + 6);
        byte[] deflated = Base64.getDecoder().decode(path);
        try (InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(deflated))) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }
}
