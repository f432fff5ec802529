/*
 * Start screen that shows the terms and, after a three-second wait, either hides the loading
 * overlay so the terms can be read or, if they were accepted before, opens VideoSelector.
 * Accepting asks for storage permission first and then camera permission. Each is handled either
 * at once, when already granted, or through onRequestPermissionsResult. Once both are granted,
 * "accepted" is stored as true and VideoSelector opens; a denial of either stops the chain and
 * saves nothing.
 */
package ru.cydeza.datamosh;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class Terms extends AppCompatActivity {
    private static final int CAMERA_PERMISSION_CODE = 100;
    private static final int STORAGE_PERMISSION_CODE = 101;
    /**
     * Set from grant results; isStorage is checked when the camera result arrives, so that the
     * flag is only saved after both are granted.
     */
    private boolean isCamera;
    private boolean isStorage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        LinearLayout loading = findViewById(R.id.loading);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The wait keeps the loading overlay on screen for three seconds before the
                    // flag is checked on the UI thread.
                    Thread.sleep(3000);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(!new AppSettings(getApplication()).getBoolean("accepted"))
                            {
                                loading.setVisibility(View.INVISIBLE);
                            }else{
                                Intent intent = new Intent(Terms.this, VideoSelector.class);
                                startActivity(intent);
                            }
                        }
                    });
                } catch (Exception ex)
                {
                    ex.getLocalizedMessage();
                }
            }
        }).start();


    }

    public void accept(View view) {

        if (!new AppSettings(this).getBoolean("accepted"))
        {
            // Only storage is asked for here; the camera request follows from the storage result.
            checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,STORAGE_PERMISSION_CODE);
        }else {
            Intent intent = new Intent(this, VideoSelector.class);
            startActivity(intent);
        }

    }

    public void privacy(View view) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // The policy page opens through ACTION_VIEW in whatever app handles web links.
        i.setData(Uri.parse("https://vendor.example/datamosh-privacy-policy/"));
        startActivity(i);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode,
                permissions,
                grantResults);
        if (requestCode == CAMERA_PERMISSION_CODE) {
            // grantResults can be empty when the permission dialog is interrupted, and that case
            // is treated as a denial.
            if (grantResults.length > 0
                    && grantResults[0]
                    == PackageManager.PERMISSION_GRANTED) {

                isCamera = true;
                // Storage is requested before camera, so isStorage is already set by the time a
                // camera grant arrives.
                if(isStorage)
                {
                    AppSettings settings = new AppSettings(this);
                    settings.setBoolean("accepted",true);

                    Intent intent = new Intent(this, VideoSelector.class);
                    startActivity(intent);
                }

            }
            else {
                isCamera = false;
            }
        } else if (requestCode == STORAGE_PERMISSION_CODE)
        {
            if (grantResults.length > 0
                    && grantResults[0]
                    == PackageManager.PERMISSION_GRANTED) {
                isStorage = true;
                checkPermission(Manifest.permission.CAMERA,CAMERA_PERMISSION_CODE);
            }
            else {
                isStorage = false;
            }
        }
    }

    /**
     * When the permission is not yet held, the system dialog is shown and the result comes back
     * through onRequestPermissionsResult. When it is already held, the next step runs at once. For
     * example, with both already granted, storage sets isStorage and calls this for camera, which
     * saves "accepted" and opens VideoSelector.
     */
    public void checkPermission(String permission, int requestCode)
    {
        if (ContextCompat.checkSelfPermission(
                this,
                permission)
                == PackageManager.PERMISSION_DENIED) {
            ActivityCompat
                    .requestPermissions(
                            this,
                            new String[] { permission },
                            requestCode);
        }
        else {

            if(requestCode == CAMERA_PERMISSION_CODE)
            {
                isCamera = true;

                AppSettings settings = new AppSettings(this);
                settings.setBoolean("accepted",true);

                Intent intent = new Intent(this, VideoSelector.class);
                startActivity(intent);

            }
            if(requestCode == STORAGE_PERMISSION_CODE)
            {
                isStorage = true;
                checkPermission(Manifest.permission.CAMERA, CAMERA_PERMISSION_CODE);
            }
        }
    }
}
