package com.lordara.inimail;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

/** Launching MainActivity in Robolectric and waiting for what its worker threads post back. */
abstract class MainActivityTestBase {
	MainActivity activity;
	ActivityController<MainActivity> controller;

	/** AsyncTask bodies, run on the test thread by idle() in the order they were started. */
	static final List<Runnable> tasks = new ArrayList<Runnable>();

	@Before
	public void queueAsyncTasks() {
		tasks.clear();
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
	}

	MainActivity launch(Intent intent) {
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	/** Opens the mail file the way another app hands it over: a VIEW intent with the file's Uri. */
	MainActivity launchWith(File mail) {
		return launch(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(mail), "text/html"));
	}

	static File cacheFile(String name) {
		return new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
	}

	/** The mailbox folder of that name, made if missing. */
	static File mailbox(String name) {
		File box = new File(RuntimeEnvironment.getApplication().getFilesDir(), "INISAFEMail/" + name);
		box.mkdirs();
		return box;
	}

	WebView web() {
		return (WebView) activity.findViewById(R.id.webview_inimail);
	}

	/** The password page's confirm link, as its form sends it. */
	boolean confirm(String query) {
		return webView().getWebViewClient().shouldOverrideUrlLoading(web(), "to-inisafemail://confirm?" + query);
	}

	/** The WebView reports the mail page (just loaded by confirm) as finished. */
	void pageFinished() {
		webView().getWebViewClient().onPageFinished(web(), webView().getLastLoadedUrl());
		idle();
	}

	/** The mail menu's items; the dialog stays open. */
	AlertDialog mailMenu(List<String> items) {
		AlertDialog menu = clickForDialog(R.id.btn_mail_menu);
		ListAdapter adapter = menu.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			items.add((String) adapter.getItem(i));
		}
		return menu;
	}

	String titleText() {
		return ((TextView) activity.findViewById(R.id.title_mail_name)).getText().toString();
	}

	File mailRoot() {
		return new File(activity.getFilesDir(), "INISAFEMail");
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		while (!tasks.isEmpty()) {
			tasks.remove(0).run();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Idles the main looper until the condition holds (worker threads post their alerts there). */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** The alert shown last, progress dialogs left out. */
	static AlertDialog lastAlert() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog)) {
				return (AlertDialog) shown.get(i);
			}
		}
		return null;
	}

	/** The next alert shown after {@code previous}. */
	static AlertDialog nextAlert(Dialog previous) throws InterruptedException {
		waitUntil(() -> lastAlert() != null && lastAlert() != previous);
		return lastAlert();
	}

	/** Clicks a dialog button and returns the alert that follows. */
	static AlertDialog clickAndWait(AlertDialog dialog, int button) throws InterruptedException {
		dialog.getButton(button).performClick();
		return nextAlert(dialog);
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	static String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	AlertDialog clickForDialog(int buttonId) {
		activity.findViewById(buttonId).performClick();
		idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Selects the mailbox named {@code name} in the first Spinner of the dialog. */
	static void selectMailbox(Dialog dialog, String name) {
		Spinner spinner = find(dialog.getWindow().getDecorView(), Spinner.class);
		assertNotNull(spinner);
		SpinnerAdapter adapter = spinner.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (((File) adapter.getItem(i)).getName().equals(name)) {
				spinner.setSelection(i);
				idle();
				return;
			}
		}
		fail("no mailbox " + name);
	}

	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	ExpandableListView mailList() {
		return (ExpandableListView) activity.findViewById(R.id.MailList);
	}

	ShadowWebView webView() {
		return shadowOf((android.webkit.WebView) activity.findViewById(R.id.webview_inimail));
	}
}
