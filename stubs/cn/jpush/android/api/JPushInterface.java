// Stand-in for JPush (cn.jpush.android.api.JPushInterface): no push service; alias/tags are accepted at once (code 0)
// and the other calls do nothing.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {
    public static void init(Context context) {
    }

    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, tags);
            }
        });
    }

    public static void resumePush(Context context) {
    }

    public static void stopPush(Context context) {
    }
}
