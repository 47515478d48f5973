/*
 * Declares the liveness preview widget under this package with two constructors, each passing only
 * the context and attributes up to LivenessPreviewView.
 */
package aai.liveness;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import app.sdk.views.LivenessPreviewView;

public class LivenessView extends LivenessPreviewView {
	public LivenessView(@NonNull Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LivenessView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs);
	}
}
