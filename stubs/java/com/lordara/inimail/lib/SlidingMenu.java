/*
 * Stand-in for the outside sliding side-menu widget (com.lordara.inimail.lib.SlidingMenu), which is not
 * served anywhere. Only what MainActivity calls: the XML constructor, toggle(), showAbove(), isBehindShowing().
 * A FrameLayout holding the "behind" view (sidebar) under the "above" view (title bar + WebView); showing the
 * behind view slides the above view to the right. No touch dragging, shadow or fade.
 */
package com.lordara.inimail.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.lordara.inimail.R;

public class SlidingMenu extends FrameLayout {

	private View mViewAbove;
	private View mViewBehind;
	private int mBehindOffset;
	private boolean mBehindShowing = false;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SlidingMenu);
		int aboveId = ta.getResourceId(R.styleable.SlidingMenu_viewAbove, -1);
		int behindId = ta.getResourceId(R.styleable.SlidingMenu_viewBehind, -1);
		mBehindOffset = ta.getDimensionPixelSize(R.styleable.SlidingMenu_behindOffset, 0);
		ta.recycle();

		// behind 를 먼저 넣어 above 아래에 놓는다
		LayoutInflater inflater = LayoutInflater.from(context);
		if (behindId != -1) {
			mViewBehind = inflater.inflate(behindId, this, false);
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			lp.rightMargin = mBehindOffset;
			addView(mViewBehind, lp);
		}
		if (aboveId != -1) {
			mViewAbove = inflater.inflate(aboveId, this, false);
			addView(mViewAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	public void toggle() {
		if (mBehindShowing) {
			showAbove();
		} else {
			showBehind();
		}
	}

	public void showAbove() {
		mBehindShowing = false;
		if (mViewAbove != null) {
			mViewAbove.setTranslationX(0);
		}
	}

	private void showBehind() {
		mBehindShowing = true;
		if (mViewAbove != null) {
			mViewAbove.setTranslationX(Math.max(0, getWidth() - mBehindOffset));
		}
	}

	public boolean isBehindShowing() {
		return mBehindShowing;
	}
}
