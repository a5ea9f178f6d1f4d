package com.quarono.appmanager.databinding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.kailingte.jmllq.R;

/**
 * View binding of layout activity_video_preview2, written by hand as no binding compiler runs here.
 */
public final class ActivityVideoPreview2Binding {
    public final ViewGroup a;
    public final VideoView b;

    private ActivityVideoPreview2Binding(View root) {
        a = root.findViewById(R.id.a);
        b = root.findViewById(R.id.b);
    }

    public static ActivityVideoPreview2Binding bind(View root) {
        return new ActivityVideoPreview2Binding(root);
    }
}
