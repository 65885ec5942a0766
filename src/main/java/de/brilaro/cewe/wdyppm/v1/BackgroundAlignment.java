/*
 * Builds the transform that places a decoded background image into its area. getInnerMatrix reads
 * the image's rotated size and asks UtilWDYPPM for a crop-center scale matrix sized to the parent
 * group's SinglePageBleed plane. LEFT, CENTER and RIGHT then overwrite element 2 of that matrix
 * with a leftward shift. CENTER2 and CROP_CENTER_SINGLE_PAGE instead require the area to match the
 * plane exactly and return the scale matrix unchanged. fromString maps constant names back to
 * constants.
 */
package de.brilaro.cewe.wdyppm.v1;

import com.brilaro.wdg.DecErr;
import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.ImageInfo;
import com.brilaro.wdg.UtilBitmap;
import com.brilaro.wdg.bitmap.BitmapLookAndFeel;
import com.brilaro.wdg.skia.SkiaGraphics;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import std.Result;
import std.datasource.DataSourcePool;

public enum BackgroundAlignment {
    LEFT(1),
    CENTER(2),
    RIGHT(3),
    CENTER2(4),
    /**
     * Spezialfall für Einzelseitenprodukte. Stretched das Bild auf die
     * Einzelseite, so dass die Breite der Einzelseite gefüllt wird. Wenn dadurch
     * das Bild über die Einzelseite hinausgeht, wird Center-Crop angewendet
     */
    CROP_CENTER_SINGLE_PAGE(5);


    /**
     * Numeric id given to each constant, 1 to 5 in declaration order.
     */
    private final int id;

    BackgroundAlignment(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Keyed by toString(), which for this enum is the constant name, so lookups are exact and
     * case-sensitive: "LEFT" matches, "left" does not.
     */
    private static final Map<String, BackgroundAlignment> stringToEnum = new HashMap<>();


    // Initialize map from constant name to enum constant
    static {
        // Runs once during class initialization, after every constant exists.
        for (BackgroundAlignment op : values()) stringToEnum.put(op.toString(), op);
    }

    // Returns the constant for the string, or null if string is invalid
    public static BackgroundAlignment fromString(String symbol) {
        // HashMap.get yields null for an unknown or null symbol.
        return stringToEnum.get(symbol);
    }

    /**
     * When the background has no alignment or no image, this returns the identity matrix. The
     * branch taken depends on this constant, not on bg.getAlignment(), which is only checked for
     * null.
     */
    public float[] getInnerMatrix(DataSourcePool dsPool, AreaProductionBackground bg) throws
            IOException {
        if (bg.getAlignment() == null || bg.getBackground() == null) {
            return UtilWDYPPM.identityMatrix();
        }
        // Only the image info is decoded. A decode error is rethrown as an IOException that wraps
        // the error's exception.
        Result<ImageInfo, DecErr> result = UtilBitmap.decodeInfo(SkiaGraphics.getInstance(),
                dsPool, bg.getBackground(), new BitmapLookAndFeel.LoadFlag[0]);
        if (result.hasErr()) {
            throw new IOException(result.getErr().asException());
        }

        //wir transformieren so, dass es in den Bereich rein passt

        Dimension rawSize = result.get().getRotatedSize();
        // The destination size always comes from the parent group's SinglePageBleed plane,
        // whichever alignment is chosen.
        float destWidth = bg.getArea().getParentGroup().getPlane(PlaneType.SinglePageBleed).getWidth();
        float destHeight = bg.getArea().getParentGroup().getPlane(PlaneType.SinglePageBleed).getHeight();
        switch (this) {
            case LEFT: {
                float cutWidth = bg.getArea().getParentGroup().getPlane(PlaneType.LeftPageCut).getWidth();
                float cutHeight = bg.getArea().getParentGroup().getPlane(PlaneType.LeftPageCut).getHeight();

                // When a rotation is set, its degree goes to the rotation-aware overload;
                // otherwise the plain overload is used.
                float width = bg.getArea().getWidth();
                //das erstmal skalieren

                float[] mat = bg.getRotation() != null ?
                        UtilWDYPPM.scaleMatrix_cropCenter(rawSize.getWidth(), rawSize.getHeight(),
                                destWidth, destHeight, bg.getRotation().getDegree(), true)
                        : UtilWDYPPM.scaleMatrix_cropCenter(rawSize.getWidth(), rawSize.getHeight(),
                        destWidth, destHeight);


                // The code's own comments treat element 2 as a horizontal shift to the left.
                // Example: destWidth 2000 and area width 600 give -(1000 - 600) = -400.
                mat[2] = -(destWidth / 2 - width);
                return mat;
            }
            case CENTER: {

                float width = bg.getArea().getWidth();
                //das erstmal skalieren

                float[] mat = bg.getRotation() != null ?
                        UtilWDYPPM.scaleMatrix_cropCenter(rawSize.getWidth(), rawSize.getHeight(),
                                destWidth, destHeight, bg.getRotation().getDegree(), true)
                        : UtilWDYPPM.scaleMatrix_cropCenter(rawSize.getWidth(), rawSize.getHeight(),
                        destWidth, destHeight);


                //und dann schneiden wir passend ab: da verschieben wir das Bild nach links
                mat[2] = -(destWidth / 2 - width / 2);
                // Same inputs as the LEFT example (2000 and 600) give -(1000 - 300) = -700, half
                // an area width further left than LEFT.
                return mat;
            }
            case RIGHT: {
                float cutWidth = bg.getArea().getParentGroup().getPlane(PlaneType.RightPageCut).getWidth();
                float cutHeight = bg.getArea().getParentGroup().getPlane(PlaneType.RightPageCut).getHeight();

                //das erstmal skalieren
                float[] mat = bg.getRotation() != null ?
                        UtilWDYPPM.scaleMatrix_cropCenter(rawSize.getWidth(), rawSize.getHeight(),
                                destWidth, destHeight, bg.getRotation().getDegree(), true)
                        : UtilWDYPPM.scaleMatrix_cropCenter(rawSize.getWidth(), rawSize.getHeight(),
                        destWidth, destHeight);
                //und dann schneiden wir passend ab: da verschieben wir das Bild um die hälfte nach links
                mat[2] = -(destWidth / 2);
                // The shift ignores the area width entirely; destWidth 2000 gives -1000.
                return mat;
            }
            case CENTER2:
            {
                // Floats are compared exactly. Any mismatch in width or height throws a
                // RuntimeException naming both values.
                if (bg.getArea().getWidth() != destWidth) {
                    throw new RuntimeException(
                            "expected that width is " + destWidth + " but area is " + bg.getArea
                                    ().getWidth());
                }
                if (bg.getArea().getHeight() != destHeight) {
                    throw new RuntimeException(
                            "expected that height is " + destHeight + " but area is " + bg.getArea
                                    ().getHeight());
                }

                // The scale matrix is returned with no extra shift.
                return (bg.getRotation() != null) ?
                        UtilWDYPPM.scaleMatrix_cropCenter(rawSize.getWidth(), rawSize.getHeight(),
                                destWidth, destHeight, bg.getRotation().getDegree(), true)
                        : UtilWDYPPM.scaleMatrix_cropCenter(rawSize.getWidth(), rawSize.getHeight(),
                        destWidth, destHeight);
            }


            case CROP_CENTER_SINGLE_PAGE: //fit the long side of the single page, then cut the short side
            {
                if (bg.getArea().getWidth() != destWidth) {
                    throw new RuntimeException(
                            "expected that width is " + destWidth + " but area is " + bg.getArea
                                    ().getWidth());
                }
                if (bg.getArea().getHeight() != destHeight) {
                    throw new RuntimeException(
                            "expected that height is " + destHeight + " but area is " + bg.getArea
                                    ().getHeight());
                }

                // Same as CENTER2, except the rotation-aware call gets false instead of true as
                // its last argument; without a rotation the two cases are identical.
                return (bg.getRotation() != null) ?
                        UtilWDYPPM.scaleMatrix_cropCenter(rawSize.getWidth(), rawSize.getHeight(),
                                destWidth, destHeight, bg.getRotation().getDegree(), false)
                        : UtilWDYPPM.scaleMatrix_cropCenter(rawSize.getWidth(), rawSize.getHeight(),
                        destWidth, destHeight);
            }

            default:
                // Not reached for the five declared constants, since each one has a case.
                throw new InternalError();
        }

    }
}
