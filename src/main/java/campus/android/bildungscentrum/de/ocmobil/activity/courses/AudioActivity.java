/*
 * Plays an audio URI passed in the intent, showing a spinner until the MediaPlayer finishes async
 * preparation and then revealing a seek bar, play/pause and five-second skip controls. One
 * main-thread Handler drives three runnables. runnableInit runs once after preparation to size the
 * seek bar and restore the position. runnableRefresh updates the seek bar and elapsed-time label
 * every second. trackerRunner reports the position in seconds through sync("sendAVTracking") every
 * five seconds. onResume starts the two loops, onPause stops them and pauses playback, onDestroy
 * releases the player, and saved instance state carries the path and position across recreation.
 */
package campus.android.bildungscentrum.de.ocmobil.activity.courses;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.sync.component.SyncableActivity;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.ConsumeHelper;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.URLTask;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.io.IOException;
import java.io.Serializable;

/**
 * Runs a URLTask as its sync task and acts as the player's own prepared listener.
 */
public class AudioActivity extends SyncableActivity<URLTask> implements MediaPlayer.OnPreparedListener {
    public final static String EXTRA_PATH = "path";
    public final static String EXTRA_ID = "extra_id";

    /**
     * Milliseconds between tracking reports, so one report per five seconds while the activity is
     * resumed.
     */
    private final static long TRACKER_DELAY = 5000;

    private Runnable runnableRefresh;
    private Runnable runnableInit;

    private Handler handler;
    private MediaPlayer mediaPlayer;

    private SeekBar seekBar;
    private ProgressBar progressBar;
    private LinearLayout layoutControl;
    private ImageButton btnPlay;
    private TextView txtMax;
    private TextView txtCurrent;

    /**
     * Playback position in ms to jump to once prepared; it comes only from saved state and
     * otherwise stays at the int default of zero.
     */
    private int seekTo;

    private String path;
    /**
     * Read from EXTRA_ID with -1 as the fallback for a missing key; trackerRunner skips reporting
     * when it is -1.
     */
    private long contentid;

    private Runnable trackerRunner;

    public AudioActivity() {
        super(new URLTask());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for the whole time this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_audio);

        progressBar = (ProgressBar) findViewById(R.id.progressBar_status);
        layoutControl = (LinearLayout) findViewById(R.id.layout_control);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        ImageButton ffButton = (ImageButton) findViewById(R.id.btn_ff);
        ImageButton rewButton = (ImageButton) findViewById(R.id.btn_rew);
        btnPlay = (ImageButton) findViewById(R.id.btn_play);
        txtMax = (TextView)findViewById(R.id.txt_max);
        txtCurrent = (TextView)findViewById(R.id.txt_current);

        layoutControl.setVisibility(View.GONE);
        handler = new Handler();
        mediaPlayer = new MediaPlayer();
        // Registered before prepareAsync so the async completion reaches onPrepared.
        mediaPlayer.setOnPreparedListener(this);

        trackerRunner = new Runnable() {
            @Override
            public void run() {
                if(contentid != -1)
                {
                    // Integer division drops the fraction, e.g. 12,750 ms becomes 12 seconds.
                    int seconds = mediaPlayer.getCurrentPosition() / 1000;
                    Log.d("VIDEO", "seconds: " + seconds);
                    sync("sendAVTracking", new ConsumeHelper(contentid, seconds));
                }
                else
                    Log.d("VIDEO", "Failed for CID");

                // Reposts itself whether or not a report was sent, so the loop continues until
                // onPause removes it.
                handler.postDelayed(this, TRACKER_DELAY);
            }
        };

        Bundle extras = getIntent().getExtras();
        // Saved state is read before the extras, so a path present in the extras wins, while
        // seekTo can only come from saved state.
        if (savedInstanceState != null) {
            path = savedInstanceState.getString(EXTRA_PATH);
            seekTo = savedInstanceState.getInt("seekTo");
        }
        if(extras != null) {
            path = extras.getString(EXTRA_PATH);
            contentid = extras.getLong(EXTRA_ID, -1);
        }

        // Without a path the player is never prepared and the controls stay hidden behind the
        // spinner.
        if(path != null) {
            try {
                mediaPlayer.setDataSource(this, Uri.parse(path));
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                Out.e(getClass().getSimpleName(), "prepare() failed");
                // A data source that cannot be set closes the activity.
                finish();
            }
        }


        ThemeManager.getInstance().applyThemeToDrawable(seekBar.getIndeterminateDrawable());

        Drawable progressDrawable = seekBar.getProgressDrawable();
        // SRC_ATOP tints only the drawable's opaque pixels with the theme accent color.
        PorterDuffColorFilter filter = new PorterDuffColorFilter(ThemeManager.getInstance().getTheme().getColorAccent(), PorterDuff.Mode.SRC_ATOP);
        progressDrawable.setColorFilter(filter);

        // The thumb is tinted only on API levels above Jelly Bean.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
            seekBar.getThumb().setColorFilter(filter);

        // Stays unclickable until runnableInit has set the duration as the maximum.
        seekBar.setClickable(false);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private boolean touched;
            private boolean wasPlaying;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The touched flag limits seeking to user drags, so setProgress calls from
                // runnableRefresh don't seek; progress is in ms because the max is the duration.
                if(touched) {
                    mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                touched = true;
                // Playback pauses while dragging and restarts on release only if it was playing
                // before the drag.
                wasPlaying = mediaPlayer.isPlaying();
                if (wasPlaying) {
                    mediaPlayer.pause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                touched = false;
                if(wasPlaying) {
                    mediaPlayer.start();
                }
            }
        });

        rewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Seeks five seconds back from the current position and moves the bar straight
                // away.
                mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() - 5000);
                seekBar.setProgress(mediaPlayer.getCurrentPosition());
                // Removing before posting runs an immediate refresh without starting a second
                // repeating loop beside the existing one.
                handler.removeCallbacks(runnableRefresh);
                handler.post(runnableRefresh);
            }
        });

        ffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Seeks five seconds ahead; the bar catches up through the refresh posted below.
                mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() + 5000);
                handler.removeCallbacks(runnableRefresh);
                handler.post(runnableRefresh);
            }
        });

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon shows the action the next tap will perform.
                if(mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    btnPlay.setImageResource(R.drawable.ic_play_arrow);
                }
                else
                {
                    mediaPlayer.start();
                    btnPlay.setImageResource(R.drawable.ic_pause);
                }
            }
        });

        runnableRefresh = new Runnable() {
            @Override
            public void run() {
                // Formats mm:ss with zero padding, e.g. 125,000 ms gives 125 s, then 2 min 5 s,
                // shown as "02:05".
                seekBar.setProgress(mediaPlayer.getCurrentPosition());
                int seconds = mediaPlayer.getCurrentPosition() / 1000;
                int minutes = seconds / 60;
                seconds %= 60;
                txtCurrent.setText((minutes < 10 ? ("0" + minutes) : minutes) + ":" + (seconds < 10 ? ("0" + seconds) : seconds));
                // Repeats every second until onPause removes it.
                handler.postDelayed(this, 1000);
            }
        };

        runnableInit = new Runnable() {
            @Override
            public void run() {
                Out.i(getClass().getSimpleName(), "Set Visible");
                progressBar.setVisibility(View.GONE);
                layoutControl.setVisibility(View.VISIBLE);

                Out.i(getClass().getSimpleName(), "Duration " + mediaPlayer.getDuration());
                // Using the duration in ms as the max maps seek bar progress one-to-one to player
                // positions.
                seekBar.setMax(mediaPlayer.getDuration());
                // Restores the saved position, or the start when seekTo is zero.
                mediaPlayer.seekTo(seekTo);
                seekBar.setClickable(true);

                // Same mm:ss formatting as the refresh runnable, applied to the total duration.
                int seconds = mediaPlayer.getDuration() / 1000;
                int minutes = seconds / 60;
                seconds %= 60;
                txtMax.setText((minutes < 10 ? ("0" + minutes) : minutes) + ":" + (seconds < 10 ? ("0" + seconds) : seconds));
            }
        };

        progressBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                    }
                }, 100);
            }
        });

        ThemeManager.getInstance().applyThemeToActionBar(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onSyncResult(Serializable resultObject, boolean success) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first refresh comes one second after resuming, while the tracker sends its first
        // report right away.
        handler.postDelayed(runnableRefresh, 1000);
        handler.post(trackerRunner);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The icon is reset to play even if playback was already paused, so it matches the stopped
        // state.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        btnPlay.setImageResource(R.drawable.ic_play_arrow);
        // Both loops stop so neither the UI nor tracking is updated while in the background.
        handler.removeCallbacks(runnableRefresh);
        handler.removeCallbacks(trackerRunner);
    }


    @Override
    protected void onSyncFinished() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending init before the player is released and nulled.
        handler.removeCallbacks(runnableInit);
        stopPlaying();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (path != null) {
            outState.putString(EXTRA_PATH, path);
        }

        // A zero position, e.g. before preparation finishes, keeps the previously restored seekTo
        // instead of overwriting it.
        if(mediaPlayer != null && mediaPlayer.getCurrentPosition() != 0) {
            seekTo = mediaPlayer.getCurrentPosition();
        }

        outState.putInt("seekTo", seekTo);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Nulling after release makes repeated calls do nothing.
     */
    private void stopPlaying() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        Out.i(getClass().getSimpleName(), "Prepared");
        // Controls are set up 100 ms later on the handler rather than directly inside the
        // callback.
        handler.postDelayed(runnableInit, 100);
    }
}
