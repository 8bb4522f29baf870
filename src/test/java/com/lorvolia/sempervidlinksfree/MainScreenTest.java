/*
 * Robolectric tests of launch and extraction: a first launch copies the app package's assets into
 * a cache folder, and shared, opened or pasted links become list rows through the matching
 * extractor, or a text in the message line. Each test reads rows and message only after start or
 * share has idled, since extraction finishes on the main looper. The formats test shows how
 * extracted formats are spread over the quality slots.
 */
package com.lorvolia.sempervidlinksfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import com.lorvolia.sempervidlinksFree.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Launch, the extractors filling the list, and the thumbnails. */
public class MainScreenTest extends AppTestBase {

    @Test
    public void firstLaunchFillsTheCacheAndALaterOneKeepsIt() throws Exception {
        SemperVidLinksActivity activity = start(new Intent(Intent.ACTION_MAIN)).get();
        assertEquals(0, rows(activity).size());
        assertEquals("", message(activity));
        // The copied folder gets the package file's modification time; a second launch with the
        // package unchanged leaves the folder alone, so the marker file survives.
        File apkDir = new File(activity.getCacheDir(), "apk");
        assertTrue(new File(apkDir, "assets/probe.txt").isFile());
        assertEquals(new File(activity.getPackageResourcePath()).lastModified(), apkDir.lastModified());

        File marker = new File(apkDir, "marker");
        assertTrue(marker.createNewFile());
        start(new Intent(Intent.ACTION_MAIN));
        assertTrue(marker.exists());
    }

    @Test
    public void aFailedAssetCopyIsRedoneAtTheNextLaunch() throws Exception {
        SemperVidLinksActivity activity = start(new Intent(Intent.ACTION_MAIN)).get();
        File apk = new File(activity.getFilesDir(), "broken.apk");
        // Entries assets/a/b then assets/a make a both a folder and a file, so copying this
        // archive fails.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/a/b"));
            zip.putNextEntry(new ZipEntry("assets/a"));
        }
        // Points the cache filler at the broken archive and runs it directly; the next normal
        // launch must still copy the real assets.
        ReflectionHelpers.setField(activity, "sPackagePath", apk.getPath());
        activity.new FillCache(activity).execute();
        idle();

        start(new Intent(Intent.ACTION_MAIN));
        assertTrue(new File(activity.getCacheDir(), "apk/assets/probe.txt").isFile());
    }

    @Test
    public void sharedDirectLinkListsOneRowBehindTheWorkingDialog() {
        SemperVidLinksActivity activity = share(CLIP);
        // Extraction runs behind a progress dialog with the message Working.
        ProgressDialog working = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Working", shadowOf(working).getMessage().toString());
        assertEquals(1, rows(activity).size());
        VideoObject video = rows(activity).get(0);
        assertEquals("My Clip.mp4", video.getTitle());
        assertEquals("Url", video.getProviderName());
        // A direct file link becomes one row with a standard-quality URL only, titled by its
        // decoded file name.
        assertEquals(Map.of(VideoObject.VIDEO_QUALITY_STANDARD, CLIP), video.getVidUrls());

        // Query parameters, including encoded ones, stay in the stored URL but not in the title.
        String signed = CLIP + "?token=a%2Bb&exp=1";
        video = rows(share(signed)).get(0);
        assertEquals("My Clip.mp4", video.getTitle());
        assertEquals(Map.of(VideoObject.VIDEO_QUALITY_STANDARD, signed), video.getVidUrls());
    }

    @Test
    public void openedLinksAreExtractedOnCreateAndOnNewIntent() {
        ActivityController<SemperVidLinksActivity> controller =
                start(new Intent(Intent.ACTION_VIEW, Uri.parse(CLIP)));
        assertEquals("My Clip.mp4", rows(controller.get()).get(0).getTitle());

        // A new ACTION_VIEW intent replaces the list rather than adding to it.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/b.mkv")));
        idle();
        assertEquals(1, rows(controller.get()).size());
        assertEquals("b.mkv", rows(controller.get()).get(0).getTitle());
    }

    @Test
    public void bbcEpisodeListsOneRowWithALimelightLinkPerQuality() {
        share(EPISODE);
        SemperVidLinksActivity activity = share(EPISODE);
        assertEquals(1, rows(activity).size());
        VideoObject video = rows(activity).get(0);
        assertEquals("Sample Show: Episode 1", video.getTitle());
        assertEquals("BBC iPlayer", video.getProviderName());
        assertEquals("http://www.bbc.co.uk/iplayer/images/b0sample01.png", video.getThumbUrl());
        assertEquals(3, video.getVidUrls().size());
        // Each quality is stored packed, as one-letter query keys with percent-encoded values.
        assertEquals("r=rtmp%3A%2F%2Fll.example.net%2F&l=0&a=a1%2Fe1%3Fe%3D1%26h%3Dstd"
                + "&t=rtmp%3A%2F%2Fll.example.net%2Fa1%2Fe1%3Fe%3D1%26h%3Dstd&y=mp4%3Asample_std"
                + "&s=http%3A%2F%2Fwww.bbc.co.uk%2Femp%2F10player.swf",
                video.getVidUrls().get(VideoObject.VIDEO_QUALITY_STANDARD));
        assertTrue(video.getVidUrls().get(VideoObject.VIDEO_QUALITY_LOW).contains("y=mp4%3Asample_lo"));
        assertTrue(video.getVidUrls().get(VideoObject.VIDEO_QUALITY_HIGH).contains("y=mp4%3Asample_high"));
    }

    @Test
    public void bbcShortLinkAndErrorPaths() {
        // A short link with the same episode id gives the same title; an id without a mediator, or
        // a page that cannot be fetched, fills the message instead of rows.
        assertEquals("Sample Show: Episode 1", rows(share("http://www.bbc.co.uk/i/b0sample01")).get(0).getTitle());

        SemperVidLinksActivity noMediator = share("http://www.bbc.co.uk/iplayer/episode/b0nomedia1/");
        assertEquals("Cannot find mediator", message(noMediator));
        assertEquals(0, rows(noMediator).size());

        assertEquals("Cannot download page", message(share("http://www.bbc.co.uk/iplayer/episode/b0missing1/")));
    }

    @Test
    public void otherPagesGoThroughYoutubeDl() {
        // A generic page goes to the general extractor; title, provider, thumbnail and the low and
        // high slots all come from the page.
        SemperVidLinksActivity activity = share("http://localhost/videos/sample.html");
        assertEquals(1, rows(activity).size());
        VideoObject video = rows(activity).get(0);
        assertEquals("Sample clip (1)", video.getTitle());
        assertEquals("html5", video.getProviderName());
        assertEquals("http://localhost/videos/sample_poster.png", video.getThumbUrl());
        assertEquals(Map.of(VideoObject.VIDEO_QUALITY_LOW, "http://localhost/videos/sample_low.mp4",
                VideoObject.VIDEO_QUALITY_HIGH, "http://localhost/videos/sample_high.mp4"), video.getVidUrls());

        // A page that yields no video reports No Results!, distinct from No Match! for text no
        // extractor accepts.
        assertEquals("No Results!", message(share("http://localhost/videos/missing.html")));
    }

    @Test
    public void youtubeDlFormatsAreBucketedByWidthOrFormatId() {
        // Four formats fill all four slots, and the RTMP one is stored in packed form like the
        // extracted episode links.
        VideoObject video = rows(share("http://localhost/videos/formats.html")).get(0);
        assertEquals(Map.of(
                VideoObject.VIDEO_QUALITY_LOW, "r=rtmp%3A%2F%2Fstream.example.net%2Fvod%2Fclip_low",
                VideoObject.VIDEO_QUALITY_STANDARD, "http://localhost/videos/clip_other.mp4",
                VideoObject.VIDEO_QUALITY_HIGH, "http://localhost/videos/clip_801.mp4",
                VideoObject.VIDEO_QUALITY_EXTRAHIGH, "http://localhost/videos/clip_1281.mp4"), video.getVidUrls());
    }

    @Test
    public void textThatNoExtractorAcceptsIsNoMatch() {
        SemperVidLinksActivity activity = share("just some words");
        assertEquals("No Match!", message(activity));
        assertEquals(0, rows(activity).size());
    }

    @Test
    public void rowsShowTheirDownloadedThumbnail() {
        // A second idle lets the thumbnail download's onPostExecute run before the row's image is
        // checked.
        SemperVidLinksActivity activity = share(EPISODE);
        idle();
        ImageView thumbnail = list(activity).getChildAt(0).findViewById(R.id.imThumbnail);
        assertNotNull(thumbnail.getDrawable());
    }
}
