/*
 * Tests the launcher's welcome screen, which plays a bundled video on a surface and has a sound
 * toggle and a Login button. Before each test the app starts as a launcher would start it,
 * Robolectric is told the video's length, and the music stream volume is set to 6. surfaceCreated
 * then fires the surface callbacks by hand, after which the player is expected to be playing. The
 * tests check muted looping playback and release on stop, the volume toggle and icon surviving a
 * new surface, and the Login transition.
 */
package com.welvarex.bmcccalculator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * Kept so that tests can pause, stop, restart and resume the same activity.
     */
    ActivityController<? extends Activity> app;
    WelcomeActivity activity;

    @Before
    public void launch() throws Exception {
        app = Ui.launchApp();
        activity = (WelcomeActivity) app.get();
        // A device knows the bundled video's length; Robolectric is told it.
        Uri video = Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.raw.milk_video);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, video), new ShadowMediaPlayer.MediaInfo(1000, 0));
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // This stream level, 6, is what the sound-on volume is expected to follow.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
    }

    private void surfaceCreated() {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.videoView)).getFakeSurfaceHolder();
        // A fake surface is never created by itself, so each registered callback is called
        // directly.
        for (SurfaceHolder.Callback callback : holder.getCallbacks())
            callback.surfaceCreated(holder);
    }

    private void assertSound(float volume, int image) {
        // Only the left channel is checked, with a 1e-6 tolerance for float rounding.
        assertEquals(volume, shadowOf(activity.mMediaPlayer).getLeftVolume(), 1e-6);
        ImageButton button = activity.findViewById(R.id.sound_button);
        // The icon is identified by the drawable resource it was created from.
        assertEquals(image, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void videoPlaysMutedLoopsAndIsReleasedOnStop() {
        surfaceCreated();
        ShadowMediaPlayer player = shadowOf(activity.mMediaPlayer);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertSound(0, R.drawable.sound_off);

        // Running the looper 1500 ms, past the 1000 ms length given in launch, and still seeing
        // STARTED shows that playback looped instead of ending.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

        app.pause().stop();
        // END is the state a MediaPlayer enters once it is released.
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    public void soundButtonTogglesVolumeAndANewSurfaceKeepsIt() {
        surfaceCreated();
        activity.findViewById(R.id.sound_button).performClick();
        // The expected volume is 6f / 15, that is 0.4, built from the stream level 6 set in
        // launch.
        assertSound(6f / 15, R.drawable.sound_on);

        // The sound-on volume and icon must survive a full stop, restart and resume, followed by a
        // new surface.
        app.pause().stop().restart().resume();
        surfaceCreated();
        assertSound(6f / 15, R.drawable.sound_on);

        activity.findViewById(R.id.sound_button).performClick();
        assertSound(0, R.drawable.sound_off);
    }

    @Test
    public void loginOpensPhoneSignInFromTheBottom() {
        Ui.tap(activity, "Login");
        Ui.follow(activity, PhoneAuthActivity.class);
        // Login asks for bottom_in on the incoming screen while the welcome screen holds with
        // stay.
        assertEquals(R.anim.bottom_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.stay, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }
}
