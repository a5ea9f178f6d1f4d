package com.quarono.appmanager.ad;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Stand-in for the ad service, which is not rebuilt here: it is handed the ad container and shows
 * no ad.
 */
public class AdControl {

    public void showAd(ViewGroup container, Activity activity) {
    }
}
