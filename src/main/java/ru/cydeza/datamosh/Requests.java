/*
 * Uploads a chosen video to a remote render service and downloads the processed result, while
 * driving the loading overlay of the calling activity. sendImage posts a multipart form through
 * OkHttp and takes the response body as the URL of the result. download then hands that URL to
 * Fetch, which saves it into the public Downloads folder; on completion it opens Result with the
 * file path and finishes the caller. A separate AsyncTask path, newDownload and DownloadTask,
 * streams a URL into the root of external storage and reads the static ac and fileName fields, so
 * ac must be set before newDownload runs.
 */
package ru.cydeza.datamosh;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2core.Func;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Requests {
    public static final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 123;

    static Dialog downloadDialog;
    static boolean result;
    static String urlString;
    /**
     * Written by DownloadTask.doInBackground and read in onPostExecute to build the scan path; it
     * holds only the name from the most recent task.
     */
    static String fileName;
    /**
     * Context for newDownload and for the media scan in onPostExecute; it must be assigned before
     * either runs.
     */
    public static Activity ac;
    /**
     * The result string is null on success or cancellation, and holds an error text otherwise.
     */
    public static class DownloadTask extends AsyncTask<String, Integer, String> {

        /**
         * Static, so each new DownloadTask replaces it for every instance, and onPostExecute
         * toasts on the latest context.
         */
        private static Context context;
        private static PowerManager.WakeLock mWakeLock;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {

                // Only the first URL argument is used.
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }
                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();


                input = connection.getInputStream();
                UUID uuid = UUID.randomUUID();
                // The name is the first 10 characters of a random UUID string, which is laid out
                // as 8-4-4-4-12, so the hyphen at index 8 is included, for example "3f2a9c1e-7".
                fileName = "FbDownloader_" + uuid.toString().substring(0, 10) + ".mp4";
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), fileName);
                output = new FileOutputStream(file);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // stop when the task is cancelled
                    if (isCancelled()) {
                        // Returning here makes AsyncTask call onCancelled instead of
                        // onPostExecute, so no toast or scan follows a cancel.
                        input.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // The exception text is returned as the error message instead of being thrown, and
                // onPostExecute shows it.
                return e.toString();
            } finally {
                // The finally block runs on every return path, including the early error-status
                // and cancel returns, so the streams and the connection are always released.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String result) {

            // A null result means the loop reached end of stream without being cancelled.
            if (result != null)
                Toast.makeText(context, "Download error: " + result, Toast.LENGTH_LONG).show();
            else
                Toast.makeText(context, "File downloaded", Toast.LENGTH_SHORT).show();

            // The scan runs for both outcomes, so media apps can list the file; it uses ac rather
            // than the task's own context.
            MediaScannerConnection.scanFile(ac, new String[]{Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });
        }
    }


    /**
     * Result calls this from a worker thread, and every view change here is posted through
     * runOnUiThread. The one-day read timeout lets the server take a long time to process before
     * it answers.
     */
    public static void sendImage(final Uri videoUri, Context context, Activity ac) throws Exception {
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(1, TimeUnit.DAYS)
                .build();

        File file = new File(FilePath.getPath(context, videoUri));
        LinearLayout loadlay = ac.findViewById(R.id.loading);
        TextView loadstatus = ac.findViewById(R.id.loadingtext);

        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadlay.setVisibility(View.VISIBLE);
            }
        });

        try {

            // The form has a single part, "filedata", whose file name is 32 random characters plus
            // ".mp4", so the local file name never reaches the server.
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)

                    .addFormDataPart("filedata", getAlphaNumericString(32) + ".mp4",
                            RequestBody.create(MediaType.parse("multipart/form-data"), file))
                    .build();

            Request request = new Request.Builder()
                    .url("https://render.example/upload")
                    .post(requestBody)
                    .build();

            ac.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadstatus.setText(ac.getString(R.string.process1));

                }
            });




            // enqueue returns at once; OkHttp runs the callbacks on its own background thread,
            // which is why each UI change is posted back with runOnUiThread.
            client.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(@NonNull final Call call, @NonNull IOException e) {
                    System.out.print("sss");
                    Log.e("errpr", "fuck", e);
                    // Handle error
                    ac.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ac, "Sorry! An error occurred (Fail on request)", Toast.LENGTH_SHORT).show();
                            loadlay.setVisibility(View.INVISIBLE);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {


                    // The whole response body is read as a string and used as-is as the URL of the
                    // result.
                    final String videoUrl = response.body().string();
                    Log.d("LOADED", videoUrl);

                    try {
                        ac.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadlay.setVisibility(View.VISIBLE);
                                loadstatus.setText(ac.getString(R.string.down));

                                // This removes an older video.mp4 from the app's own downloads
                                // folder; the new file is written under a random name in the
                                // public Downloads folder.
                                File f = new File(ac.getExternalFilesDir(
                                        Environment.DIRECTORY_DOWNLOADS) + "/video.mp4");

                                if(f.exists())
                                {
                                    f.delete();
                                }

                                download(videoUrl, ac);
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                        ac.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadlay.setVisibility(View.INVISIBLE);
                                Toast.makeText(ac, "Sorry! An error occurred (Can't download)", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }


                }


            });
        } catch (Exception e) {
            // Exceptions from building the request are only printed, and the overlay made visible
            // above stays shown.
            e.printStackTrace();
        }


    }

    /**
     * Each call builds a Fetch configuration with at most 3 concurrent downloads, takes an
     * instance for it and adds a fresh listener, then enqueues one request. Progress and
     * completion come back through that listener, which updates the caller's overlay.
     */
    public static void download(String url, Activity ac) {


        final LinearLayout loadlay = ac.findViewById(R.id.loading);
        final TextView loadstatus = ac.findViewById(R.id.loadingtext);
        FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(ac)
                .setDownloadConcurrentLimit(3)
                .build();

        Fetch instance = Fetch.Impl.getInstance(fetchConfiguration);
        // A new 32-character name is drawn for each call, so a retry never reuses the earlier
        // target path.
        String name = getAlphaNumericString(32);
        final String file = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS) + "/" + name + ".mp4";


        final com.tonyodev.fetch2.Request request = new com.tonyodev.fetch2.Request(url, file);

        request.setPriority(Priority.HIGH);

        request.setNetworkType(NetworkType.ALL);

        instance.addListener(new FetchListener() {
            @Override
            public void onWaitingNetwork(Download download) {

            }

            @Override
            public void onAdded(Download download) {

                Log.d("DOWN", "Added!");
            }

            @Override
            public void onQueued(Download download, boolean b) {
                if (request.getId() == download.getId()) {


                }
            }

            @Override
            public void onCompleted(Download download) {
                // If the file exists, Result is opened with its path and the caller is finished so
                // that back does not return to it; otherwise download is called again with the
                // same URL and a new name.
                Log.d("DOWN", "Completed!");

                File f = new File(file);

                if (f.exists()) {
                    Log.d("Downloaded", "Path: " + file);


                    Toast.makeText(ac, "Saved to downloads folder as /Downloads/" + name + ".mp4", Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(ac, Result.class);
                    intent.putExtra("path", file);
                    ac.startActivity(intent);
                    ac.finish();


                } else {
                    try {
                        download(url, ac);
                    } catch (Exception ex) {
                        Toast.makeText(ac, "Error: can't download", Toast.LENGTH_SHORT).show();
                    }
                }


            }

            @Override
            public void onError(Download download, com.tonyodev.fetch2.Error error, Throwable throwable) {
                // The toast shows the Fetch error's text, and the overlay is hidden.
                Toast.makeText(ac, "Error downloading: " + error, Toast.LENGTH_SHORT).show();
                loadlay.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onDownloadBlockUpdated(Download download, DownloadBlock downloadBlock, int i) {
                Log.d("DOWN", "Block!");

            }

            @Override
            public void onStarted(Download download, List<? extends DownloadBlock> list, int i) {

            }

            @Override
            public void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
                // Fetch reports progress as 0 to 100, so 42 is shown as the process1 text followed
                // by "(42/100)".
                int progress = download.getProgress();
                loadstatus.setText(ac.getString(R.string.process1) + "(" + progress + "/100)");
            }

            @Override
            public void onPaused(Download download) {
                Log.d("DOWN", "Paused!");
            }

            @Override
            public void onResumed(Download download) {

            }

            @Override
            public void onCancelled(Download download) {
                Log.d("DOWN", "Cancelled!");
            }

            @Override
            public void onRemoved(Download download) {
                Log.d("DOWN", "Removed!");
            }

            @Override
            public void onDeleted(Download download) {
                Log.d("DOWN", "Deleted!");
            }
        });

        // The first callback runs once the request is accepted and does nothing, since progress
        // arrives through the listener; the second runs when enqueueing fails, and it hides the
        // overlay.
        instance.enqueue(request, new Func<com.tonyodev.fetch2.Request>() {
            @Override
            public void call(@NotNull com.tonyodev.fetch2.Request req) {

            }
        }, new Func<com.tonyodev.fetch2.Error>() {
            @Override
            public void call(@NotNull com.tonyodev.fetch2.Error error) {
                Toast.makeText(ac, "Error: " + error, Toast.LENGTH_SHORT).show();
                loadlay.setVisibility(View.INVISIBLE);
            }
        });

    }

    public static void newDownload(String url) {
        // The static ac is the only context passed in, so it must already be set.
        new DownloadTask(ac).execute(url);
    }

    /**
     * The alphabet holds 61 characters and Math.random() is below 1.0, so the index always falls
     * in 0 to 60; n = 32 gives 32 characters, and n = 0 gives an empty string.
     */
    private static String getAlphaNumericString(int n) {

        // chose a Character random from this String
        String alphaNumericString = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
                + "0123456789"
                + "abcdefghijklmnopqrstuvxyz";

        // create StringBuilder of capacity n
        StringBuilder sb = new StringBuilder(n);

        for (int i = 0; i < n; i++) {

            // generate a random number between
            // 0 to alphaNumericString variable length
            int index
                    = (int) (alphaNumericString.length()
                    * Math.random());

            // add Character one by one in end of sb
            sb.append(alphaNumericString
                    .charAt(index));
        }

        return sb.toString();
    }
}
