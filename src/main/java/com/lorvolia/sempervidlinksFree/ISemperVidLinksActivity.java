/*
 * Callbacks that an activity provides so that launch and share intents can be built and its
 * preferences read.
 */
package com.lorvolia.sempervidlinksfree;

import android.content.Intent;
import android.content.SharedPreferences;

public interface ISemperVidLinksActivity {
       Intent getLaunchIntent(VideoObject vidObj);
       SharedPreferences getPreferences();
       Intent getShareIntent(VideoObject vidObj);
    }
