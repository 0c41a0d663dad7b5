/*
 * Wraps a MediaRecorder that records microphone audio as AAC in an MPEG-4 container to a fixed
 * file in the app cache directory, so each take overwrites the previous one. The constructor
 * checks RECORD_AUDIO and either requests it or configures the recorder through init. The call
 * order is init, record, then stop; stop releases and nulls the recorder, so init must run again
 * before another recording.
 */
package campus.android.bildungscentrum.de.ocmobil.fragment.courses.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import campus.android.bildungscentrum.de.ocmobil.helper.FileHelper;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;

import java.io.File;
import java.io.IOException;

/**
 * Binärdatei Recorder Helper. Nimmt die Audioaufnahme auf
 * TODO Besseres Handling der Rechte und Intervall / Maximalzeiten
 */

public class RecorderHelper {

    /**
     * Passed to requestPermissions so that the activity's permission result callback can recognise
     * this request.
     */
    public  static final int PERMISSION_REQUEST_CODE = 6183;
    public  static final String RECORDED_FILE_NAME = "recorded.m4a";
    public static final String RECORDED_FILE_ENDING = "m4a";

    private MediaRecorder recorder;
    private String path;
    private boolean isActive;

    /**
     * When permission is missing, only the request is made and the recorder stays null, so record
     * is a no-op and stop returns null.
     */
    public RecorderHelper(Activity context){

        //Rechte Prüfen
        //TODO Erweiterte Rechte funktionalität

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.RECORD_AUDIO} , PERMISSION_REQUEST_CODE);
        }
        else{
            init(context);
        }
    }

    /**
     * reset() returns an existing recorder to its initial state so it can be configured again.
     * stop() releases and clears the recorder, so init then creates a new one.
     */
    public void init(Context ctx){

        // A null context leaves the recorder and path as they were.
        if(ctx == null){
            return;
        }

        if(recorder != null){
            recorder.reset();
        }
        else{
            recorder = new MediaRecorder();
        }

        //Destination AAC

        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // At 64000 bit/s the output is about 8000 bytes per second, so a 10 s note is roughly 80
        // KB.
        recorder.setAudioSamplingRate(22050);
        recorder.setAudioEncodingBitRate(64000);

        //CacheDir
        path = ctx.getCacheDir().getPath()+"/"+RECORDED_FILE_NAME;
        //Destination
        recorder.setOutputFile(path);

    }

    public void record(){
        //TODO Nachricht das recording nicht möglich ist
        if(recorder == null){
            return;
        }
        // If prepare or start throws, the error is only logged and isActive stays false, so stop
        // skips recorder.stop but still releases and returns the path.
        try {
            recorder.prepare();
            recorder.start();
            isActive = true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            Out.e("AudioError", e.getMessage());
        }
    }

    public String stop(){

        if(recorder == null){
            return null;
        }

        // A RuntimeException from stop is only logged; the path is still returned even though the
        // file may not hold usable audio.
        if(isActive){
            try{
                recorder.stop();
            }
            catch (RuntimeException e){
                Out.e("AudioError",e.getMessage());
            }
            File file = new File(path);
            if(file.exists()){
                Out.d("AUDIO","recorded file is "+FileHelper.humanReadableByteCount(file.length())+" big");
            }

            isActive = false;
        }
        // Released in every case, and nulled so that a second stop returns null and record does
        // nothing until init runs again.
        recorder.release();
        recorder = null;
        return path;
    }

    public String getPath() {
        return path;
    }
}
