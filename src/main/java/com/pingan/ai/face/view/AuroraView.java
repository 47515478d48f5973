package com.pingan.ai.face.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The light liveness background: the detector lights it in one colour after another while it
 * takes the face samples.
 */
public class AuroraView extends View {

    public AuroraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Fills the view with the colour (ARGB); 0 turns it off. */
    public void setAuroraViewColor(int color) {
        setBackgroundColor(color);
    }
}
