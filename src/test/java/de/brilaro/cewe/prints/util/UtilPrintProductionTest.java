package de.brilaro.cewe.prints.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.brilaro.wdg.IMatrix;

import de.brilaro.cewe.prints.model.Print;
import de.brilaro.cewe.prints.model.PrintAspectRatio;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.ConstructionManualsProvider;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.Density;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.print.ConstructionManualPrint;
import de.brilaro.core.math.Vec2f;
import de.brilaro.property.Properties;
import de.brilaro.wdg.android.AndroidGraphics;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The print list, editor and order render a print through its production matrix: the photo
 * covers the article's format (turned like the photo), centred and cut (CLASSIC), or is printed
 * whole with the format's short side (ORIGINAL), and the user's move shifts it within the cut.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilPrintProductionTest {

    /** Resources whose only article, 100, is a 15 x 10 cm print. */
    private static CWResources resources() {
        ConstructionManualPrint cm = new ConstructionManualPrint(1, 100, 1000, 1500, new Density(12, 10, 14));
        ConstructionManualsProvider provider = (ConstructionManualsProvider) Proxy.newProxyInstance(
                UtilPrintProductionTest.class.getClassLoader(), new Class<?>[]{ConstructionManualsProvider.class},
                (proxy, method, args) -> cm);
        return (CWResources) Proxy.newProxyInstance(UtilPrintProductionTest.class.getClassLoader(),
                new Class<?>[]{CWResources.class}, (proxy, method, args) -> provider);
    }

    private static Print print(PrintAspectRatio ratio) {
        Print print = Properties.create(Print.class);
        print.articleId().set("100");
        print.aspectRatio().set(ratio);
        return print;
    }

    private static float[] map(IMatrix matrix, float... points) {
        matrix.mapPoints(points);
        return points;
    }

    @Test
    public void photoIsCutToTheFormatOrPrintedWhole() {
        AndroidGraphics g = AndroidGraphics.getInstance();
        Vec2f photo = new Vec2f(4000, 2000);
        Vec2f dest = new Vec2f(300, 200);

        // CLASSIC: 2:1 photo on a 3:2 print, 250 tenths of a mm cut off left and right
        Print classic = print(PrintAspectRatio.CLASSIC);
        IMatrix m = UtilPrintProduction.getPrintProductionMatrix(g, resources(), classic, photo, dest);
        assertArrayEquals(new float[]{-50, 0, 150, 100, 350, 200}, map(m, 0, 0, 2000, 1000, 4000, 2000), 0.01f);

        // moved by 100 in full print space: the photo's centre shifts by 20 pixels
        IMatrix move = g.createMatrix();
        move.setTranslate(100, 0);
        UtilPrint.setPrintMatrix(classic, move);
        m = UtilPrintProduction.getPrintProductionMatrix(g, resources(), classic, photo, dest);
        assertArrayEquals(new float[]{170, 100}, map(m, 2000, 1000), 0.01f);

        // ORIGINAL: 10 cm high, 20 cm long, the whole photo fitted into the destination
        Print original = print(PrintAspectRatio.ORIGINAL);
        Vec2f size = UtilPrint.getPrintSize(original, new Vec2f(1000, 1500), photo);
        assertEquals(2000, size.getX(), 0.01f);
        assertEquals(1000, size.getY(), 0.01f);
        m = UtilPrintProduction.getPrintProductionMatrix(g, resources(), original, photo, dest);
        assertArrayEquals(new float[]{0, 25, 300, 175}, map(m, 0, 0, 4000, 2000), 0.01f);

        // a portrait photo turns the format
        Vec2f portrait = UtilPrint.getPrintSize(classic, new Vec2f(1500, 1000), new Vec2f(2000, 3000));
        assertEquals(1000, portrait.getX(), 0.01f);
        assertEquals(1500, portrait.getY(), 0.01f);
    }
}
