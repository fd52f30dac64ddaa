/*
 * Plays a raw video resource in a loop on a SurfaceView, with a sound toggle and a login button
 * that opens PhoneAuthActivity. The MediaPlayer lives from surfaceCreated, which builds, prepares
 * and starts it, to onStop, which releases it, and onCompletion restarts playback to loop. The
 * sound button's tag holds a Boolean for whether sound is on, read and flipped by toggleSound.
 */
package com.welvarex.bmcccalculator;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

public class WelcomeActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener, SurfaceHolder.Callback {

    SurfaceView mVideoView;
    ImageButton mSoundButton;

    MediaPlayer mMediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        mVideoView = findViewById(R.id.videoView);
        mSoundButton = findViewById(R.id.sound_button);
        // The tag starts false, so the negated call in surfaceCreated mutes the first playback.
        mSoundButton.setTag(false);

        mVideoView.getHolder().addCallback(this);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Restarting from the completion callback loops the video while a player exists.
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mMediaPlayer != null) {
            // Released and nulled here so onCompletion sees no player; surfaceCreated builds a new
            // one.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.milk_video));
            mMediaPlayer.setDisplay(mVideoView.getHolder());
            mMediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            // prepare blocks until the player is ready, so start can follow directly.
            mMediaPlayer.prepare();
            mMediaPlayer.setOnCompletionListener(this);
            // Negating the tag makes toggleSound reapply the stored state instead of flipping it:
            // tag false passes true, which mutes and keeps the tag false.
            toggleSound(!(boolean) mSoundButton.getTag());
            mMediaPlayer.start();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    public void toggleSound(View view) {
        toggleSound((boolean) mSoundButton.getTag());
    }

    private void toggleSound(boolean existingSoundOn) {
        if (existingSoundOn) {
            mSoundButton.setTag(false);
            mSoundButton.setImageResource(R.drawable.sound_off);
            mMediaPlayer.setVolume(0, 0);
        } else {
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            if (audioManager != null) {
                // Matches the music stream's current level, for example 5 of 15 gives about 0.33
                // for both channels; if the service is unavailable the volume is left unchanged
                // but the tag still turns on.
                float volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                mMediaPlayer.setVolume(volume, volume);
            }
            mSoundButton.setTag(true);
            mSoundButton.setImageResource(R.drawable.sound_on);
        }
    }

    public void loginButtonClicked(View view) {
        Intent loginWithPhoneIntent = new Intent(this, PhoneAuthActivity.class);
        // Clearing the task means Back from the phone login does not return to this screen.
        loginWithPhoneIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(loginWithPhoneIntent);
        overridePendingTransition(R.anim.bottom_in, R.anim.stay);
    }
}
