package com.lorvolia.sempervidlinksfree;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.lorvolia.sempervidlinksFree.R;

/**
 * Shows the app's settings; SemperVidLinksActivity listens for their changes.
 */
public class Preferences extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keys defined here, such as videoQuality and useDefaultSendApplication, are read back
		// from the default shared preferences.
		addPreferencesFromResource(R.xml.preferences);
	}
}
