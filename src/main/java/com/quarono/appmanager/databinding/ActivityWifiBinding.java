/*
 * Looks up each view once, by the id of the same name in the given root, and keeps it in a final
 * field. BaseActivity finds bind by reflection and calls it with the inflated root. A field is
 * null when the root holds no view with that id, as findViewById returns null.
 */
package com.quarono.appmanager.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.kailingte.jmllq.R;

/**
 * View binding of layout activity_wifi, written by hand as no binding compiler runs here.
 */
public final class ActivityWifiBinding {
    public final ImageView a;
    public final TextView b;
    public final ImageView c;
    public final Button d;
    public final View e;
    public final TextView f;
    public final TextView g;
    public final TextView h;

    private ActivityWifiBinding(View root) {
        a = root.findViewById(R.id.a);
        b = root.findViewById(R.id.b);
        c = root.findViewById(R.id.c);
        d = root.findViewById(R.id.d);
        e = root.findViewById(R.id.e);
        f = root.findViewById(R.id.f);
        g = root.findViewById(R.id.g);
        h = root.findViewById(R.id.h);
    }

    public static ActivityWifiBinding bind(View root) {
        return new ActivityWifiBinding(root);
    }
}
