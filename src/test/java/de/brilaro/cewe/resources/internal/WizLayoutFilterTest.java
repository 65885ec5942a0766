/*
 * Builds a WIZ data source in a temporary folder, writes three layout rows as JSON under
 * db/layouts, and calls ImplArticleProvider's makeWizStatement through reflection with two filter
 * lists. The keys each statement returns show that a layout must match every filter in a list: a
 * range, an equality and a choice among values.
 */
package de.brilaro.cewe.resources.internal;

import static org.junit.Assert.assertEquals;

import com.brilaro.wiz.Options;
import com.brilaro.wiz.connector.datasource.DSWizDB;
import com.brilaro.wiz.connector.datasource.WIZDataSource;
import com.brilaro.wiz.relational.WizDBTransaction;

import de.brilaro.cewe.resources.LayoutProvider.Filter;
import de.brilaro.cewe.resources.LayoutProvider.FilterBetween;
import de.brilaro.cewe.resources.LayoutProvider.FilterOR;
import de.brilaro.cewe.resources.layout.FilterEnum;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import std.Result;
import std.datasource.DS;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.Path;

/**
 * Layouts chosen by their filters from the layout table of the resource pack.
 */
@RunWith(RobolectricTestRunner.class)
public class WizLayoutFilterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aLayoutMustMatchEveryFilter() throws Exception {
        // The store is new, so only the three rows written below can match.
        WIZDataSource cw = WIZDataSource.createOrOpen("cw", Options.OptionsBuilder.createDefaultV1().create(), tmp.newFolder("cw.wiz"), "master").get();
        // Keys and JSON alternate: a is a cover with 2 image areas, b a page with 2, c a page with
        // 5.
        String[] rows = {"a", "{\"pagetype\":\"cover\",\"imageareas\":\"2\"}", "b", "{\"pagetype\":\"page\",\"imageareas\":\"2\"}", "c", "{\"pagetype\":\"page\",\"imageareas\":\"5\"}"};
        for (int i = 0; i < rows.length; i += 2) {
            byte[] json = rows[i + 1].getBytes(StandardCharsets.UTF_8);
            DS.write(cw, Path.create("db", "layouts", rows[i]), out -> { out.write(json); return Result.ok(json); }).get();
        }
        // The method is looked up by name and parameter types, and setAccessible lets the test
        // call it whatever its access modifier.
        Method make = ImplArticleProvider.class.getDeclaredMethod("makeWizStatement", WizDBTransaction.class, List.class);
        make.setAccessible(true);
        // With 1..3 image areas AND a page: a fails on its page type and c on its 5 areas, so only
        // b is left. If the filters were ORed, all three would match.
        List<Filter> fewImagesOnAPage = Arrays.asList(new FilterBetween(FilterEnum.ImageAreas, 1, 3), new Filter(FilterEnum.PageType, "page"));
        // A page AND 5 or 7 image areas: a is a cover and b has 2, so only c matches.
        List<Filter> fiveOrSevenImagesOnAPage = Arrays.asList(new Filter(FilterEnum.PageType, "page"), new FilterOR(FilterEnum.ImageAreas, "5", "7"));
        cw.execute(DataSource.IsolationLevel.Default, tx -> {
            try {
                // The statement is built and run in the transaction's own WizDB view.
                WizDBTransaction db = tx.getAbstraction(DSWizDB.class).get().getTransaction();
                ImplArticleProvider articles = new ImplArticleProvider(null, null);
                assertEquals(Arrays.asList("b"), db.query((WizDBTransaction.Statement) make.invoke(articles, db, fewImagesOnAPage), WizDBTransaction.Row::getPrimaryKey));
                assertEquals(Arrays.asList("c"), db.query((WizDBTransaction.Statement) make.invoke(articles, db, fiveOrSevenImagesOnAPage), WizDBTransaction.Row::getPrimaryKey));
            } catch (Exception e) {
                // Checked reflection exceptions are wrapped because the lambda cannot throw them;
                // a failed assertion is an Error and passes through as is.
                throw new RuntimeException(e);
            }
            return Result.none();
        }).assertOk();
        cw.destroy();
    }
}
