// Stand-in for the ad network SDK's listener types, which cannot be had here: only what MainActivity uses.
package com.uvcqscj.nomvsdg208132;

public interface AdListener {

	/** Callbacks of a banner AdView. */
	interface MraidAdListener {
		void onAdLoadingListener();

		void onAdLoadedListener();

		void onErrorListener(String errormessage);

		void onCloseListener();

		void onAdExpandedListner();

		void onAdClickListener();

		void noAdAvailableListener();
	}
}
