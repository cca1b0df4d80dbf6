/*
 * Crops a Volley NetworkImageView to a centred circle. The path is rebuilt on each size change,
 * and every draw clips the canvas to it before the normal image drawing.
 */
package com.talralix.webcast.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A Volley NetworkImageView (image loaded from a URL) drawn cropped to the largest centred circle.
 */
public class CircularNetworkImageView extends NetworkImageView {

    private final Path mClip = new Path();

    public CircularNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mClip.reset();
        // The radius is half the shorter side. For a 90×150 view the circle is at (45, 75) with
        // radius 45, and the top and bottom are cut off.
        mClip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int save = canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        // Returns the canvas to its state before the clip.
        canvas.restoreToCount(save);
    }
}
