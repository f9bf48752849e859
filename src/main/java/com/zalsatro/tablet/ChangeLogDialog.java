/*
 * Turns res/xml/changelog.xml into HTML and shows it in an AlertDialog whose only button closes
 * it: readChangeLog builds the HTML string and show renders it through Html.fromHtml.
 */
package com.zalsatro.tablet;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.XmlResourceParser;
import android.text.Html;
import android.util.Log;

/**
 * Les nouveautés de chaque version, lues dans res/xml/changelog.xml :
 * &lt;release version="..."&gt; puis une ligne &lt;change&gt; par nouveauté.
 */
public class ChangeLogDialog {

	private static final String LOG_TAG = "ChangeLogDialog";
	private final Activity activity;

	public ChangeLogDialog(Activity activity) {
		this.activity = activity;
	}

	public void show() {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.title_changelog)
				.setMessage(Html.fromHtml(readChangeLog()))
				.setPositiveButton(R.string.changelog_close, null)
				.show();
	}

	private String readChangeLog() {
		StringBuilder html = new StringBuilder();
		XmlResourceParser xml = activity.getResources().getXml(R.xml.changelog);
		try {
			// Only start tags are used, in file order: each release adds a bold "Version x" line
			// and each change adds one bullet line.
			for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
				if (event != XmlPullParser.START_TAG)
					continue;
				// The text read by nextText is escaped before it is appended, so characters such
				// as "<" or "&" show as written instead of being read as markup.
				if ("release".equals(xml.getName()))
					html.append("<b>Version ").append(xml.getAttributeValue(null, "version")).append("</b><br/>");
				else if ("change".equals(xml.getName()))
					html.append("&#8226; ").append(Html.escapeHtml(xml.nextText())).append("<br/>");
			}
		} catch (XmlPullParserException e) {
			// A parse or read error ends the walk early, and the lines built before it are still
			// returned and shown.
			Log.e(LOG_TAG, e.getMessage());
		} catch (IOException e) {
			Log.e(LOG_TAG, e.getMessage());
		} finally {
			xml.close();
		}
		return html.toString();
	}
}
