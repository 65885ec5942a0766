/*
 * Estimates how much data the orders in a shopping cart will upload. Each order's project is
 * loaded from the workspace. Its non-video resources are sized in bytes through a merged data
 * source pool. Videos tied to QR-code-for-video areas are estimated from target bitrate times
 * duration instead. Both parts are summed into one FileSizeUploadInfo, which holds an approximate
 * megabyte total and a count of the files that could be sized.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend;

import com.brilaro.wdg.Scalar;
import com.brilaro.wdg.bitmap.VideoCreatorQueue;

import de.brilaro.cewe.ppm.AreaSubType;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.Markers;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.ProjectResourceAccess;
import de.brilaro.cewe.wdyppm.v1.PropertiesVideo;
import de.brilaro.cewe.wdyppm.v1.VideoResourceHolder;
import de.brilaro.shoppingcart.Cart;
import de.brilaro.shoppingcart.Order;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.LoggerFactory;

import std.Panic;
import std.Result;
import std.datasource.DS;
import std.datasource.DTO;
import std.datasource.DataSourcePool;
import std.datasource.VFS;
import std.datasource.abstractions.dao.DTBlobSize;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;

public class UtilUpload {
    /**
     * Accumulator shared across all orders of the cart; totalSize holds whole megabytes, and
     * numberOfFiles counts only resources and videos whose size could be determined.
     */
    public static class FileSizeUploadInfo {
        public long totalSize = 0;
        public int numberOfFiles = 0;
    }

    public static FileSizeUploadInfo getMegaBytesToUpload(CWWorkspace mProjectWorkspace, Cart cart) throws Exception {

        FileSizeUploadInfo fsui = new FileSizeUploadInfo();
        // Resource Sizes in byte berechnen
        for(Order order :cart.getOrders()){
            // An order whose project fails to load is skipped without logging and adds nothing to
            // the result.
            Result r = mProjectWorkspace.load(order.getContentId());
            if (r.isOk()) {
                CWProject project = (CWProject) r.get();
                DataSourcePool pool = DataSourcePool.merge(project.getDSPool());
                pool.setCache(VFS.getCache());
                List<ProjectResourceAccess.ResourceHolder> set = ((ProjectResourceAccess) project.getModel().get()).getResources();
                Set<Id> resourcesSet = new HashSet<>();
                for (ProjectResourceAccess.ResourceHolder holder : set) {
                    // Video holders are skipped here because videos are estimated from bitrate
                    // below; null ids and ids from the "cw" data source are also left out. The set
                    // keeps a resource used several times from being counted twice.
                    if (holder instanceof VideoResourceHolder || holder.getId() == null || holder.getId().getDataSourceId().equals("cw")) {
                        continue;
                    }
                    resourcesSet.add(holder.getId());

                }


                if (project.getModel().get() instanceof ProjectDocument) {
                    ProjectDocument document = (ProjectDocument) project.getModel().get();

                    Set<String> videoAreas = new HashSet<>();
                    for (Group g : document.getGroups()) {
                        for (Area a : g.getSortedAreas()) {
                            // Collects the area-set meta values of QR code video areas, so that
                            // only videos whose PropertiesVideo points at one of these areas are
                            // counted.
                            if (a.getMarkers().get(Markers.Namespace.AREA_SUBTYPE, AreaSubType.class).has(AreaSubType.QR_CODE_FOR_VIDEO_STORAGE)) {
                                for (String s : a.getMarkers().get(Markers.Namespace.AREA_SET_META)) {
                                    videoAreas.add(s);
                                }

                            }
                        }

                    }
                    // Because += on a long narrows the float product, each video's fractional
                    // megabits are truncated as they are added.
                    long videoMegaBits = 0;
                    for (PropertiesVideo md : document.getProperties(PropertiesVideo.class)) {
                        if (!videoAreas.contains(md.getAreaSetMeta())) {
                            continue;
                        }

                        Id id = null;
                        try {
                            // A URI that cannot be resolved, or a lookup that fails, leaves id
                            // null, so that video adds neither size nor count.
                            if (pool.canResolve(md.getVideoURI())) {
                                id = DS.get(pool, md.getVideoURI()).assertOk().get().get(DTId.class).assertOk().get();
                            }
                        } catch (Exception | Panic e) {
                            LoggerFactory.getLogger(UtilUpload.class).error("failed to resolve uri for export " + md.getVideoURI(), e);
                        }
                        if (id != null) {
                            // Example: a target bitrate of 8,000,000 bit/s gives 8 Mbit/s; a
                            // 60-second video then adds 480 megabits, which later becomes 60
                            // megabytes. Duration is truncated to whole seconds before
                            // multiplying.
                            float megaBitsPerSecond = md.getTargetBitrate()/1E06F; //target bitrate in MBit/s
                            videoMegaBits+=VideoCreatorQueue.decodeVideoInfo(pool, id).get().getLength().getAs(Scalar.UnitTime.SECONDS).longValue() * megaBitsPerSecond;
                            fsui.numberOfFiles++;
                        }

                    }
                    // megabits to megabytes
                    fsui.totalSize+= (long) (videoMegaBits * 0.125F);
                }

                long totalResourceSizeInByte=0;
                for (Id id : resourcesSet) {
                    // -1 marks "size unknown", so unresolvable or failing resources are excluded
                    // from both the byte sum and the file count.
                    long l = -1;
                    try {
                        if (pool.canResolve(id)) {

                            l = DS.get(pool, id).assertOk().get().get(DTBlobSize.class).assertOk().get();
                        }
                    } catch (Exception | Panic e) {
                        LoggerFactory.getLogger(UtilUpload.class).error("failed to resolve uri for calculating size " + id.toString(), e);
                    }
                    if (l != -1) {
                        fsui.numberOfFiles++;
                        totalResourceSizeInByte += l;
                    }

                }
                // Converts bytes to mebibytes and truncates per order, e.g. 5,000,000 bytes gives
                // 4.77 and adds 4.
                fsui.totalSize+= (long) (totalResourceSizeInByte/ 1048576.0);
            }

        }
        return fsui;

    }

}
