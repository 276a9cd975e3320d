package com.renrivia.guguche;

import com.renrivia.guguche.base.BaseApplication;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

/**
 * The app's BaseApplication as each test starts it (robolectric.properties): Robolectric keeps Picasso's singleton
 * from test to test, while a new process, which BaseApplication expects, starts without one.
 */
public class FreshProcessApplication extends BaseApplication {

    @Override
    public void onCreate() {
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
