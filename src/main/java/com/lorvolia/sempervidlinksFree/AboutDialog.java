/*
 * Builds the about dialog from its layout and fills three text views with the whole UTF-8 text of
 * the info, extractors and legal raw resources, read when the dialog is created.
 */
package com.lorvolia.sempervidlinksfree;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.lorvolia.sempervidlinksFree.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Shows the info, extractors and legal texts from the raw resources.
 */
public class AboutDialog extends Dialog {

	public AboutDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		((TextView) findViewById(R.id.info_text)).setText(readRaw(R.raw.info));
		((TextView) findViewById(R.id.extractors_text)).setText(readRaw(R.raw.extractors));
		((TextView) findViewById(R.id.legal_text)).setText(readRaw(R.raw.legal));
	}

	private String readRaw(int id) {
		try (InputStream in = getContext().getResources().openRawResource(id)) {
			// \\A matches only at the start of input, so one next() returns the whole stream; an
			// empty resource has no token and gives the empty string.
			Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
			return s.hasNext() ? s.next() : "";
		} catch (IOException e) {
			return "";
		}
	}
}
