// Stand-in for the ad network SDK's ad manager, which cannot be had here. It shows no ads.
package com.uvcqscj.nomvsdg208132;

import android.app.Activity;

public class MA {

	public MA(Activity activity, AdListener listener, boolean caching) {
	}
}
