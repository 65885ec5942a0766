package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The device's folders in the photo selection, from the app's start (see {@link AppHost}): the
 * source's first page, titled by it, shows the device's storage as a folder tile, in which the
 * camera's folder is opened and one of its photos chosen.
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class FoldersJobTest {
    @Test
    public void theFoldersListTheDevicesFoldersAndAPhotoIsChosen() throws Exception {
        AppHost.addPhotos(2);
        AppHost host = AppHost.start();
        try {
            // the device's shared storage, storage/emulated/0
            ProductFlows.flow(host, "0", "Photo prints", "Photos", "Folders");
            host.find("Folders");
            // a tile as the list lays it out (square: the list gives folders an aspect ratio of 1), its name on it
            View name = host.find("0");
            View tile = (View) name.getParent().getParent();
            assertEquals(tile.getWidth(), tile.getHeight());
            assertTrue("tile " + tile.getHeight() + " high, its name " + name.getHeight(), tile.getHeight() > 2 * name.getHeight());

            ProductFlows.steps(host, "0", "DCIM", "Camera", "@id/imageView#1");
            ProductFlows.waitFor(host, "with 1 photo");
        } finally {
            host.stop();
        }
    }
}
