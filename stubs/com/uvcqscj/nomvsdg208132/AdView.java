// Stand-in for the ad network SDK's banner view, which cannot be had here. It serves no ads: once
// attached to a window it tells its listener that it is loading, then that no ad is available.
package com.uvcqscj.nomvsdg208132;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	private AdListener.MraidAdListener listener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener.MraidAdListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (listener != null) {
			listener.onAdLoadingListener();
			listener.noAdAvailableListener();
		}
	}
}
