// Stand-in for the Fetch download library (com.tonyodev.fetch2), which no registry serves here:
// a small working replacement with only what Requests.download uses.
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;

import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Downloads each enqueued request's url into its file off the main thread, at most the
 * configured number at once, and tells the listeners and callbacks on the main thread.
 */
public class Fetch {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<FetchListener> listeners = new CopyOnWriteArrayList<>();
    private final ThreadPoolExecutor executor;

    private Fetch(FetchConfiguration configuration) {
        int limit = configuration.concurrentLimit;
        executor = new ThreadPoolExecutor(limit, limit, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        executor.allowCoreThreadTimeOut(true);
    }

    public static class Impl {
        public static Fetch getInstance(FetchConfiguration configuration) {
            return new Fetch(configuration);
        }
    }

    public Fetch addListener(FetchListener listener) {
        listeners.add(listener);
        return this;
    }

    public void enqueue(Request request, Func<Request> onEnqueued, Func<Error> onFailed) {
        if (!request.url.startsWith("http://") && !request.url.startsWith("https://")) {
            main.post(() -> onFailed.call(new Error("Not an http or https address: " + request.url)));
            return;
        }
        Download queued = new Download(request.getId(), 0);
        main.post(() -> onEnqueued.call(request));
        tell(listener -> listener.onAdded(queued));
        tell(listener -> listener.onQueued(queued, false));
        executor.execute(() -> download(request));
    }

    private void download(Request request) {
        int id = request.getId();
        tell(listener -> listener.onStarted(new Download(id, 0), Collections.emptyList(), 1));
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("Server returned HTTP " + code + " " + connection.getResponseMessage());
            }
            long length = connection.getContentLengthLong();
            File file = new File(request.file);
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int told = -1;
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    done += count;
                    int percent = length > 0 ? (int) (done * 100 / length) : -1;
                    if (percent > told) {
                        told = percent;
                        Download progress = new Download(id, percent);
                        // The eta and bytes-per-second arguments are always -1 in this stub,
                        // whereas Fetch measures them during the transfer.
                        tell(listener -> listener.onProgress(progress, -1, -1));
                    }
                }
            }
            tell(listener -> listener.onCompleted(new Download(id, 100)));
        } catch (IOException e) {
            // Error here is a class holding the exception's text, unlike Fetch, whose Error is an
            // enum of fixed codes.
            tell(listener -> listener.onError(new Download(id, 0), new Error(e.toString()), e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void tell(Consumer<FetchListener> call) {
        main.post(() -> listeners.forEach(call));
    }
}
