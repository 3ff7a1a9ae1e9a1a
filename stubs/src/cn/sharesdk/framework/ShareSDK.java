// Stand-in of the share SDK (an outside service): nothing to set up locally.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
