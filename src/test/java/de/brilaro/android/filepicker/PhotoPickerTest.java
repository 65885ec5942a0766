/*
 * Drives the file picker end to end. A media-store provider is seeded with two empty jpg files in
 * a temporary DCIM/Camera folder, an activity hosts the picker, and the camera-roll source is
 * registered with a fresh source manager. The picker loads the first folder of that source, and
 * the test advances the main looper until both photos have laid-out views. It then taps the first
 * photo and checks that the selection listener receives its id and that the selection counts one.
 * A last tap on empty space must leave all of that unchanged.
 */
package de.brilaro.android.filepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.ContentValues;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import de.brilaro.android.core.app2.WDYActivity;
import de.brilaro.android.core.ui.mvw.widgets.MVW_BasicScrollList;
import de.brilaro.android.core.app2.service.ServicePermissions;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.fileselection.IFileSelection;
import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.android.sourcemanager.BaseSources.SourceCameraRoll;
import de.brilaro.cewe.applib.core.utils.AuthContextProvider;
import de.brilaro.ds.mediastore.DataSourceMediaStoreTest.DeviceMediaStore;
import std.datasource.DS;
import std.datasource.DTO;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;

/**
 * The photo picker opens on a folder of the device's photos (the media store), shows them, and a
 * tap on a photo selects it: the selection is handed back to the picker's caller.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest {

    /**
     * The theme is set before super.onCreate so that the views created there are styled by it.
     */
    public static class Screen extends WDYActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }
    }

    /**
     * The rule creates a fresh folder for each test and deletes it afterwards, so the photo files
     * never outlive the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The source manager is made once per app run; each test here starts and leaves without one. */
    @Before
    @After
    public void forgetSourceManager() throws ReflectiveOperationException {
        // Nulling the static field by reflection makes the next SourceManager.init build a new
        // manager. Running this after the test as well keeps the sources added here out of later
        // tests.
        java.lang.reflect.Field field = SourceManager.class.getDeclaredField("sSourceManager");
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Polls up to 200 rounds. Each round advances the main looper by 50 ms and then sleeps 20 ms
     * so that background threads get to run. That is at most about 4 s of real time before the
     * final check fails with the given message.
     */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /**
     * Creates an empty file and inserts a row that names it, with media type 1, the media store's
     * image type. Both files in DCIM/Camera share a bucket id, because it comes from the hash of
     * the lower-cased parent path. Their taken times differ by name length: beach.jpg (9
     * characters) and garden.jpg (10 characters) are 1 ms apart.
     */
    private static void add(DeviceMediaStore store, File file) throws IOException {
        new FileOutputStream(file).close();
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("bucket_id", String.valueOf(file.getParent().toLowerCase().hashCode()));
        values.put("bucket_display_name", file.getParentFile().getName());
        values.put("media_type", 1);
        values.put("datetaken", 1_700_000_000_000L + file.getName().length());
        values.put("width", 400);
        values.put("height", 300);
        store.insert(android.provider.MediaStore.Files.getContentUri("external"), values);
    }

    /**
     * Aims at the child's centre in window coordinates, so the root passed in must be the window's
     * decor view for the point to hit the child.
     */
    private static void tap(View root, View child) {
        int[] at = new int[2];
        child.getLocationInWindow(at);
        tap(root, at[0] + child.getWidth() / 2f, at[1] + child.getHeight() / 2f);
    }

    /**
     * Down and up at one point 50 ms apart, followed by draining the main looper so that queued
     * reactions to the tap run.
     */
    private static void tap(View root, float x, float y) {
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pickerShowsTheDevicesPhotosAndHandsBackTheSelection() throws Exception {
        // Registers the provider under the "media" authority, so queries on MediaStore URIs reach
        // this store.
        DeviceMediaStore store = Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
        File camera = tmp.newFolder("DCIM", "Camera");
        add(store, new File(camera, "beach.jpg"));
        add(store, new File(camera, "garden.jpg"));

        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // Grants both the older storage permission and the newer per-media ones, so a check of any
        // of them passes.
        Shadows.shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // made by the app at its start
        UIProperties.create(new UIProperties.Builder(screen, ColorStateList.valueOf(Color.BLACK)));
        // Because of the reset in forgetSourceManager, this init makes a new manager.
        ISourceManager manager = SourceManager.init();
        SourceCameraRoll cameraRoll = new SourceCameraRoll(screen);
        manager.addSource(cameraRoll);
        // Both rows share one bucket, so the first entry under the camera roll's root is the
        // folder holding the two photos.
        DTO folder = DS.list(cameraRoll.getDataSource(), cameraRoll.getRootDirectory()).get().get(0);

        // set up as the app's photo picker view sets it up
        IFilePicker picker = new FilePickerBuilder(new AuthContextProvider(screen), new ServicePermissions<>(screen.getActivityEvents()))
                .setSelectionStartMode(IFilePicker.SelectionStartMode.SINGLE_CLICK)
                .setViewTypeRoot(new FilePickerSettings.VTR_CenteredGrid.Builder().create())
                .setViewTypeFiles(new FilePickerSettings.VTF_ExperienceVert.Builder().setSorting(FilePickerSettings.Sorting.LastModifiedDescending)
                        .setScrollStartMode(FilePickerSettings.VTF_Scroll.ScrollStartMode.Beginning).create()).build();
        // Mirrors the selection: ids are added when files are selected and removed when they are
        // deselected.
        List<Id> handedBack = new ArrayList<>();
        IFileSelection.SelectionChangeListener caller = new IFileSelection.SelectionChangeListener() {
            @Override
            public void onFilesSelected(IFileSelection selection, List<Id> selected) {
                handedBack.addAll(selected);
            }

            @Override
            public void onFilesDeselected(IFileSelection selection, List<Id> deselected) {
                handedBack.removeAll(deselected);
            }
        };
        // The selection is given the listener wrapped in a WeakReference; the local variable
        // caller is the strong reference to it.
        picker.getSelection().addSelectionListener(new WeakReference<>(caller));
        // A width and height of -1 are MATCH_PARENT, so the picker fills the activity.
        screen.setContentView(picker.getView(), new ViewGroup.LayoutParams(-1, -1));
        picker.load(new IFilePicker.LocationSettings(cameraRoll, folder.get(DTId.class).get(), null, null));

        // Loading is not finished when load returns, so the list is polled below.
        MVW_BasicScrollList<DTOAdapter> list = picker.getScrollListForDnD();
        // The first child needs a width above zero, because a tap at the centre of an unlaid view
        // would miss it.
        waitFor("the folder's photos are shown", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2
                && list.getModview().getFirstChild() != null && list.getModview().getFirstChild().getWidth() > 0);
        // Compared as sets, so the check does not depend on the order in which the picker sorts
        // the two photos.
        assertEquals(java.util.Set.of("beach.jpg", "garden.jpg"), java.util.Set.of(list.getAdapter().getItem(0).get(DTDisplayName.class, null),
                list.getAdapter().getItem(1).get(DTDisplayName.class, null)));

        View first = list.getModview().getFirstChild();
        // The first child's view id is passed as the adapter position to find the photo behind it.
        Id photo = list.getAdapter().getItem(first.getId()).get(DTId.class).get();
        // The tap goes through the decor view, so it travels the whole view hierarchy the way a
        // real touch does.
        tap(screen.getWindow().getDecorView(), first);
        // The selection may arrive later than the tap, so the test waits for it.
        waitFor("the tapped photo is handed back", () -> handedBack.size() == 1);
        assertEquals(photo, handedBack.get(0));
        assertEquals(1, picker.getSelection().getCountSelectedFiles());

        // a tap on the empty space below the photos leaves the selection as it is
        View listView = list.getThis();
        int[] at = new int[2];
        listView.getLocationInWindow(at);
        // Aims 10 pixels above the list's bottom edge, centred horizontally, where no photo view
        // lies.
        tap(screen.getWindow().getDecorView(), at[0] + listView.getWidth() / 2f, at[1] + listView.getHeight() - 10);
        // Advancing the looper by 500 ms lets any delayed reaction to that tap run before the
        // checks.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(List.of(photo), handedBack);
        assertEquals(1, picker.getSelection().getCountSelectedFiles());
        picker.destroy();
    }
}
