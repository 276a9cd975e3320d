// Stand-in for Fresco (com.facebook.fresco) PipelineDraweeControllerBuilder: only the app's dead helper builds one.
package com.facebook.drawee.backends.pipeline;

import android.net.Uri;

import com.facebook.drawee.interfaces.DraweeController;

public class PipelineDraweeControllerBuilder {
    public PipelineDraweeControllerBuilder setAutoPlayAnimations(boolean autoPlayAnimations) {
        return this;
    }

    public PipelineDraweeControllerBuilder setUri(Uri uri) {
        return this;
    }

    public DraweeController build() {
        return new DraweeController() {
        };
    }
}
