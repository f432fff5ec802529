/*
 * Drives the Result screen over a temporary .mp4 file passed as the "path" extra. It covers
 * playback, the error view with retry, back, sharing, re-upload and the interstitial ad. Each test
 * calls start() and so gets its own file.
 */
package ru.cydeza.datamosh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class ResultTest {
    /**
     * Fixed content lets the upload test check that what comes back is the same video.
     */
    private final byte[] bytes = "a rendered video".getBytes();

    /**
     * Writes the bytes to a fresh temp file and launches Result with its path as the "path" extra,
     * running the activity through setup.
     */
    private Result start() throws Exception {
        File video = File.createTempFile("result", ".mp4");
        Files.write(video.toPath(), bytes);
        Intent intent = new Intent().putExtra("path", video.getPath());
        return Robolectric.buildActivity(Result.class, intent).setup().get();
    }

    @Test
    public void playsShowsErrorRetriesAndGoesBack() throws Exception {
        Result result = start();
        VideoView video = result.findViewById(R.id.videoView);
        ShadowVideoView player = shadowOf(video);
        View error = result.findViewById(R.id.error);
        // The player must have been given exactly the path from the extra, which Result exposes as
        // its path field.
        assertEquals(result.path, player.getVideoPath());
        assertTrue(video.isPlaying());

        // Calling the registered error listener directly simulates a playback failure without a
        // real media player.
        player.getOnErrorListener().onError(null, 1, 0);
        assertEquals(View.VISIBLE, error.getVisibility());

        // Playback is stopped first, so isPlaying after the retry click proves that retry started
        // the video again.
        video.stopPlayback();
        result.findViewById(R.id.retry).performClick();
        assertEquals(View.INVISIBLE, error.getVisibility());
        assertEquals(result.path, player.getVideoPath());
        assertTrue(video.isPlaying());
        player.getOnErrorListener().onError(null, 1, 0);
        // The "Error!" toast is checked after the second failure, together with the error view
        // showing again.
        assertEquals("Error!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, error.getVisibility());

        result.findViewById(R.id.back).performClick();
        assertTrue(result.isFinishing());
    }

    @Test
    public void sharesTheVideo() throws Exception {
        Result result = start();
        result.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/mp4", share.getType());
        assertEquals(Uri.fromFile(new File(result.path)), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void uploadSendsTheVideoAgain() throws Exception {
        Result result = start();
        result.findViewById(R.id.upload).performClick();
        // Upload finishes in the background, so the test waits until a new screen has been
        // started.
        Waits.idleUntil(() -> shadowOf(result).peekNextStartedActivity() != null);
        String again = shadowOf(result).getNextStartedActivity().getStringExtra("path");
        // The next screen gets a different path holding identical bytes, because the server under
        // stubs saves an upload and serves it back unchanged.
        assertNotEquals(result.path, again);
        assertArrayEquals(bytes, Files.readAllBytes(Path.of(again)));
        assertTrue(result.isFinishing());
    }

    @Test
    public void showsInterstitialWithVendorsAdId() throws Exception {
        // trim() drops surrounding whitespace from the file, such as a trailing newline, which
        // would otherwise break the exact log match.
        String adId = Files.readString(Path.of("stubs/adid.txt")).trim();
        start();
        // The InterstitialAd class under stubs reports show() only through this log line, so a
        // match proves an ad was shown with the id read from stubs/adid.txt as its ad unit.
        Waits.idleUntil(() -> ShadowLog.getLogsForTag("InterstitialAd").stream()
                .anyMatch(log -> log.msg.equals("Showing interstitial " + adId)));
    }
}
