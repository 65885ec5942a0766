/*
 * Requests three features through ServicePermissions on a WDYActivity. The permission dialog is
 * answered by hand for the first two, once granted and once denied. The third permission is
 * already held, so its request needs no answer. Each request returns a Task, and answer waits on
 * the main looper for that task's result.
 */
package de.brilaro.android.core.app2.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import de.brilaro.android.core.app2.WDYActivity;

import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Task;

/**
 * A feature whose permission the user grants runs the action; a denied one runs the denial path.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicePermissionsTest {

    public static class Screen extends WDYActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }
    }

    /**
     * Registers a completion callback on the main executor, then pumps the main looper until the
     * result arrives. It tries up to 40 rounds of 100 ms of looper time plus a real 25 ms sleep,
     * and fails if no result comes.
     */
    private static Result<ServicePermissions.Feature, AsyncErr> answer(Task<ServicePermissions.Feature> task) {
        // Holds the result so the lambda can hand it back to the polling loop.
        AtomicReference<Result<ServicePermissions.Feature, AsyncErr>> result = new AtomicReference<>();
        task.whenDone(Exec.inMain(), r -> {
            result.set(r);
            return Result.none();
        });
        for (int i = 0; i < 40 && result.get() == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("the request is answered", result.get() != null);
        return result.get();
    }

    private static void answerDialog(Screen screen, int result) {
        // Idles first so the pending permission request is issued before it is read.
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(screen).getLastRequestedPermission();
        // Feeds the answer back through the activity with the request's own code and permissions;
        // one result value is passed, as for a request of one permission.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    @Test
    public void grantedRunsTheActionDeniedTheDenialPath() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        ServicePermissions<Screen> permissions = new ServicePermissions<>(screen.getActivityEvents());

        // The request is made before the dialog is answered, so its task is still waiting when
        // answerDialog runs.
        Task<ServicePermissions.Feature> camera = permissions.request(ServicePermissions.Feature.Camera);
        answerDialog(screen, PackageManager.PERMISSION_GRANTED);
        Result<ServicePermissions.Feature, AsyncErr> granted = answer(camera);
        assertTrue(granted.isOk());
        assertEquals(ServicePermissions.Feature.Camera, granted.get());

        Task<ServicePermissions.Feature> location = permissions.request(ServicePermissions.Feature.AccessFineLocation);
        answerDialog(screen, PackageManager.PERMISSION_DENIED);
        // A denied permission completes the task with an error, not an ok result.
        assertTrue(answer(location).hasErr());

        // a permission held already needs no dialog
        Shadows.shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // No answerDialog call is made here, so the task finishes without any dialog result.
        assertTrue(answer(permissions.request(ServicePermissions.Feature.ReadContacts)).isOk());
    }
}
