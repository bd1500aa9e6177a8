/*
 * A view whose single animation fades it between full alpha and 0.4 over 800 ms, reversing each
 * time, without end.
 */
package com.galtero.ui.layer;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * The layer over a page that holds its links, with their highlight animation.
 */
public class LinksLayer extends View {

	private final Animation mHighlight = new AlphaAnimation(1f, 0.4f);

	public LinksLayer(Context context) {
		super(context);
		mHighlight.setDuration(800);
		mHighlight.setRepeatMode(Animation.REVERSE);
		mHighlight.setRepeatCount(Animation.INFINITE);
	}

	public void resetAnimations() {
		clearAnimation();
	}

	public void restartAnimations() {
		// Starting the same animation again restarts it from full opacity.
		startAnimation(mHighlight);
	}
}
