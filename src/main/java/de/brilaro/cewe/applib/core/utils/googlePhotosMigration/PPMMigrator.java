/*
 * Decides whether a PPM project still refers to images from the "picasa" data source, and rewrites
 * those references through a PicasaToGooglePhotosMapper. Both methods cast the project model to a
 * ProjectDocument and walk the sorted areas of every group, looking only at areas that carry a
 * non-empty AreaImage. needsMigration only reads the model, while migrateProject queues one job
 * per matching area and runs them all once the walk is done. MigratorRegistry registers this
 * migrator for CWProjectPPM.
 */
package de.brilaro.cewe.applib.core.utils.googlePhotosMigration;

import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.googlephotosmigration.PicasaToGooglePhotosMapper;

import java.util.ArrayList;
import java.util.List;

import std.datasource.abstractions.dao.Id;

class PPMMigrator implements GooglePhotosMigration.ProjectMigrator {
    @Override
    public boolean needsMigration(CWProject project, List<Id> outPicasaIds) {
        // A project with no model has nothing to migrate, and outPicasaIds is left untouched.
        if (!project.getModel().isPresent()) {
            // Empty or new project
            return false;
        }
        boolean foundPicasa = false;
        ProjectDocument p = (ProjectDocument) project.getModel().get();
        for (Group g : p.getGroups()) {
            List<Area> areaList = g.getSortedAreas();
            for (Area a : areaList) {
                if (!a.hasAbstraction(AreaImage.class)) {     // write a converter for this method if you add a new type of area.
                    continue;
                }
                AreaImage areaImage = a.getAbstraction(AreaImage.class);
                if (!areaImage.isEmpty()) {
                    if (areaImage.getImage().getDataSourceId().equals("picasa")) {
                        foundPicasa = true;
                        // With a null list the first match is enough. Otherwise the walk goes on
                        // and adds one entry per matching area, so an image used in two areas
                        // appears twice.
                        if (outPicasaIds == null) { // We don't need to collect all the urls
                            return true;
                        }
                        outPicasaIds.add(areaImage.getImage());
                    }
                }
            }
        }
        // False means no area held a picasa image and nothing was added to the list.
        return foundPicasa;
    }

    @Override
    public void migrateProject(PicasaToGooglePhotosMapper mapper, CWProject project) throws Exception {
        ProjectDocument p = (ProjectDocument) project.getModel().get();
        // Jobs are only collected during the walk, so no area changes until every group has been
        // visited.
        List<Forked.Job> runnableList = new ArrayList<>();
        for (Group g : p.getGroups()) {
            List<Area> areaList = g.getSortedAreas();
            for (Area a : areaList) {
                if (!a.hasAbstraction(AreaImage.class)) { // write a converter for this method if you add a new type of area.
                    continue;
                }
                AreaImage areaImage = a.getAbstraction(AreaImage.class);
                if (!areaImage.isEmpty()) {
                    if (areaImage.getImage().getDataSourceId().equals("picasa")) {
                        // Get the corresponding Google Photos Id and associate it with the project
                        runnableList.add(
                                () -> {
                                try {
                                    // A null result means the Picasa image has no Google Photos
                                    // counterpart, so the area's image is cleared rather than kept
                                    // pointing at "picasa".
                                    Id newId = mapper.mapPicasaId(areaImage.getImage());
                                    if (newId == null) {
                                        areaImage.setImage(null);
                                    }
                                    else {
                                        areaImage.setImage(newId);
                                    }
                                } catch (Throwable err) {
                                    // Any failure is rethrown unchecked so that it leaves the job
                                    // and reaches the Forked.forked call below.
                                    throw new RuntimeException(err);
                                }
                                }
                        );
                    }
                }
            }
        }
        try {
            Forked.forked(runnableList, 4);
        } catch (Throwable err) {
            // Interrupts keep their identity so that cancellation propagates. Any other failure is
            // wrapped into a checked Exception.
            Interrupt.rethrow(err);
            throw new Exception(err);
        }
    }
}
