// Stand-in for LitePal 1.x (org.litepal:core) LitePalApplication: keeps the context the database is opened with.
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {
    private static Context sContext;

    public LitePalApplication() {
        sContext = this;
    }

    public static Context getContext() {
        return sContext;
    }

    public static void initialize(Context context) {
        sContext = context;
    }
}
