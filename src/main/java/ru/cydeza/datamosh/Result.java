/*
 * Plays the video whose path arrives in the "path" intent extra, shows an interstitial ad when
 * opened and when sharing, and offers share, upload, retry and back actions. An error label is
 * shown by the error listener and hidden when playback completes or on retry. Upload passes the
 * same path and this activity to Requests.sendImage on a worker thread, and that method then
 * drives this screen's loading overlay.
 */
package ru.cydeza.datamosh;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ShareCompat;

import java.io.File;

public class Result extends AppCompatActivity {
    /**
     * Set once in onCreate from the intent, then reused by share and retry.
     */
    String path;
    MediaPlayer.OnCompletionListener myVideoViewCompletionListener
            = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // A clean finish hides any error label left from an earlier failure.
            TextView error = findViewById(R.id.error);
            error.setVisibility(View.INVISIBLE);
        }

    };
    int count = 0;

    MediaPlayer.OnPreparedListener myVideoViewPreparedListener
            = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {


        }
    };
    MediaPlayer.OnErrorListener myVideoViewErrorListener
            = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            TextView error = findViewById(R.id.error);
            error.setVisibility(View.VISIBLE);

            // Returning true marks the error as handled, so VideoView shows no dialog of its own
            // and the completion listener is not called.
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        Ads.makeAd(this);
        VideoView video = findViewById(R.id.videoView);
        // A missing extra gives a null path, which then reaches setVideoPath and later share and
        // retry.
        path = getIntent().getStringExtra("path");
        video.setVideoPath(path);

        video.start();

        video.setMediaController(new MediaController(this));
        video.setOnCompletionListener(myVideoViewCompletionListener);
        video.setOnPreparedListener(myVideoViewPreparedListener);
        video.setOnErrorListener(myVideoViewErrorListener);

        new Thread(new Runnable(){

            public void run() {
                try {
                    Thread.sleep(3000);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            TextView error = findViewById(R.id.error);
                            error.setVisibility(View.INVISIBLE);
                            VideoView videoView = findViewById(R.id.videoView);
                            videoView.setVideoPath(path);
                            videoView.start();
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

        });

    }

    public void share(View view) {
        Ads.makeAd(this);
        try {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            File vid = new File(path);
            Uri uri = Uri.fromFile(vid);

            // The share chooser is given the file Uri with type video/mp4; any exception here ends
            // in a toast instead of a crash.
            ShareCompat.IntentBuilder
                    .from(this)
                    .setStream(uri)
                    .setType("video/mp4")
                    .setChooserTitle("Share video")
                    .startChooser();
        } catch (Exception ex) {
            Toast.makeText(this, "Critical error!", Toast.LENGTH_SHORT).show();
        }
    }

    public void upload(View view) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The raw path extra is parsed as a Uri and resolved inside sendImage; this
                    // activity is passed so the upload can update its overlay.
                    Requests.sendImage(Uri.parse(getIntent().getStringExtra("path")), getApplicationContext(), Result.this);
                } catch (Exception e) {
                    // Failures are only printed, and the user sees nothing.
                    try {
                        e.printStackTrace();
                    } catch (Exception ex) {
                        ex.getLocalizedMessage();
                    }
                }
            }
        }).start();

    }

    public void retry(View view) {
        TextView error = findViewById(R.id.error);
        error.setVisibility(View.INVISIBLE);
        VideoView video = findViewById(R.id.videoView);

        video.setVideoPath(path);

        video.start();

        // The retry replaces the original error listener with one that also shows a toast; it
        // still returns true so no system dialog appears.
        video.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(Result.this, "Error!", Toast.LENGTH_SHORT).show();
                TextView error = findViewById(R.id.error);
                error.setVisibility(View.VISIBLE);
                return true;
            }
        });
    }

    public void back(View view) {
        // The back action behaves the same as the system back button.
        onBackPressed();
    }


}
