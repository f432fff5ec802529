/*
 * Tests the Terms screen. On first run it shows a splash and stays put. Accepting asks for storage
 * and then camera permission before it saves "accepted" and opens VideoSelector. A refusal keeps
 * the user on Terms, a stored acceptance skips the permission requests, and the privacy button
 * opens the policy in a browser.
 */
package ru.cydeza.datamosh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TermsTest {

    @Test
    public void firstRunShowsTermsAfterSplash() throws Exception {
        Terms terms = Robolectric.buildActivity(Terms.class).setup().get();
        View loading = terms.findViewById(R.id.loading);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // The loading view starts visible and only hides after background work, so the test waits
        // for it. No screen may be started on a first run.
        Waits.idleUntil(() -> loading.getVisibility() == View.INVISIBLE);
        assertNull(shadowOf(terms).getNextStartedActivity());
    }

    @Test
    public void acceptAsksStorageThenCameraAndOpensSelector() {
        Terms terms = Robolectric.buildActivity(Terms.class).setup().get();
        ShadowActivity shadow = shadowOf(terms);
        // Robolectric only records permission requests, so each grant is fed back by calling
        // onRequestPermissionsResult with the recorded request code.
        terms.findViewById(R.id.accept).performClick();
        ShadowActivity.PermissionsRequest storage = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, storage.requestedPermissions[0]);
        terms.onRequestPermissionsResult(storage.requestCode, storage.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The camera request must come only after storage has been granted, so the last request is
        // read again here.
        ShadowActivity.PermissionsRequest camera = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, camera.requestedPermissions[0]);
        terms.onRequestPermissionsResult(camera.requestCode, camera.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        // The acceptance is persisted in AppSettings only once both permissions are granted.
        assertTrue(new AppSettings(terms).getBoolean("accepted"));
        assertEquals(VideoSelector.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedStorageLeavesUserOnTerms() {
        Terms terms = Robolectric.buildActivity(Terms.class).setup().get();
        terms.findViewById(R.id.accept).performClick();
        ShadowActivity.PermissionsRequest storage = shadowOf(terms).getLastRequestedPermission();
        // The storage request is answered with a denial to check the refusal path.
        terms.onRequestPermissionsResult(storage.requestCode, storage.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        // After the denial, the last request is still the storage one, so no camera request
        // followed.
        assertEquals(storage, shadowOf(terms).getLastRequestedPermission());
        assertFalse(new AppSettings(terms).getBoolean("accepted"));
        // the last screen started is the system's permission dialog, not VideoSelector
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(terms).getNextStartedActivity().getAction());
    }

    @Test
    public void acceptedBeforeOpensSelector() throws Exception {
        // Storing "accepted" before the activity is built makes Terms start as a returning user.
        new AppSettings(RuntimeEnvironment.getApplication()).setBoolean("accepted", true);
        Terms terms = Robolectric.buildActivity(Terms.class).setup().get();
        ShadowActivity shadow = shadowOf(terms);

        terms.findViewById(R.id.accept).performClick();
        assertEquals(VideoSelector.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // With acceptance already stored, the click opens the selector without asking for any
        // permission.
        assertNull(shadow.getLastRequestedPermission());

        // Another VideoSelector start must still arrive once background work settles, so a
        // returning user is sent on even without clicking.
        Waits.idleUntil(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(VideoSelector.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void privacyOpensPolicyInBrowser() {
        Terms terms = Robolectric.buildActivity(Terms.class).setup().get();
        // Privacy must fire an ACTION_VIEW intent carrying the policy address, checked below.
        terms.findViewById(R.id.privacy).performClick();
        Intent browser = shadowOf(terms).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://vendor.example/datamosh-privacy-policy/", browser.getDataString());
    }
}
