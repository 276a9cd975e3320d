// Stand-in for Fresco (com.facebook.fresco) SimpleDraweeView: a plain ImageView (the app only sizes it and sets a click listener).
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;

public class SimpleDraweeView extends ImageView {
    private final GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchy();
    private DraweeController controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GenericDraweeHierarchy getHierarchy() {
        return hierarchy;
    }

    public void setController(DraweeController controller) {
        this.controller = controller;
    }
}
