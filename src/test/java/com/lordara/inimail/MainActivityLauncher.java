package com.lordara.inimail;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts MainActivity with Robolectric as its Android host and prints what the screen shows. Not part of the
 * test run; started by hand: mvn -q test -Dtest=MainActivityLauncher [-Dmail=/path/to/mail.html]
 * (the mail file becomes the data of a VIEW intent, as when another app hands it over). Its lines are in
 * target/surefire-reports/com.lordara.inimail.MainActivityLauncher-output.txt.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityLauncher {

	@Test
	public void launch() throws Exception {
		String mail = System.getProperty("mail");
		Intent intent = mail == null || mail.isEmpty() ? new Intent(Intent.ACTION_MAIN)
				: new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(mail).getAbsoluteFile()), "text/html");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.webview_inimail));

		// the mail is read by an AsyncTask: let its thread finish and its result reach the main looper
		for (int i = 0; i < 300 && web.getLastLoadedUrl() == null && shownAlert() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("title: " + ((TextView) activity.findViewById(R.id.title_mail_name)).getText());
		System.out.println("page loaded: " + web.getLastLoadedUrl());
		String url = web.getLastLoadedUrl();
		if (url != null && url.startsWith("file:") && !url.startsWith("file:///android_asset/")) {
			System.out.println(new String(java.nio.file.Files.readAllBytes(new File(Uri.parse(url).getPath()).toPath()), "euc-kr"));
		}
		AlertDialog alert = shownAlert();
		if (alert != null) {
			System.out.println("alert: " + shadowOf(alert).getTitle() + " / " + shadowOf(alert).getMessage());
		}
	}

	private static AlertDialog shownAlert() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
				return (AlertDialog) d;
			}
		}
		return null;
	}
}
