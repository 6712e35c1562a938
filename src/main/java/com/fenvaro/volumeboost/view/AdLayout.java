/*
 * A frame container that asks the shared AdLoader to load an ad into itself while it is being
 * constructed, unless the loadOnAttach layout attribute is false, and only when its context is an
 * Activity.
 */
package com.fenvaro.volumeboost.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import common.AdLoader;
import common.Attrs;

public class AdLayout extends FrameLayout {
    private boolean loadOnAttach = true;
    public AdLayout(Context context,  AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public AdLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
    }
    private void applyAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, Attrs.adLayoutStyleable);
            // Defaults to true, and the field also starts true, so a view built without attributes
            // loads an ad too.
            loadOnAttach = a.getBoolean(Attrs.loadOnAttachAttr, true);
            a.recycle();
        }
        // The load starts in the constructor, during inflation, before the view is attached to any
        // window.
        if (loadOnAttach) {
            loadAd();
        }
    }
    public void loadAd() {
        // If the context is not an Activity, for example an application context or a wrapped
        // context, no ad is requested and nothing is reported.
        if (getContext() instanceof Activity) {
            AdLoader.getInstance().loadAd((Activity) getContext(), this);
        }
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (getContext() instanceof Activity) {
        }
    }
}
