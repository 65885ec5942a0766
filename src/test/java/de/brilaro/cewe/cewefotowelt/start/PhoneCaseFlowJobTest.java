package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.cases.CWProjectCase;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.Group;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import std.datasource.abstractions.dao.Id;

/**
 * The phone cases tile: the case kinds for the phone case service's first model, the device
 * selection (another model chosen there, which the list then shows), a case kind and its variant for
 * that model, the case's photo selection with a photo of the camera roll, the case's overview and
 * its editor, whose case holds the photo, from the app's start (see {@link ProductFlows}).
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class PhoneCaseFlowJobTest {
    @Test
    public void phoneCasesLeadThroughTheDeviceSelectionAndAPhotoToTheEditor() throws Exception {
        AppHost.addPhotos(2);
        List<Id> photos = new ArrayList<>();
        assertEquals("UIS_MobileCaseOverview", ProductFlows.flow(host -> {
            assertEquals("ActivityEditor", host.activity().getClass().getSimpleName());
            CWProjectCase project = (CWProjectCase) AbsApplicationCewe.getInstance(host.activity()).getWorkingProject(null);
            for (Group group : project.getModel().get().getGroups()) {
                for (Area area : group.getSortedAreas()) {
                    if (area.hasAbstraction(AreaImage.class) && !area.isEmpty()) {
                        photos.add(area.getAbstraction(AreaImage.class).getImage());
                    }
                }
            }
        }, "@id/case_editor_text_rotation", "Phone cases", "Models for Pixel 7", "Galaxy S21", "Apply", "Premium case",
                "Case for Galaxy S21", "UIS_MobileCasePhotoselection", "Camera roll", "@id/imageView", "@id/next_button",
                "UIS_MobileCaseOverview", "Edit"));
        assertEquals("photos on the case: " + photos, 1, photos.size());
        assertEquals("mediastore", photos.get(0).getDataSourceId());
    }
}
