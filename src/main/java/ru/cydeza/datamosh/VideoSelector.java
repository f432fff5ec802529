/*
 * Lets the user either pick a video from the gallery or record one with the camera, and hands the
 * returned Uri to Requests.sendImage on a new background thread. onCreate stores this activity in
 * the static Requests.ac field, so it is set before any result arrives. Picking and recording
 * follow the same path once the other app answers.
 */
package ru.cydeza.datamosh;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class VideoSelector extends AppCompatActivity {
    /**
     * onActivityResult never checks the request code, so a picked video and a recorded one are
     * handled alike.
     */
    private static final int PICK_VIDEO_CODE = 200;
    private static final int RECORD_VIDEO_CODE = 201;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_selector);
        Requests.ac = this;
    }

    /**
     * The single View parameter is the signature Android requires for a layout onClick handler;
     * the tests reach this method by clicking R.id.pick.
     */
    public void pick(View view) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PICK_VIDEO_CODE);
    }

    public void record(View view) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        startActivityForResult(intent, RECORD_VIDEO_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or camera, or an answer without a Uri, stops here, so nothing is
        // sent.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri video = data.getData();
        // The upload runs on its own thread so the main thread is not blocked. Exceptions are only
        // printed, so any message the user sees must come from sendImage itself.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Requests.sendImage(video, getApplicationContext(), VideoSelector.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
