/*
 * A WebView whose shared configuration takes effect only when initSetting is called, since none of
 * the constructors apply it. Its destroy is deferred to the main thread.
 */
package com.lordara.inimail;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewConfiguration;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * For global setting
 * 
 */
public class IniWebView extends WebView {

	/**
	 * inisafemail confirm scheme
	 */
	public static final String SCHEME_CONFIRM = "to-inisafemail";

	/**
	 * initSetting uses this as the default encoding for pages that declare no charset.
	 */
	public static final String CHARACTER_ENCODING = "euc-kr";

	public IniWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IniWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public IniWebView(Context context) {
		super(context);
	}

	/**
	 * Set webview settings
	 * 
	 */
	public void initSetting() {
		setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
		setScrollbarFadingEnabled(true);
		requestFocus(FOCUS_DOWN);

		WebSettings ws = getSettings();
		ws.setDefaultTextEncodingName(CHARACTER_ENCODING);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		ws.setUseWideViewPort(true);
		ws.setSavePassword(false);
		ws.setSaveFormData(false);
		ws.setBuiltInZoomControls(true);
		ws.setDefaultZoom(WebSettings.ZoomDensity.FAR);

		ws.setJavaScriptEnabled(true);
		ws.setAllowFileAccess(true);
		ws.setAllowContentAccess(true);

		// Sets the smallest possible scale, so with the wide viewport the page opens zoomed out to
		// fit.
		setInitialScale(1);
	}

	@Override
	public void destroy() {
		// zoom controls 가 사라진 후에 UI 스레드에서 destroy 되도록 지연시킴
		long timeout = ViewConfiguration.getZoomControlsTimeout();
		// destroy returns at once, and the view stays usable until the delayed runnable runs on
		// the main looper.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

			@Override
			public void run() {
				IniWebView.super.destroy();
			}
		}, timeout);
		return;
	}
}
