/*
 * Robolectric tests of the RTMP screen and the RtmpServer gateway service: the screen shows a raw
 * RTMP link and, on launch, starts the service before the app picker; other links and actions
 * close it; and the service keeps one gateway thread across start commands until it is destroyed.
 */
package com.lorvolia.sempervidlinksfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.lorvolia.sempervidlinksFree.R;
import com.lorvolia.sempervidlinksfree.services.RtmpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The RTMP screen and the gateway service. */
public class RtmpTest extends AppTestBase {

    static Activity rtmpScreen(Intent intent) {
        return Robolectric.buildActivity(SemperVidLinksRtmpActivity.class, intent).setup().get();
    }

    @Test
    public void rtmpScreenLaunchesTheLinkThroughTheGateway() throws Exception {
        installPlayer();
        // The service receives the link as written, but the player URL carries the packed form:
        // playpath=mp4:clip becomes y=mp4:clip and live=1 becomes l=1.
        String link = "rtmp://ll.example.net/a1 playpath=mp4:clip live=1";
        Activity screen = rtmpScreen(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        assertEquals(link, ((TextView) screen.findViewById(R.id.txTitle)).getText().toString());
        assertTrue(screen.findViewById(R.id.btLaunchRtmp).isEnabled());

        screen.findViewById(R.id.btLaunchRtmp).performClick();
        assertEquals(link, shadowOf(screen).getNextStartedService().getStringExtra("rtmpUrl"));
        choose(items(ShadowAlertDialog.getLatestAlertDialog()).get(0));
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals("video/*", play.getType());
        assertEquals("r=rtmp://ll.example.net/a1&y=mp4:clip&l=1", gatewayLink(play.getDataString()));
    }

    @Test
    public void rtmpScreenClosesForOtherLinksAndActions() {
        // A plain http link or a non-VIEW action finishes the screen during setup.
        assertTrue(rtmpScreen(new Intent(Intent.ACTION_VIEW, Uri.parse(CLIP))).isFinishing());
        assertTrue(rtmpScreen(new Intent(Intent.ACTION_MAIN)).isFinishing());
    }

    @Test
    public void serverRunsOneGatewayUntilItIsDestroyed() throws Exception {
        ServiceController<RtmpServer> server = Robolectric.buildService(RtmpServer.class,
                new Intent().putExtra("rtmpUrl", "rtmp://ll.example.net/a1")).create().startCommand(0, 1);
        // RtmpgwThread is read by reflection; a second start command must leave the same thread
        // running.
        Thread gateway = ReflectionHelpers.getField(server.get(), "RtmpgwThread");
        assertTrue(gateway.isAlive());
        server.startCommand(0, 2);
        assertSame(gateway, ReflectionHelpers.getField(server.get(), "RtmpgwThread"));

        server.destroy();
        // Destroying the service must end the thread within the 5 second join and make the service
        // stop itself.
        gateway.join(5000);
        assertFalse(gateway.isAlive());
        assertTrue(shadowOf(server.get()).isStoppedBySelf());
    }
}
