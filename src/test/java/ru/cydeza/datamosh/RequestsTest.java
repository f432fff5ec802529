/*
 * Tests Requests.newDownload and Requests.download against the HTTPS server under stubs.
 * Waits.idleUntil is used to wait for the toasts these methods post once their background work
 * ends.
 */
package ru.cydeza.datamosh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

    @Test
    public void newDownloadSavesTheFileOrSaysWhyNot() throws Exception {
        // Starting a VideoSelector first fills Requests.ac with a live activity before newDownload
        // runs.
        Robolectric.buildActivity(VideoSelector.class).setup();
        Requests.newDownload("https://vendor.example/datamosh.txt");
        Waits.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("File downloaded", ShadowToast.getTextOfLatestToast());
        File saved = new File(Environment.getExternalStorageDirectory(), Requests.fileName);
        // The server answers /datamosh.txt with stubs/adid.txt, so the saved file must match that
        // file byte for byte.
        assertArrayEquals(Files.readAllBytes(Path.of("stubs/adid.txt")), Files.readAllBytes(saved.toPath()));
        // The saved path must also have been handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));

        // The toast is cleared so the wait below is not satisfied at once by the first download's
        // toast.
        ShadowToast.reset();
        Requests.newDownload("https://render.example/no-such-video.mp4");
        Waits.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // A missing file yields 404; the text after the prefix is the IOException message that the
        // Fetch class in stubs builds from the status code and reason.
        assertEquals("Download error: Server returned HTTP 404 Not Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedDownloadShowsErrorAndHidesLoading() throws Exception {
        VideoSelector selector = Robolectric.buildActivity(VideoSelector.class).setup().get();
        View loading = selector.findViewById(R.id.loading);
        // Loading is made visible beforehand so the check below proves that a failed download
        // hides it.
        loading.setVisibility(View.VISIBLE);
        Requests.download("https://render.example/no-such-video.mp4", selector);
        Waits.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error downloading: "));
        assertEquals(View.INVISIBLE, loading.getVisibility());
        // A failed download must not open another screen.
        assertEquals(null, shadowOf(selector).getNextStartedActivity());
    }
}
