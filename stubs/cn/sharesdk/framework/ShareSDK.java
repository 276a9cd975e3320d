// Stand-in for Mob ShareSDK (cn.sharesdk.framework.ShareSDK): nothing to set up, sharing goes through the system share sheet.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static void initSDK(Context context) {
    }
}
