/*
 * Chooses which app receives a video URL, and converts strings to and from a compressed Base64
 * form. The launcher reads the activity's preferences. When a default app is stored and still
 * installed, it opens that app directly. Otherwise it switches the default off and shows a dialog
 * listing every activity that matches the launch intent. Picking an entry saves it as the new
 * default and starts it. Checkboxes in the dialog write the "use default" and "autolaunch" flags
 * straight to preferences. The activity can be closed after each launch. Compress64 deflates and
 * encodes; Decompress64 decodes, drops four leading bytes, then inflates.
 */
package com.lorvolia.sempervidlinksfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvolia.sempervidlinksFree.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.util.EncodingUtils;

public class Utils {
	/**
	 * The argument must be an Activity, because it is cast below. It is also used for the
	 * callbacks for preferences and the launch intent.
	 */
	public static void startDefaultAppOrPromptUserForSelection(final VideoObject vidObj, final ISemperVidLinksActivity sempAct) {
		final Activity act = (Activity)sempAct;
        final SharedPreferences sharedPrefs = sempAct.getPreferences();
        Intent intent = sempAct.getLaunchIntent(vidObj);
        PackageManager pm = act.getPackageManager();
        // This list is used only to fill the chooser; the default-app branch does not consult it.
        List<ResolveInfo> resInfos = pm.queryIntentActivities(intent, 0);

        if (sharedPrefs.getBoolean("useDefaultSendApplication", false)) {
        	String defaultSendApplicationName = sharedPrefs.getString("defaultSendApplicationName", "<null>");
        	// Each value falls back to the "<null>" placeholder when the key has never been
        	// written.
        	String defaultSendApplicationPackageContext = sharedPrefs.getString("defaultSendApplicationPackageContext", "<null>");
        	String defaultSendApplicationPackageClassName = sharedPrefs.getString("defaultSendApplicationPackageClassName", "<null>");
        	
        	// Both the package and the class name must differ from the placeholder before a direct
        	// launch is tried.
        	if (defaultSendApplicationPackageContext != "<null>" && defaultSendApplicationPackageClassName != "<null>") {
        		try {
        			// Throws NameNotFoundException when the stored package is not installed.
        			act.getPackageManager().getApplicationInfo(defaultSendApplicationPackageContext, 0); 
        		} catch (PackageManager.NameNotFoundException e) {
        			Toast.makeText(act.getApplicationContext(), "Can't find app: " + defaultSendApplicationName + " (" + defaultSendApplicationPackageClassName + ")", Toast.LENGTH_LONG).show();
        			SharedPreferences.Editor editor = sharedPrefs.edit();
        			editor.putBoolean("useDefaultSendApplication", false);
        			editor.commit();
        			// Clearing the flag first makes the recursive call take the chooser branch, so
        			// the recursion goes only one level deep.
        			Utils.startDefaultAppOrPromptUserForSelection(vidObj, sempAct);
        			return;
        		}
        		intent = sempAct.getLaunchIntent(vidObj);
        		// An explicit component bypasses intent resolution and opens exactly the stored
        		// activity.
        		intent.setClassName(defaultSendApplicationPackageContext, defaultSendApplicationPackageClassName);
        		act.startActivity(intent);
        		// The activity closes unless "closeAfterAction" is set to false; it defaults to
        		// true.
        		if (sharedPrefs.getBoolean("closeAfterAction", true)) {
        			act.finish();
        		}
        	}
        	else {
        		// A default is enabled but no app is stored, so the code falls back to the chooser
        		// in the same way as a missing package.
        		Toast.makeText(act.getApplicationContext(), "Can't find app: " + defaultSendApplicationName + " (" + defaultSendApplicationPackageClassName + ")", Toast.LENGTH_LONG).show();
    			SharedPreferences.Editor editor = sharedPrefs.edit();
    			editor.putBoolean("useDefaultSendApplication", false);
    			editor.commit();
    			Utils.startDefaultAppOrPromptUserForSelection(vidObj, sempAct);
    			return;
        	}
        }
        else {
        	// toString returns the label because ArrayAdapter shows toString() in the text1 view.
        	class ListItem {
        		public final String name;
        		public final Drawable icon;
        		public final String context;
        		public final String packageClassName;
        		
        		public ListItem(String text, Drawable icon, String context, String packageClassName) {
        			this.name = text;
        			this.icon = icon;
        			this.context = context;
        			this.packageClassName = packageClassName;
        		}
        		
        		@Override
        		public String toString() {
        			return name;
        		}
        	}
        	
        	// One entry per resolved activity, in PackageManager order; when nothing matches, the
        	// dialog lists no apps.
        	final ListItem items[] = new ListItem[resInfos.size()];
        	int resInfoIndx = 0;
        	for (ResolveInfo resInfo: resInfos) {
        		String context = resInfo.activityInfo.packageName;
        		String packageClassName = resInfo.activityInfo.name;
        		CharSequence label = resInfo.loadLabel(pm);
        		Drawable icon = resInfo.loadIcon(pm);
        		items[resInfoIndx] = new ListItem(label.toString(), icon, context, packageClassName);
        		resInfoIndx++;
        	}
        	
            ListAdapter adapter = new ArrayAdapter<ListItem>(
                		act,
                		android.R.layout.select_dialog_item,
                		android.R.id.text1,
                		items){
            	@Override
            	public View getView(int position, View convertView, ViewGroup parent) {
            		View v = super.getView(position, convertView, parent);
            		TextView tv = v.findViewById(android.R.id.text1);

            		// Converts dp to pixels with rounding: 32 dp at density 2.0 gives (int)(64 +
            		// 0.5), which is 64 px.
            		int dip = 32;
            		float scale = act.getResources().getDisplayMetrics().density;
            		int dpS = (int) (dip * scale + 0.5f);

            		// setCompoundDrawables draws using the drawable's own bounds, so the size has
            		// to be set here first.
            		items[position].icon.setBounds(0, 0, dpS, dpS);
            		tv.setCompoundDrawables(items[position].icon, null, null, null);
            		dip = 5;
            		scale = act.getResources().getDisplayMetrics().density;
            		// A 5 dp gap at density 1.5 gives (int)(7.5 + 0.5), which is 8 px.
            		int dp5 = (int) (dip * scale + 0.5f);
            		tv.setCompoundDrawablePadding(dp5);
            		return v;
            	}
            };
            
            AlertDialog.Builder builder = new AlertDialog.Builder(act);
            builder.setTitle(act.getResources().getString(R.string.select_app));
            builder.setIcon(R.drawable.sempervidlinks);  
            LinearLayout layout = new LinearLayout(act.getApplicationContext());
            layout.setOrientation(LinearLayout.HORIZONTAL);  
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));  
            final CheckBox cbUseDefault = new CheckBox(act.getApplicationContext());
            cbUseDefault.setText(act.getString(R.string.enable_default_send_application));
            cbUseDefault.setChecked(sharedPrefs.getBoolean("useDefaultSendApplication", false));
            final CheckBox cbAutolaunch = new CheckBox(act.getApplicationContext());
            cbAutolaunch.setText(act.getString(R.string.autolaunch_default_send_application));
            cbAutolaunch.setChecked(sharedPrefs.getBoolean("autolaunchDefaultSendApplication", false));
            // Autolaunch can be toggled only while "use default" is checked, and it follows that
            // box on every change.
            cbAutolaunch.setEnabled(cbUseDefault.isChecked());
            cbUseDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                	SharedPreferences.Editor editor = sharedPrefs.edit();
                	// Written at once with commit, so the flag holds even if the dialog is
                	// cancelled afterwards.
                	editor.putBoolean("useDefaultSendApplication", isChecked);
                	editor.commit();
                	cbAutolaunch.setEnabled(cbUseDefault.isChecked());
                }
              });
            cbAutolaunch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                	SharedPreferences.Editor editor = sharedPrefs.edit();
                	editor.putBoolean("autolaunchDefaultSendApplication", isChecked);
                	editor.commit();
                }
              });
            layout.addView(cbUseDefault);
            layout.addView(cbAutolaunch);
            builder.setView(layout);
            // Cancelling does nothing more, so the activity stays open and nothing is launched.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {}
            });
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	SharedPreferences.Editor editor = sharedPrefs.edit();
                	// Picking any entry saves it as the default app, whether or not the checkbox
                	// is ticked; the flag alone decides whether it is used next time.
                	editor.putString("defaultSendApplicationName", items[which].name);
                	editor.putString("defaultSendApplicationPackageContext", items[which].context);
                	editor.putString("defaultSendApplicationPackageClassName", items[which].packageClassName);
                	editor.commit();
                	dialog.dismiss();
                	// Each launch builds a fresh intent from the callback, then points it at the
                	// chosen component.
                	Intent intent = sempAct.getLaunchIntent(vidObj);
            		intent.setClassName(items[which].context, items[which].packageClassName);
            		act.startActivity(intent);
            		if (sharedPrefs.getBoolean("closeAfterAction", true)) {
            			act.finish();
            		}
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
	}
	
	/**
	 * Encodes the text as UTF-8, deflates it into memory, and returns Base64 with NO_WRAP, so no
	 * line breaks can end up in a URL.
	 */
	public static String Compress64(String text) throws IOException {
        byte[] textBytes = EncodingUtils.getBytes(text, "UTF-8");
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(bs);
        deflater.write(textBytes);
        // finish writes out the remaining compressed data; without it, toByteArray could return a
        // truncated stream.
        deflater.finish();
        bs.close();
        byte[] buffer = bs.toByteArray();
        deflater.close();
        return Base64.encodeToString(buffer, Base64.NO_WRAP);
    }
    
	/**
	 * Base64-decodes the input, skips its first four bytes, inflates the rest in 8 KB chunks, and
	 * decodes the result as UTF-8.
	 */
	public static String Decompress64(String zipText) throws IOException {
        byte[] zipBytes = Base64.decode(zipText, Base64.NO_WRAP);
        ByteArrayInputStream memstream = new ByteArrayInputStream(zipBytes, 4, zipBytes.length-4);
        InflaterInputStream inflater = new InflaterInputStream(memstream);
        int size;
        byte[] tempBuffer = new byte[8192];
        ByteArrayOutputStream baos = new  ByteArrayOutputStream();
        while (true) {
            size = inflater.read(tempBuffer, 0, tempBuffer.length);
            // read returns -1 only at the end of the inflated stream, so the whole payload is
            // collected before conversion.
            if (size == -1)
                break;
            baos.write(tempBuffer, 0, size);
        }
        byte[] buffer = baos.toByteArray();
        baos.close();
        return new String(buffer, "UTF-8");
    }
}
