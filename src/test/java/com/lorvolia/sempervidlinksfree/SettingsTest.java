/*
 * Robolectric tests of the settings: the preferences screen opened from the main menu, whose
 * changes reach the running main activity's fields after idling, the autolaunch rule for a single
 * result, and the about dialog's texts. The preference keys here are the same strings other tests
 * write directly.
 */
package com.lorvolia.sempervidlinksfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.widget.TextView;

import com.lorvolia.sempervidlinksFree.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The preferences screen and the about dialog. */
public class SettingsTest extends AppTestBase {

    @Test
    public void preferencesApplyAtOnceAndClearingDefaultAppClearsAutolaunch() {
        SemperVidLinksActivity main = start(new Intent(Intent.ACTION_MAIN)).get();
        shadowOf(main).clickMenuItem(R.id.mnuPreferences);
        Intent open = shadowOf(main).getNextStartedActivity();
        // Built from the menu's started intent while the main activity is still alive, so that
        // activity receives the changes.
        Preferences screen = Robolectric.buildActivity(Preferences.class, open).setup().get();

        ListPreference quality = (ListPreference) screen.findPreference("videoQuality");
        assertEquals(List.of("Low", "Standard", "High", "Extra high"),
                Arrays.stream(quality.getEntries()).map(CharSequence::toString).toList());
        // Setting value 3 shows up as defVideoQuality 3 in the main activity once idled.
        quality.setValue("3");
        idle();
        assertEquals(3, main.defVideoQuality);

        CheckBoxPreference useDefault = (CheckBoxPreference) screen.findPreference("useDefaultSendApplication");
        CheckBoxPreference autolaunch = (CheckBoxPreference) screen.findPreference("autolaunchDefaultSendApplication");
        // Autolaunch depends on the use-default box: it is disabled until that is checked, and
        // unchecking use-default also clears the stored autolaunch flag.
        assertFalse(autolaunch.isEnabled());
        useDefault.setChecked(true);
        assertTrue(autolaunch.isEnabled());
        autolaunch.setChecked(true);
        idle();
        assertTrue(main.useDefaultApp && main.autoLaunchApp);

        useDefault.setChecked(false);
        idle();
        assertFalse(main.autoLaunchApp);
        assertFalse(prefs().getBoolean("autolaunchDefaultSendApplication", true));
    }

    @Test
    public void withAutolaunchASingleResultPlaysAtOnce() {
        installPlayer();
        // With a default app and autolaunch stored, a share that yields one row launches PLAY
        // directly with no picker.
        prefs().edit().putBoolean("useDefaultSendApplication", true)
                .putBoolean("autolaunchDefaultSendApplication", true)
                .putString("defaultSendApplicationPackageContext", PLAYER)
                .putString("defaultSendApplicationPackageClassName", PLAY.getClassName()).commit();
        SemperVidLinksActivity activity = share(CLIP);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PLAY, play.getComponent());
        assertEquals(CLIP, play.getDataString());
    }

    @Test
    public void aboutShowsTheInfoExtractorsAndLegalTexts() {
        SemperVidLinksActivity main = start(new Intent(Intent.ACTION_MAIN)).get();
        shadowOf(main).clickMenuItem(R.id.mnuAbout);
        AboutDialog about = (AboutDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("About", shadowOf(about).getTitle().toString());
        // Each check looks for a phrase from a different raw text, so each view must be filled
        // from its own resource.
        assertTrue(text(about, R.id.info_text).startsWith("SemperVidLinks lists"));
        assertTrue(text(about, R.id.extractors_text).contains("BBC iPlayer"));
        assertTrue(text(about, R.id.legal_text).contains("youtube-dl"));
    }

    private static String text(AboutDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
