// Stand-in for Fresco (com.facebook.fresco) Fresco: no image pipeline to start; Fresco cannot run under Robolectric SDK 35.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {
    public static void initialize(Context context) {
    }

    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder();
    }
}
