/*
 * Plays a bundled intro video and reveals an animated Start button, which opens sign-up, once
 * playback reaches 12000 ms or the video fails. A VideoRunnable poller, posted when the video is
 * prepared, checks the position every 500 ms. The skip/replay label calls changeState, which seeks
 * forward or restarts. The flags mEnded and mVideoFailed tell the label and changeState which
 * state the screen is in.
 */
package com.galrilix.galrilix.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.VideoView;

import com.galrilix.galrilix.R;

public class IntroActivity extends BaseActivity{
    private View btnStart;
    private VideoView mVideoView;
    /**
     * True while the Start button is shown and the label reads replay; the poller, the error
     * listener and changeState set it.
     */
    private boolean mEnded;
    /**
     * Set when the video fails; it cannot be replayed then, so Start stays.
     */
    private boolean mVideoFailed;
    private TextView mTextView;
    private View imgReplay;
    private View imgNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        btnStart = findViewById(R.id.btn_start);
        mTextView = findViewById(R.id.text_ignore);
        imgReplay = findViewById(R.id.icon_replay);
        imgNext = findViewById(R.id.icon_next);
        final View empty = findViewById(android.R.id.empty);
        mVideoView = findViewById(R.id.view_intro_video);

        // Playback starts as soon as the video is prepared, the placeholder view is hidden, and
        // the first poll is scheduled 500 ms later.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                empty.setVisibility(View.GONE);
                mVideoView.postDelayed(new VideoRunnable(), 500);
            }
        });

        // Returning true marks the error as handled, so the player shows no error dialog of its
        // own; the screen goes straight to the end state with Start shown.
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                empty.setVisibility(View.GONE);
                btnStart.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(IntroActivity.this, R.anim.slide_in_bottom);
                btnStart.startAnimation(animation);
                mVideoFailed = true;
                mEnded = true;
                mTextView.setText(R.string.action_replay);
                imgReplay.setVisibility(View.VISIBLE);
                imgNext.setVisibility(View.GONE);
                return true;
            }
        });

        // The video is read from the app's own raw resources through an android.resource URI built
        // from the package name.
        mVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.first_boot));

        mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               changeState();
            }
        });

        // finish() removes the intro from the back stack, so going back from sign-up does not
        // return here.
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IntroActivity.this, SignUpActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * From the video state, it seeks to 13000 ms, past the 12000 ms threshold, so the running
     * poller shows Start. From the end state, it restarts at 0 and begins a new poller, because
     * the old one stopped; a video that failed is not restarted and keeps Start shown.
     */
    private void changeState(){
        if (!mEnded){
            mTextView.setText(R.string.action_replay);
            imgReplay.setVisibility(View.VISIBLE);
            imgNext.setVisibility(View.GONE);
            mVideoView.seekTo(13000);
        } else if (!mVideoFailed) {
            btnStart.setVisibility(View.GONE);
            mVideoView.seekTo(0);
            mVideoView.start();
            mVideoView.postDelayed(new VideoRunnable(), 500);
            mTextView.setText(R.string.action_skip);
            imgReplay.setVisibility(View.GONE);
            imgNext.setVisibility(View.VISIBLE);
        }
        // The flag flips after either branch, so the next tap takes the other branch.
        mEnded = !mEnded;
    }

    private class VideoRunnable implements Runnable{

        @Override
        public void run() {
            // Below 12000 ms the runnable posts itself again; for example, a poll at 11800 ms
            // schedules another one, and the poll at about 12300 ms shows Start and stops posting.
            if (mVideoView.getCurrentPosition() < 12000){
                mVideoView.postDelayed(this, 500);
            } else if (mVideoView.getCurrentPosition() >= 12000){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnStart.setVisibility(View.VISIBLE);
                        Animation animation = AnimationUtils.loadAnimation(IntroActivity.this, R.anim.slide_in_bottom);
                        btnStart.startAnimation(animation);
                        mEnded = true;
                        mTextView.setText(R.string.action_replay);
                        imgReplay.setVisibility(View.VISIBLE);
                        imgNext.setVisibility(View.GONE);
                    }
                });
            }
        }
    }
}
