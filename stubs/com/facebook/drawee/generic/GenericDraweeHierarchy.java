// Stand-in for Fresco (com.facebook.fresco) GenericDraweeHierarchy: keeps the progress image it is given.
package com.facebook.drawee.generic;

import android.graphics.drawable.Drawable;

public class GenericDraweeHierarchy {
    private Drawable progressBarImage;

    public void setProgressBarImage(Drawable drawable) {
        progressBarImage = drawable;
    }
}
