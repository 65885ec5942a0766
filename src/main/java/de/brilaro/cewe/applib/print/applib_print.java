/*
 * Registers print support with shared app services. It sets the photo and creative print product
 * names, adds the print article sort order to article summaries, and registers a migrator for
 * print projects.
 */
package de.brilaro.cewe.applib.print;

import android.content.Context;

import de.brilaro.cewe.applib.core.ProductData;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.UtilArticleSummaries;
import de.brilaro.cewe.applib.core.utils.googlePhotosMigration.MigratorRegistry;
import de.brilaro.cewe.applib.print.util.GooglePhotosPrintsMigration;
import de.brilaro.cewe.applib.print.util.printutils.UtilCreativePrintArticles;
import de.brilaro.cewe.applib.print.util.printutils.UtilXtciPrintArticles;
import de.brilaro.cewe.prints.CWProjectAbstractPrints;
import de.brilaro.core.concurrent.Forked;

public class applib_print
{
    public static void setup(Context ctx)
    {
        // The photo print name is resolved on a forked thread, so it may not be set yet when setup
        // returns. The creative print name is set synchronously.
        Forked.forkRun(() -> ProductData.setPhotoprintProductName(UtilXtciPrintArticles.getPhotoprintProductName(ctx)));
        ProductData.setCreativePrintProductName(UtilCreativePrintArticles.getPhotoprintProductName(ctx));

        UtilArticleSummaries.addArticleSummariesSortOrder(ctx.getResources().getIntArray(R.array.xtci_print_articles_sort_order));

        MigratorRegistry.migratorRegistry().addMigrator(CWProjectAbstractPrints.class, new GooglePhotosPrintsMigration());
    }
}
