/*
 * Robolectric tests for IntroActivity's intro video. A VideoView plays a bundled raw resource, and
 * a Skip control jumps to the end and turns into Replay. A Start button that opens SignUpActivity
 * appears once playback reaches 12 s or the video fails. Robolectric plays no media, so the test
 * registers a 13000 ms duration for the video's data source and passes a prepared MediaPlayer to
 * the view's prepared listener itself. setUp builds a fresh activity for each test and looks up
 * the views both tests use.
 */
package com.galrilix.galrilix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.galrilix.galrilix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.time.Duration;

/**
 * The intro video, Skip and Replay, and Start opening sign-up.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    private IntroActivity mActivity;
    private VideoView mVideoView;
    private ShadowVideoView mVideo;
    private TextView mSkip;
    private View mStart;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        mVideoView = (VideoView) mActivity.findViewById(R.id.view_intro_video);
        mVideo = shadowOf(mVideoView);
        mSkip = (TextView) mActivity.findViewById(R.id.text_ignore);
        mStart = mActivity.findViewById(R.id.btn_start);
    }

    @Test
    public void playsVideoSkipsReplaysAndStartOpensSignUp() throws Exception {
        // The view is given the first_boot raw resource through an android.resource URI for the
        // app's package.
        assertEquals("android.resource://com.galrilix.galrilix/" + R.raw.first_boot, mVideo.getVideoURIString());
        byte[] head = new byte[8];
        InputStream in = mActivity.getResources().openRawResource(R.raw.first_boot);
        assertEquals(8, in.read(head));
        in.close();
        // Bytes 4 to 7 of an MP4-family file hold the ftyp box type, so this checks that the
        // resource is such a video.
        assertEquals("ftyp", new String(head, 4, 4, "US-ASCII"));

        // The player of the 13 s bundled video
        Uri uri = Uri.parse(mVideo.getVideoURIString());
        // The MediaInfo holds a 13000 ms duration and no preparation delay, so prepare() returns
        // with the player ready.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mActivity, uri), new ShadowMediaPlayer.MediaInfo(13000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(mActivity, uri);
        player.prepare();
        // The view's own prepared listener is called with this player. After it, playback has
        // started, the empty placeholder is hidden and Start stays hidden.
        mVideo.getOnPreparedListener().onPrepared(player);
        assertTrue(player.isPlaying());
        assertEquals(View.GONE, mActivity.findViewById(android.R.id.empty).getVisibility());
        assertEquals(mActivity.getString(R.string.action_skip), mSkip.getText().toString());
        assertEquals(View.GONE, mStart.getVisibility());

        // Skip jumps past 12 s; the running poller then shows Start
        mSkip.performClick();
        // Skip seeks straight to the 13000 ms end, shows the replay icon and hides the next icon.
        assertEquals(13000, mVideoView.getCurrentPosition());
        assertEquals(mActivity.getString(R.string.action_replay), mSkip.getText().toString());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.icon_replay).getVisibility());
        assertEquals(View.GONE, mActivity.findViewById(R.id.icon_next).getVisibility());
        // Half a second of idle time lets the activity's repeating position check run and find the
        // position past 12 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, mStart.getVisibility());

        // Replay starts over from 0 and hides Start until 12 s are played again
        mSkip.performClick();
        // Replay restarts the video from position 0, so the 12 s mark has to be passed again.
        assertEquals(0, mVideoView.getCurrentPosition());
        assertEquals(ShadowVideoView.START, mVideo.getCurrentVideoState());
        assertEquals(View.GONE, mStart.getVisibility());
        assertEquals(mActivity.getString(R.string.action_skip), mSkip.getText().toString());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.icon_next).getVisibility());
        // A further second at the start keeps Start hidden. A seek to 12000 ms followed by half a
        // second of idle shows it again, with the label back to Replay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.GONE, mStart.getVisibility());
        mVideoView.seekTo(12000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, mStart.getVisibility());
        assertEquals(mActivity.getString(R.string.action_replay), mSkip.getText().toString());

        // Start opens SignUpActivity and finishes the intro.
        mStart.performClick();
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void videoErrorShowsStart() {
        // onError returns true, so the error counts as handled by the activity and VideoView shows
        // no error dialog of its own.
        assertTrue(mVideo.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
        assertEquals(View.GONE, mActivity.findViewById(android.R.id.empty).getVisibility());
        assertEquals(View.VISIBLE, mStart.getVisibility());
        assertEquals(mActivity.getString(R.string.action_replay), mSkip.getText().toString());

        // A video that failed is not replayed: Start stays
        mSkip.performClick();
        // After an error, tapping the Replay label leaves Start visible.
        assertEquals(View.VISIBLE, mStart.getVisibility());
    }
}
