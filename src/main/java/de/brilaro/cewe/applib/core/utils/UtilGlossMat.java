package de.brilaro.cewe.applib.core.utils;

import android.content.Context;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWProjectIndex;
import de.brilaro.cewe.project.DTPhotoPaperType;
import de.brilaro.cewe.project.DTPhotoPaperType.PhotoPaperType;
import de.brilaro.shoppingcart.Order;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DTO;

/**
 * Gloss and matt paper of prints projects: whether the trading partner offers premium matt photos,
 * which paper the projects in the cart use, and changing a project's paper.
 */
public class UtilGlossMat {

    /**
     * True if the configuration enables premium matt photos besides the glossy ones.
     */
    public static boolean hasPremiumPhotosMat(Context context) {
        try {
            return AbsApplicationCewe.getMConfiguration(context).getPhotoworldConfiguration().isPremiumPhotosMatEnabled();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /**
     * The paper type of the first project in the cart that has one, or null if no project in the
     * cart has a paper type (or the cart is empty).
     */
    public static PhotoPaperType getGlossSettingOfCart(Context context) {
        try {
            CWMCart cart = AbsApplicationCewe.getMCart(context);
            for (Order order : cart.getCartmanager().getCart().getOrders()) {
                DTO meta = UtilProject.getProjectMetaData(context, order.getContentId());
                if (meta == null) {
                    continue;
                }
                Result<PhotoPaperType, DSErr> paperType = meta.get(DTPhotoPaperType.class);
                if (paperType.isOk() && paperType.get() != null) {
                    return paperType.get();
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return null;
    }

    /**
     * Loads the project of the given local id and saves the given paper type into it.
     */
    public static boolean changeGlossOfProject(Context context, String projectId, PhotoPaperType paperType) {
        try {
            Result<? extends CWProject<?>, DSErr> project = AbsApplicationCewe.getWorkspace(context).load(projectId);
            if (!project.isOk()) {
                return false;
            }
            return project.get().save(CWProject.SafeKind.User, tx -> CWProjectIndex.writeProjectPhotoPaperType(tx, paperType)).isOk();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
