/*
 * Drives press-and-hold voice recording on a floating button. Touch down creates a RecorderHelper,
 * starts it, and starts the chronometer, counter, blink and button animations. Touch up stops it;
 * a take longer than 1.5 s with a non-null path sets a "cache_lock" flag and opens a
 * non-cancelable upload dialog. Upload is handed to the InteractionListener, while discard clears
 * that flag and the temp directory. recorderHelper, alertDialog and interactionListener are shared
 * across these paths, and the save, restore, init and deinit methods carry the dialog and layout
 * state across lifecycle changes.
 */
package campus.android.bildungscentrum.de.ocmobil.fragment.courses.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.storage.file.FileManager;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

/**
 * Helper um den RecordFab zu verwalten: Aufnahme per Gedrückthalten, Animationen und Upload-Abfrage
 */
public class RecorderFabHelper {

    /**
     * Replaced with a fresh instance on every touch down; once stopped its recorder is released,
     * so a second stop on the same instance returns null.
     */
    private RecorderHelper recorderHelper;
    private Chronometer chronometer;
    private View chronoLayout, audioLayout;
    private ImageView imgRec;
    private ImageButton imgFab;
    private Activity ctxt;
    private AlertDialog alertDialog;
    private InteractionListener interactionListener;

    /**
     * GONE rather than INVISIBLE, so the hidden layout takes no space; onSaveInstanceState stores
     * only whether it is VISIBLE.
     */
    public void setVisible(boolean visible){

        Out.d(getClass().getName(),"SETTING VISIBILE: "+visible);
        if(visible){
            audioLayout.setVisibility(View.VISIBLE);
        }
        else {
            audioLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Only the dialog's positive button calls onUpload, and only while a listener is set.
     */
    public interface InteractionListener{
        void onUpload(); //Wir wollen den Upload buton gedrückt haben
    }

    /**
     * Keys are the class name plus a suffix, so restoreState finds them only under the same class.
     * audioLayout is read without a null check, so the root view must contain it.
     */
    public void onSaveInstanceState(Bundle outState){
        if(outState != null){
            Out.d("RECORDER","SAVING DIALOG: "+(alertDialog!=null)+" _ "+(alertDialog != null && alertDialog.isShowing()));
            outState.putBoolean(this.getClass().getName()+"_alertDialog_showing",(alertDialog != null && alertDialog.isShowing()));
            outState.putBoolean(this.getClass().getName()+"_audioLayout_showing",(audioLayout.getVisibility() == View.VISIBLE));

        }

    }

    /**
     * Reopens the upload dialog first, then sets the layout visibility; a missing key reads as
     * false, so the layout ends up hidden. A null bundle changes nothing.
     */
    public void restoreState(Bundle savedInstanceState){
        if(savedInstanceState != null){
            if(savedInstanceState.getBoolean(this.getClass().getName()+"_alertDialog_showing",false)){
                Out.d("RECORDER","RESTORING DIALOG");
                showDialog();
            }
            setVisible(savedInstanceState.getBoolean(this.getClass().getName()+"_audioLayout_showing",false));
        }
    }

    /**
     * Before the first touch recorderHelper is null and only the listener is swapped; afterwards
     * init resets or recreates its MediaRecorder and sets the cache path again.
     */
    public void initRecorder(Context ctx,InteractionListener interactionListener){
        if(recorderHelper != null){
            recorderHelper.init(ctx);
        }
        this.interactionListener = interactionListener;
    }

    /**
     * Clears the listener so a late upload click does nothing. dismiss does not run the cancel
     * listener, so a pending cache_lock flag and temp files stay in place. Nulling alertDialog
     * makes a later save record the dialog as not showing.
     */
    public void deinitRecorder(){

        if(recorderHelper != null){
            recorderHelper.stop();
        }

        interactionListener = null;
        if(alertDialog != null && alertDialog.isShowing()){
            alertDialog.dismiss();
        }
        alertDialog = null;

    }

    /**
     * Looks up every view the other methods use, so the root view must hold all five ids. The
     * listener given here can later be replaced by initRecorder or cleared by deinitRecorder.
     */
    public RecorderFabHelper(final View rootView, final Activity context, final InteractionListener reference){

        this.ctxt = context;

        chronometer = rootView.findViewById(R.id.chronometer);
        chronoLayout = rootView.findViewById(R.id.chronoCounterLayout);
        audioLayout = rootView.findViewById(R.id.audioLayout);
        imgRec = rootView.findViewById(R.id.imgRec);
        imgFab = rootView.findViewById(R.id.btn_fab);

        //Color theme anpassen
        ThemeManager.getInstance().applyThemeToFAB(context,imgFab);

        this.interactionListener = reference;

        imgFab.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(final View view, MotionEvent motionEvent) {

                // getAction, not getActionMasked, is switched on; moves and any other actions
                // match no case and change nothing.
                int action = motionEvent.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        // The constructor may only request the microphone permission; the recorder
                        // then stays null and record does nothing, but the timer and animations
                        // below still run.
                        recorderHelper = new RecorderHelper(context);

                        recorderHelper.record();
                        // Base is set to now so that on release elapsedRealtime minus base gives
                        // the hold duration.
                        chronometer.setBase(SystemClock.elapsedRealtime());
                        chronometer.start();

                        chronoLayout.setVisibility(View.VISIBLE);

                        //Animation Einblenden
                        Animation animation = new ScaleAnimation(
                                1f, 1f
                                , 0f, 1f
                                , Animation.RELATIVE_TO_SELF, 0.5f
                                , Animation.RELATIVE_TO_SELF, 0.5f);
                        // The counter unfolds vertically from height 0 to full about its center in
                        // 100 ms.
                        animation.setDuration(100);
                        animation.setRepeatCount(0);
                        animation.setInterpolator(new DecelerateInterpolator());
                        chronoLayout.startAnimation(animation);

                        //Lichtanimation

                        AlphaAnimation blink = new AlphaAnimation(1.0f, 0.0f);
                        // Alpha runs 1 to 0 in 900 ms and reverses forever, a 1.8 s blink cycle
                        // that lasts until clearAnimation.
                        blink.setDuration(900);
                        blink.setInterpolator(new AccelerateDecelerateInterpolator());
                        blink.setRepeatMode(Animation.REVERSE);
                        blink.setRepeatCount(Animation.INFINITE);
                        imgRec.startAnimation(blink);

                        //FAB animieren
                        Animation floatAnimator = new ScaleAnimation(
                                1f, 1.5f,
                                1f, 1.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f
                        );
                        // Grows the button to 1.5 times its size in 200 ms; fillAfter keeps it
                        // enlarged for as long as the finger is down.
                        floatAnimator.setDuration(200);
                        floatAnimator.setRepeatCount(0);
                        floatAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                        floatAnimator.setFillAfter(true);
                        imgFab.startAnimation(floatAnimator);

                        break;
                    }
                    // A cancelled gesture stops recording without a duration check or dialog and
                    // hides the counter at once, with no animation; cache_lock is not set.
                    case MotionEvent.ACTION_CANCEL:
                        if (recorderHelper != null) {
                            recorderHelper.stop();
                            chronometer.stop();
                            chronoLayout.setVisibility(View.GONE);
                            imgRec.clearAnimation();
                            imgFab.clearAnimation();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        Out.d("FAB", "TOUCH UP");
                        if (recorderHelper != null) {
                            String path = recorderHelper.stop();
                            // Measured after stop. Base 10000 and now 11200 give 1200 ms, which is
                            // not over 1500, so only the hint toast appears. Now 12000 gives 2000
                            // ms, which opens the dialog when path is non-null. Path is null when
                            // the recorder was never created, for example while the permission was
                            // missing.
                            long elapsedMillis = SystemClock.elapsedRealtime() - chronometer.getBase();
                            chronometer.stop();
                            if (elapsedMillis > 1500) {

                                // The lock is set before the dialog opens; in the code here only
                                // discard or cancel clears it, and the upload branch leaves it
                                // set.
                                if (path != null) {
                                    //lock cache
                                    context.getSharedPreferences("cache_lock", Context.MODE_PRIVATE).edit().putBoolean("cache_lock",true).apply();
                                    //Abfrage zum Upload
                                    showDialog();
                                }
                            } else {

                                Toast.makeText(context, "Gedrückt halten um aufzunehmen. Loslassen um die Aufnahme zu beenden", Toast.LENGTH_LONG).show();
                            }

                            // Folds the counter back to height 0; the layout is set GONE only when
                            // the animation ends, so it stays visible for those 100 ms.
                            Animation animation = new ScaleAnimation(
                                    1f, 1f
                                    , 1f, 0f
                                    , Animation.RELATIVE_TO_SELF, 0.5f
                                    , Animation.RELATIVE_TO_SELF, 0.5f);
                            animation.setDuration(100);
                            animation.setRepeatCount(0);
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    chronoLayout.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                            animation.setInterpolator(new DecelerateInterpolator());
                            chronoLayout.startAnimation(animation);

                            // Stops the blink at once, while the counter and button animate out.
                            imgRec.clearAnimation();

                            //FAB animieren
                            Animation floatAnimator = new ScaleAnimation(
                                    1.5f, 1f,
                                    1.5f, 1f,
                                    Animation.RELATIVE_TO_SELF, 0.5f,
                                    Animation.RELATIVE_TO_SELF, 0.5f
                            );
                            // Shrinks the button from 1.5 back to 1 in 200 ms; without fillAfter
                            // it then rests at normal size, and this replaces the filled grow
                            // animation.
                            floatAnimator.setDuration(200);
                            floatAnimator.setRepeatCount(0);
                            floatAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                            imgFab.startAnimation(floatAnimator);

                        }
                        break;
                }
                // Returning false passes each event on to the button's own touch handling instead
                // of consuming it here.
                return false;
            }
        });
    }

    /**
     * Builds a plain message dialog that is not kept in alertDialog, so it is neither saved,
     * restored nor dismissed by deinitRecorder. Nothing is shown while ctxt is null.
     */
    public void showInfoDialog(){
        if(ctxt != null){
            new AlertDialog.Builder(ctxt)
                    .setMessage("Bitte haben Sie einen Moment Geduld. Die Sprachnotiz steht in wenigen Augenblicken zum Abruf bereit. " +
                            "Bitte aktualisieren Sie die Liste der Lehr-/Lernmedien, um die Sprachnotiz abzuhören.\n")
                    .setTitle("Sprachnotiz wird konvertiert")
                    .setPositiveButton("Ok",null)
                    .show();
        }

    }

    public void showDialog(){

        // Overwrites the alertDialog reference. setCancelable(false) keeps back presses and
        // outside touches from closing it, so the user must choose a button.
        alertDialog = new AlertDialog.Builder(ctxt)
                .setCancelable(false)
                .setMessage("Möchten Sie die Audioaufnahme jetzt hochladen?")
                .setPositiveButton("Hochladen", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The listener may already be null after deinitRecorder, and the click is
                        // then ignored.
                        if(interactionListener != null){
                            interactionListener.onUpload();
                        }

                    }
                })
                .setNegativeButton("Verwerfen", new DialogInterface.OnClickListener() {
                    // clear removes every key in the cache_lock preference file, not just the flag
                    // set on release, and then the temp directory is emptied.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //unlock cache
                        ctxt.getSharedPreferences("cache_lock", Context.MODE_PRIVATE).edit().clear().apply();
                        //Verwerfen, Cache Dir löschen
                        FileManager.getInstance().clearTempDir(ctxt);

                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Runs the same unlock and cleanup as discard, for the case that the dialog is
                    // cancelled.
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        Out.d("AUDIO","DIALOG CANCELED");
                        //unlock cache

                        ctxt.getSharedPreferences("cache_lock", Context.MODE_PRIVATE).edit().clear().apply();
                        //Verwerfen, Cache Dir löschen
                        FileManager.getInstance().clearTempDir(ctxt);
                    }
                }).show();

    }
}
