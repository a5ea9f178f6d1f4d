/*
 * Each test opens VideoActivity as a caller would: a plain activity calls startIntent, and the
 * intent it recorded is used to build and set up the video screen. The tests check four things:
 * the given path plays with the expected title, the screen closes when playback completes, a null
 * path is refused with a toast and closes the screen, and the path stays set after pause and
 * resume while the ad container stays empty.
 */
package com.quarono.appmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The video screen, started through VideoActivity.startIntent as the app starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    private static final String MOVIE = "/sdcard/Movies/holiday.mp4";

    private ActivityController<VideoActivity> open(String path) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        VideoActivity.startIntent(caller, path);
        // setup drives create, start and resume, so by the time the controller returns the
        // VideoView has already been told to start.
        return Robolectric.buildActivity(VideoActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
    }

    @Test
    public void playsTheGivenFile() {
        VideoActivity activity = open(MOVIE).get();
        ShadowVideoView video = shadowOf(activity.viewBinding.b);
        assertEquals("视频播放", activity.getTitle().toString());
        assertEquals(MOVIE, video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertTrue(activity.viewBinding.b.isFocusable());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void closesWhenPlaybackCompletes() {
        VideoActivity activity = open(MOVIE).get();
        // Fires by hand the completion listener that the activity set on the VideoView, with null
        // as the MediaPlayer argument.
        shadowOf(activity.viewBinding.b).getOnCompletionListener().onCompletion(null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusesAMissingPath() {
        VideoActivity activity = open(null).get();
        assertEquals("加载文件路径出错~", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resumeHandsTheAdContainerOnAndKeepsPlaying() {
        ActivityController<VideoActivity> controller = open(MOVIE);
        // Runs onPause then onResume. The checks confirm the container still has no children, the
        // same path is set, and the screen stays open.
        controller.pause().resume();
        assertEquals(0, controller.get().viewBinding.a.getChildCount());
        assertEquals(MOVIE, shadowOf(controller.get().viewBinding.b).getVideoPath());
        assertFalse(controller.get().isFinishing());
    }
}
