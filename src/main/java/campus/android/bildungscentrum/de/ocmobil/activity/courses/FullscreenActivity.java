/*
 * Plays a video from the URL in EXTRA_URL full screen, keeps the screen on, and reports viewing
 * progress. If the status bar reappears, it is hidden again after HIDE_DELAY. While the activity
 * is resumed, trackerRunner sends the content id and the current second through
 * sync("sendAVTracking") every TRACKER_DELAY ms. onPause cancels both runnables and onResume
 * starts tracking again. The playback position is saved under "pos" so a recreated activity
 * resumes at the same point. Sync results are ignored.
 */
package campus.android.bildungscentrum.de.ocmobil.activity.courses;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.sync.component.SyncableActivity;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.ConsumeHelper;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.URLTask;

import java.io.Serializable;

/**
 * Fullscreen Activity zum abspielen von Vimeos und anderen Videos
 */
public class FullscreenActivity extends SyncableActivity<URLTask> {

    public FullscreenActivity() {
        // Supplies a new URLTask to the SyncableActivity base class.
        super(new URLTask());
    }

    public static final String EXTRA_ID = "extra_id";
    public static final String EXTRA_URL = "extra_url";

    /**
     * Milliseconds to wait after the status bar reappears before hiding it again.
     */
    private static final long HIDE_DELAY = 2000;
    /**
     * Interval between tracking reports, in milliseconds.
     */
    private static final long TRACKER_DELAY = 5000;
    private VideoView videoView;
    private Runnable runnerReenterFullscreen;
    private Runnable trackerRunner;
    /**
     * Built with no arguments during construction, so it posts to the main thread's looper; the
     * runnables can therefore touch videoView.
     */
    private Handler handler = new Handler();
    /**
     * Set to -1 when EXTRA_ID is missing; the tracker then logs instead of sending.
     */
    private long contentid;
    private String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Out.d(getClass().getSimpleName(), "onCreate");

        // Window features are set before setContentView, because requestWindowFeature throws once
        // content has been set.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        hideSystemUI();

        runnerReenterFullscreen = new Runnable() {
            @Override
            public void run() {
                hideSystemUI();
            }
        };

        trackerRunner = new Runnable() {
            @Override
            public void run() {
                if(contentid != -1) {
                    // Integer division truncates, so a position of 83,400 ms is reported as 83
                    // seconds.
                    int seconds = (videoView.getCurrentPosition() / 1000);
                    Log.d("VIDEO", "seconds: " + seconds);
                    sync("sendAVTracking", new ConsumeHelper(contentid, seconds));
                } else {
                    Log.d("VIDEO", "Failed for CID");
                }

                // The runnable reschedules itself in both branches, so it repeats until onPause
                // removes it.
                handler.postDelayed(this, TRACKER_DELAY);
            }
        };

        setContentView(R.layout.activity_fullscreen);
        videoView = (VideoView) findViewById(R.id.videoView);
        int position;

        Bundle extras;

        if(getIntent() != null) {
            extras = getIntent().getExtras();
        } else {
            extras = null;
        }

        // No extras, no URL, or no VideoView in the layout means the activity finishes, and the
        // return skips all playback setup.
        if(extras != null) {
            contentid = extras.getLong(EXTRA_ID, -1);
            url = extras.getString(EXTRA_URL);

            if(url == null || videoView == null) {
                finish();
                return;
            }

        } else {
            finish();
            return;
        }

        if(savedInstanceState != null) {
            // Milliseconds saved in onSaveInstanceState; getInt returns 0 if the key is absent.
            position = savedInstanceState.getInt("pos");
        } else {
            position = 0;
        }

        videoView.setVideoURI(Uri.parse(url));
        MediaController mc = new MediaController(this);
        videoView.setMediaController(mc);
        // Seeking before start makes a recreated activity resume at the saved millisecond rather
        // than from the start.
        videoView.seekTo(position);

        videoView.start();
    }

    private void hideSystemUI() {
        // Only on API levels above JELLY_BEAN; on older levels only the window flags set in
        // onCreate apply.
        if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN ) {
            getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN); // hide status bar
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if(videoView != null) {
            outState.putInt("pos", videoView.getCurrentPosition());
        }
    }

    @Override
    protected void onPause() {
        // Stops both the pending re-hide and the repeating tracker while paused; onResume restarts
        // the tracker.
        handler.removeCallbacks(runnerReenterFullscreen);
        handler.removeCallbacks(trackerRunner);

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Listen for system changes
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Reenter Fullscreen delay
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            handler.postDelayed(runnerReenterFullscreen, HIDE_DELAY);
                        }
                    }
                });

        // Posted with no delay, so the first report on each resume goes out at once and then every
        // TRACKER_DELAY ms.
        handler.post(trackerRunner);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * Tracking results need no handling here.
     */
    @Override
    protected void onSyncResult(Serializable result, boolean async) {

    }

    @Override
    protected void onSyncFinished() {

    }
}
