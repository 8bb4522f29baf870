/*
 * Tests how setQuality picks a row's output URL from the qualities it holds.
 */
package com.lorvolia.sempervidlinksfree;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The quality rule that play and share rest on. */
public class VideoObjectTest {

    /**
     * Fills only the given quality slots, each with q plus its number, so the result names the
     * slot chosen; the explicit URL set first must be replaced.
     */
    static String chosen(int asked, int... present) {
        VideoObject video = new VideoObject("Url");
        for (int quality : present) video.getVidUrls().put(quality, "q" + quality);
        video.setOutputUrl("explicit");
        video.setQuality(asked);
        return video.getOutputUrl();
    }

    @Test
    public void setQualityTakesTheAskedOneOrFallsBackInItsOrder() {
        assertEquals("q1", chosen(VideoObject.VIDEO_QUALITY_STANDARD, 0, 1, 2));
        assertEquals("q3", chosen(VideoObject.VIDEO_QUALITY_HIGH, 0, 1, 3));
        assertEquals("q1", chosen(VideoObject.VIDEO_QUALITY_HIGH, 0, 1));
        assertEquals("q0", chosen(VideoObject.VIDEO_QUALITY_HIGH, 0));
        assertEquals("q2", chosen(VideoObject.VIDEO_QUALITY_EXTRAHIGH, 0, 1, 2));
        assertEquals("q1", chosen(VideoObject.VIDEO_QUALITY_EXTRAHIGH, 0, 1));
        assertEquals("q0", chosen(VideoObject.VIDEO_QUALITY_EXTRAHIGH, 0));
        // With standard absent, 0, 2, 3 gives q2 and 0, 3 gives q3; q0 comes only when it is the
        // sole slot.
        assertEquals("q2", chosen(VideoObject.VIDEO_QUALITY_STANDARD, 0, 2, 3));
        assertEquals("q3", chosen(VideoObject.VIDEO_QUALITY_STANDARD, 0, 3));
        assertEquals("q0", chosen(VideoObject.VIDEO_QUALITY_STANDARD, 0));
        assertEquals("q1", chosen(VideoObject.VIDEO_QUALITY_LOW, 1, 2, 3));
        assertEquals("q2", chosen(VideoObject.VIDEO_QUALITY_LOW, 2, 3));
        assertEquals("q3", chosen(VideoObject.VIDEO_QUALITY_LOW, 3));
    }
}
