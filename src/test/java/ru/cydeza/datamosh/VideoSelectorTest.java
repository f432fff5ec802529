/*
 * Tests VideoSelector end to end. A picked gallery video is uploaded, downloaded into Downloads
 * and opened in the next screen. A cancelled recording sends nothing, and an upload that fails
 * shows an error. The Gallery provider answers the content Uri's query, so FilePath.getPath
 * resolves it to a real temp file.
 */
package ru.cydeza.datamosh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VideoSelectorTest {
    /**
     * Robolectric, not the test, creates the provider, so the path a query must return is passed
     * through this static field. It has to be set before the query runs.
     */
    static String galleryPath;

    /** Stands in for the system's MediaStore: every row's _data is galleryPath. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One _data column with one row, which is what FilePath.getPath reads: column 0 of the
            // first row, whatever Uri or projection is asked.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{galleryPath});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "video/mp4";
        }

        /**
         * The write operations do nothing, since the tests only query.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Clicks the button, takes the intent it started and delivers a result as if the picker or
     * camera had answered. A null video gives no data intent at all, the case VideoSelector
     * ignores.
     */
    private static void answer(VideoSelector selector, int viewId, int resultCode, Uri video) {
        selector.findViewById(viewId).performClick();
        ShadowActivity shadow = shadowOf(selector);
        Intent asked = shadow.getNextStartedActivity();
        shadow.receiveResult(asked, resultCode, video == null ? null : new Intent().setData(video));
    }

    @Test
    public void pickedVideoIsRenderedDownloadedAndShown() throws Exception {
        byte[] bytes = "a picked video".getBytes();
        File video = File.createTempFile("picked", ".mp4");
        Files.write(video.toPath(), bytes);
        galleryPath = video.getPath();
        Robolectric.buildContentProvider(Gallery.class).create("media");
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File usersOwn = new File(downloads, "video.mp4");
        downloads.mkdirs();
        // A file the user already has under the name video.mp4 lets the test prove the downloaded
        // result does not overwrite it.
        Files.write(usersOwn.toPath(), "the user's own video".getBytes());
        VideoSelector selector = Robolectric.buildActivity(VideoSelector.class).setup().get();

        answer(selector, R.id.pick, Activity.RESULT_OK, Uri.parse("content://media/external/video/media/7"));

        Waits.idleUntil(() -> shadowOf(selector).peekNextStartedActivity() != null);
        String path = shadowOf(selector).getNextStartedActivity().getStringExtra("path");
        File result = new File(path);
        assertEquals(downloads, result.getParentFile());
        assertTrue(usersOwn.exists());
        // The result holds the picked bytes, so it is a new file beside video.mp4 rather than the
        // user's file, which still exists.
        assertArrayEquals(bytes, Files.readAllBytes(result.toPath()));
        assertEquals("Saved to downloads folder as /Downloads/" + result.getName(), ShadowToast.getTextOfLatestToast());
        // The loading text ends with the final progress count, showing that progress was reported
        // up to 100.
        assertTrue(((TextView) selector.findViewById(R.id.loadingtext)).getText().toString().endsWith("(100/100)"));
        assertTrue(selector.isFinishing());
    }

    @Test
    public void cancelledRecordingSendsNothing() throws Exception {
        VideoSelector selector = Robolectric.buildActivity(VideoSelector.class).setup().get();
        answer(selector, R.id.record, Activity.RESULT_CANCELED, null);
        // There is no event to wait for when nothing is sent, so a fixed pause followed by one
        // idle lets any stray work show itself.
        Thread.sleep(500);
        shadowOf(selector.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, selector.findViewById(R.id.loading).getVisibility());
        assertNull(shadowOf(selector).getNextStartedActivity());
    }

    @Test
    public void failedUploadShowsErrorAndHidesLoading() throws Exception {
        VideoSelector selector = Robolectric.buildActivity(VideoSelector.class).setup().get();
        answer(selector, R.id.pick, Activity.RESULT_OK, Uri.fromFile(new File("/no/such/video.mp4")));
        // The wait is on the exact failure toast, not on any toast.
        Waits.idleUntil(() -> "Sorry! An error occurred (Fail on request)".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, selector.findViewById(R.id.loading).getVisibility());
        assertNull(shadowOf(selector).getNextStartedActivity());
    }
}
