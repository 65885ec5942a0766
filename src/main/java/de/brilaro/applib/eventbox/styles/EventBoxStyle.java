/*
 * Maps event-box product codes to a design category and an optional string-array resource of
 * offline design ids, then uses that mapping to list, build and preload designs. getList looks up
 * the category, takes the DLP server from the app configuration (or falls back to the
 * online-assets API URL), and asks the downloader for the designs. It then either filters and
 * orders them by a whitelist or sorts them by id. prefetchOfflineDesigns first passes every
 * category's offline ids to the DLCManager as design defaults, then loads each of those designs
 * through getDesign.
 */
package de.brilaro.applib.eventbox.styles;

import android.content.Context;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.eventbox.R;
import de.brilaro.cewe.event_box.downloader.EventBoxStyleDownloader;
import de.brilaro.cewe.resources.DesignDefinition;
import de.brilaro.cewe.resources.dlp.DLCManager;
import de.brilaro.core.collections.Arrays;
import de.brilaro.core.collections.Collections;
import de.brilaro.ds.onlineassets.CWClient;
import de.brilaro.ds.onlineassets.DataSourceOnlineAssets;

import java.util.List;

public class EventBoxStyle {
    /**
     * Each entry links a product code to a design category and an offline-designs array resource;
     * 0 as the resource means none, so EVT2 gets an empty offline list.
     */
    static List<ProductCategory> productCategories = Arrays.asList(
            new ProductCategory("EVT1", "category-valentines_day", R.array.eventbox_offline_designs_valentines_day),
            new ProductCategory("EVT2", "category-easter", 0)
     );


    /**
     * Returns the first entry whose product equals the argument; product is the receiver of
     * equals, so a null argument throws NullPointerException at the first comparison.
     */
    static ProductCategory getCategoryFor(String product){
        return Collections.first(productCategories, productCategory -> product.equals(productCategory.product));
    }

    static class ProductCategory{
        String product;
        String category;
        int offlineDesigns;

        public ProductCategory(String product, String category, int offlineDesigns) {
            this.product = product;
            this.category = category;
            this.offlineDesigns = offlineDesigns;
        }
    }


    public static EventBoxStyleDownloader.DesignElement[] getList(Context ctx, CWClient cli, String product, List<String> styleWhitelist) throws Exception {
        String category = getCategoryFor(product).category;

        // The configured DLP server wins when set; only a null value falls back to the
        // online-assets API URL.
        String dlc = AbsApplicationCewe.getMConfiguration(ctx).getPhotoworldConfiguration().getDlpServer();
        if(dlc == null) {
            dlc = DataSourceOnlineAssets.getApiURL().get();
        }

        // The client version is turned into a string by concatenation before being passed along
        // with the other client fields.
        EventBoxStyleDownloader.DesignElement[] designIdArray = EventBoxStyleDownloader.listDesigns(dlc, category, cli.getClientId(), cli.getVersion() + "", cli.getLanguage(), cli.getKeyaccount(), product);
        if(styleWhitelist != null){
            // Only designs whose id appears in the whitelist survive; whitelisted ids the server
            // did not return are simply absent from the result.
            List<EventBoxStyleDownloader.DesignElement> designElementsFromStyleWhitelist = Collections.filter(Arrays.toList(designIdArray),
                    designElement -> styleWhitelist.contains(designElement.designElementId));

            // Orders the survivors by their position in the whitelist, e.g. whitelist ["b","a"]
            // puts b before a whatever order the server used.
            java.util.Collections.sort(designElementsFromStyleWhitelist, (o1, o2) -> Integer.compare(styleWhitelist.indexOf(o1.designElementId), styleWhitelist.indexOf(o2.designElementId)));

            return designElementsFromStyleWhitelist.toArray(new EventBoxStyleDownloader.DesignElement[]{});
        }

        // Without a whitelist the server array is sorted in place by id with String.compareTo, so
        // "10" sorts before "9".
        java.util.Arrays.sort(designIdArray, (o1, o2) -> o1.designElementId.compareTo(o2.designElementId));

        return designIdArray;
    }

    /**
     * Builds placeholder DesignElements from the category's offline string-array resource; each
     * carries only its designElementId.
     */
    public static EventBoxStyleDownloader.DesignElement[] getDesignElementIdOfflineList(Context ctx, String product) {
        int resId = getCategoryFor(product).offlineDesigns;

        if(resId==0){
            return new EventBoxStyleDownloader.DesignElement[]{};
        }
        // One element is added per resource string, in the resource's order.
        return Arrays.cow(new EventBoxStyleDownloader.DesignElement[]{}, list -> {
            String[] offlineDesignIds = ctx.getResources().getStringArray(resId);

            for (String offlineDesignElementId : offlineDesignIds) {
                EventBoxStyleDownloader.DesignElement designElement = new EventBoxStyleDownloader.DesignElement();
                designElement.designElementId = offlineDesignElementId;
                list.add(designElement);
            }
        });
    }

    /**
     * Fetches the design for the id through the DLCManager and returns the value obtained after
     * await().
     */
    public static DesignDefinition getDesign(DLCManager dlcManager, String designElementId) {
        DesignDefinition design = dlcManager.getDesign(designElementId).await().get();

        return design;
    }


    public static void prefetchOfflineDesigns(Context ctx, DLCManager dlcManager) throws Throwable {
        AbsApplicationCewe.getCeweResources(ctx);


        // All offline ids of every category are registered as design defaults before the loop
        // below fetches any of them.
        for(final ProductCategory category : productCategories)
            dlcManager.addDefault(DLCManager.DLCType.DESIGN,
                Collections.map(Arrays.asList(EventBoxStyle.getDesignElementIdOfflineList(ctx, category.product)), input -> input.designElementId));

        // then load every offline design
        for(ProductCategory category :EventBoxStyle.productCategories){
            // A category without an offline resource yields an empty array, so the inner loop does
            // nothing for it.
            for(EventBoxStyleDownloader.DesignElement designElementIdList : EventBoxStyle.getDesignElementIdOfflineList(ctx, category.product)){
                EventBoxStyle.getDesign(dlcManager, designElementIdList.designElementId);
            }
        }
    }



}
