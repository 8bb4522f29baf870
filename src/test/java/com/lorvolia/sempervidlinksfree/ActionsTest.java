/*
 * Robolectric tests of what a user does with extracted rows: tapping plays through an app picker
 * or a remembered default, sharing wraps the link in a chooser, the long-press menu picks an
 * action then a quality, RTMP links go through the gateway service first, and the options menu and
 * link dialog act on the clipboard or typed text. Each getNextStartedActivity or
 * getNextStartedService call consumes one recorded start, so the checks must read them in the
 * order they happened.
 */
package com.lorvolia.sempervidlinksfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvolia.sempervidlinksFree.R;
import com.lorvolia.sempervidlinksfree.services.RtmpServer;

import java.util.List;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** What a user does with a result. */
public class ActionsTest extends AppTestBase {
    /**
     * Expected share text for EPISODE's high-quality row: the packed link written out as the
     * server address followed by space-separated key=value options.
     */
    static final String READABLE_HIGH = "rtmp://ll.example.net/ live=0 app=a1/e1?e=1&h=high"
            + " tcUrl=rtmp://ll.example.net/a1/e1?e=1&h=high playpath=mp4:sample_high"
            + " swfUrl=http://www.bbc.co.uk/emp/10player.swf";

    /**
     * Opens the context menu for the first visible row as a long press would, then idles so the
     * resulting dialog exists before the caller reads it.
     */
    static void longPressFirstRow(SemperVidLinksActivity activity) {
        list(activity).showContextMenuForChild(list(activity).getChildAt(0));
        idle();
    }

    /**
     * Consumes the next started activity, checks it is a chooser and returns the intent wrapped
     * inside it.
     */
    static Intent sharedIntent(SemperVidLinksActivity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void tappingARowPlaysItWithThePickedApp() {
        installPlayer();
        SemperVidLinksActivity activity = share(CLIP);
        // With no remembered app, a row tap opens the picker; the player installed above is its
        // only entry and is drawn with an icon.
        list(activity).performItemClick(null, 0, 0);
        AlertDialog select = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Select app", shadowOf(select).getTitle().toString());
        assertEquals(1, items(select).size());
        TextView entry = (TextView) shadowOf(select).getAdapter().getView(0, null, list(activity));
        assertNotNull(entry.getCompoundDrawables()[0]);

        choose(items(select).get(0));
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(CLIP, play.getDataString());
        assertEquals("video/*", play.getType());
        assertEquals(PLAY, play.getComponent());
        // The play intent carries the provider and title as extras, and picking stores the player
        // package as the default.
        assertEquals("Url", play.getStringExtra("artist"));
        assertEquals("My Clip.mp4", play.getStringExtra("song"));
        assertEquals(PLAYER, prefs().getString("defaultSendApplicationPackageContext", null));
        // With closeAfterAction left unset the activity finishes after the launch; the next test
        // turns it off so one screen can be tapped three times.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRememberedAppStartsAtOnceAndAGoneOneFallsBackToTheDialog() {
        installPlayer();
        prefs().edit().putBoolean("closeAfterAction", false).commit();
        SemperVidLinksActivity activity = share(CLIP);
        list(activity).performItemClick(null, 0, 0);
        AlertDialog select = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup boxes = (ViewGroup) shadowOf(select).getView();
        // The picker's custom view holds two boxes: the first makes the pick the default, the
        // second (autolaunch) stays disabled until the first is checked.
        CheckBox autolaunch = (CheckBox) boxes.getChildAt(1);
        assertFalse(autolaunch.isEnabled());
        boxes.getChildAt(0).performClick();
        assertTrue(autolaunch.isEnabled());
        assertTrue(prefs().getBoolean("useDefaultSendApplication", false));
        choose(items(select).get(0));
        shadowOf(activity).getNextStartedActivity();
        assertFalse(activity.isFinishing());

        // Second tap: the stored default starts at once and no picker is built, so the latest
        // dialog is still the earlier one.
        list(activity).performItemClick(null, 0, 0);
        assertEquals(PLAY, shadowOf(activity).getNextStartedActivity().getComponent());
        assertSame(select, ShadowAlertDialog.getLatestAlertDialog());

        // Removing the player makes the default unresolvable: a toast appears,
        // useDefaultSendApplication is cleared, a fresh picker opens and nothing is started.
        shadowOf(activity.getPackageManager()).removeActivity(PLAY);
        shadowOf(activity.getPackageManager()).removePackage(PLAYER);
        list(activity).performItemClick(null, 0, 0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Can't find app"));
        assertFalse(prefs().getBoolean("useDefaultSendApplication", true));
        assertNotSame(select, ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareSendsTheTitleAndLink() {
        SemperVidLinksActivity activity = share(CLIP);
        // Share goes through a chooser wrapping a plain-text send, with the row's title as subject
        // and its link as text.
        shadowOf(activity).clickMenuItem(R.id.mnuShareAction);
        Intent send = sharedIntent(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("My Clip.mp4", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(CLIP, send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void contextMenuOffersTheVideosQualitiesAndSharesRtmpReadably() {
        // EPISODE gives one row with several qualities, so the context menu asks View or Share and
        // then which quality; High shares the readable form, not the packed link.
        SemperVidLinksActivity activity = share(EPISODE);
        longPressFirstRow(activity);
        assertEquals(List.of("View", "Share"), items(ShadowAlertDialog.getLatestAlertDialog()));
        choose("Share");
        assertEquals(List.of("Low", "Standard", "High"), items(ShadowAlertDialog.getLatestAlertDialog()));
        choose("High");
        assertEquals(READABLE_HIGH, sharedIntent(activity).getStringExtra(Intent.EXTRA_TEXT));

        // The menu items can also be fired directly: viewing hands the packed high link to the
        // gateway service, sharing gives the same readable text.
        activity = share(EPISODE);
        String high = rows(activity).get(0).getVidUrls().get(VideoObject.VIDEO_QUALITY_HIGH);
        activity.onContextItemSelected(new RoboMenuItem(R.id.mnuViewRtmpHigh));
        assertEquals(high, shadowOf(activity).getNextStartedService().getStringExtra("rtmpUrl"));
        activity.onContextItemSelected(new RoboMenuItem(R.id.mnuShareRtmpHigh));
        assertEquals(READABLE_HIGH, sharedIntent(activity).getStringExtra(Intent.EXTRA_TEXT));

        // A direct link has a standard quality only, so the quality list has that one entry.
        activity = share(CLIP);
        longPressFirstRow(activity);
        choose("View");
        assertEquals(List.of("Standard"), items(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void playingAnRtmpLinkStartsTheGatewayAndPlaysItsUrl() throws Exception {
        installPlayer();
        SemperVidLinksActivity activity = share(EPISODE);
        // An RTMP row is stored packed; playing it starts RtmpServer with that packed link before
        // the picker appears.
        String packed = rows(activity).get(0).getVidUrls().get(VideoObject.VIDEO_QUALITY_STANDARD);
        list(activity).performItemClick(null, 0, 0);
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(RtmpServer.class.getName(), service.getComponent().getClassName());
        assertEquals(packed, service.getStringExtra("rtmpUrl"));

        choose(items(ShadowAlertDialog.getLatestAlertDialog()).get(0));
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals("video/*", play.getType());
        // The player gets an http URL on port 1980 whose path, decoded by gatewayLink, gives back
        // the packed link.
        assertTrue(play.getDataString().matches("http://[^/]+:1980/.+"));
        assertEquals(packed, gatewayLink(play.getDataString()));
    }

    @Test
    public void optionsMenuFollowsTheResultsAndTheClipboard() {
        // A plain launch has no rows and an empty clipboard, so View is hidden and Clipboard
        // disabled; onPrepareOptionsMenu is called again after each change to recompute these
        // states.
        SemperVidLinksActivity activity = start(new Intent(Intent.ACTION_MAIN)).get();
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.mnuViewAction).isVisible());
        assertFalse(menu.findItem(R.id.mnuClipboard).isEnabled());

        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        clipboard.setPrimaryClip(ClipData.newPlainText("", CLIP));
        activity.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.mnuClipboard).isEnabled());
        // Pasting extracts the clipboard link like a share; idling lets the extraction finish
        // before the rows are read.
        shadowOf(activity).clickMenuItem(R.id.mnuClipboard);
        idle();
        assertEquals("My Clip.mp4", rows(activity).get(0).getTitle());
        activity.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.mnuViewAction).isVisible());
        assertTrue(menu.findItem(R.id.mnuShareAction).isVisible());

        // An RTMP link on the clipboard is not listed; it starts the gateway and hands off to the
        // RTMP screen.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "rtmp://ll.example.net/a1"));
        shadowOf(activity).clickMenuItem(R.id.mnuClipboard);
        assertRtmpScreenStarted(activity, "rtmp://ll.example.net/a1");
    }

    /**
     * Checks the hand-off for a raw RTMP link: the service gets the link unchanged, the RTMP
     * screen opens with it as data, and the main activity closes.
     */
    static void assertRtmpScreenStarted(SemperVidLinksActivity activity, String link) {
        assertEquals(link, shadowOf(activity).getNextStartedService().getStringExtra("rtmpUrl"));
        Intent rtmp = shadowOf(activity).getNextStartedActivity();
        assertEquals(SemperVidLinksRtmpActivity.class.getName(), rtmp.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, rtmp.getAction());
        assertEquals(link, rtmp.getDataString());
        assertTrue(activity.isFinishing());
    }

    /**
     * Opens the link dialog as Android's showDialog does: created once, prepared at every show.
     * (Robolectric's showDialog prepares a new dialog before creating it.)
     */
    static AlertDialog openLinkDialog(SemperVidLinksActivity activity, AlertDialog dialog) {
        // Only the first call creates the dialog; later calls reuse it, so an EditText the caller
        // already found stays the one on screen.
        if (dialog == null) {
            dialog = (AlertDialog) activity.onCreateDialog(0);
            dialog.create();
        }
        activity.onPrepareDialog(0, dialog);
        dialog.show();
        return dialog;
    }

    @Test
    public void linkDialogIsPrefilledAndExtractsOrOpensTheRtmpScreen() {
        SemperVidLinksActivity activity = share(CLIP);
        AlertDialog dialog = openLinkDialog(activity, null);
        EditText link = dialog.findViewById(R.id.edUrlIn);
        assertEquals(CLIP, link.getText().toString());

        link.setText("https://localhost/other.avi");
        // Cancel discards the typed link: the list still holds the first clip.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("My Clip.mp4", rows(activity).get(0).getTitle());

        openLinkDialog(activity, dialog);
        link.setText("https://localhost/other.avi");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("other.avi", rows(activity).get(0).getTitle());

        openLinkDialog(activity, dialog);
        // A typed RTMP link goes to the RTMP screen instead of the list, as with the clipboard.
        link.setText("rtmp://ll.example.net/a1");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertRtmpScreenStarted(activity, "rtmp://ll.example.net/a1");
    }
}
