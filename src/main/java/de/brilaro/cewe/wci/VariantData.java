/*
 * Layout areas of one product variant: lists of rotated areas grouped by purpose, a template area,
 * and page areas with preview areas, all resting on a float Rect. WCI.getProductVariantData builds
 * it from JSON. The copy constructor copies deeply through copyAreaArray and the Area, RotatedArea
 * and PageArea copy constructors, so a copy can change without touching the source.
 */
package de.brilaro.cewe.wci;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.util.Arrays;

@Root(name = "variantData")
 public class VariantData {
       /**
        * The rotated-area lists start as empty arrays, while pageAreas and templateArea start as
        * null.
        */
       @ElementList(entry = "motiveArea")
       public RotatedArea[] motiveAreas = new RotatedArea[0];
       @ElementList(entry = "barcodeArea")
       public RotatedArea[] barcodeAreas = new RotatedArea[0];
       @ElementList(entry = "wallpaperArea")
       public RotatedArea[] wallpaperAreas = new RotatedArea[0];
       @ElementList(entry = "disclaimerArea")
       public RotatedArea[] disclaimerAreas = new RotatedArea[0];
       @ElementList(entry = "advertisementArea")
       public RotatedArea[] advertisementAreas = new RotatedArea[0];
       @ElementList(entry = "brandingAreas")
       public RotatedArea[] brandingAreas = new RotatedArea[0];
       @Element
       public Area templateArea;
       @ElementList(entry = "pageArea")
       public PageArea[] pageAreas;

        public VariantData() {

       }
    public VariantData(VariantData copy) {
        // new Area(null) gives an empty Rect, so a source without templateArea still yields a copy
        // that has one.
        templateArea = new Area(copy.templateArea);
        // The arrays and their elements are new, so changing an element of one object leaves the
        // other unchanged.
        pageAreas = copyAreaArray(copy.pageAreas, PageArea::new);
        motiveAreas = copyAreaArray(copy.motiveAreas, RotatedArea::new);
        barcodeAreas = copyAreaArray(copy.barcodeAreas, RotatedArea::new);
        wallpaperAreas = copyAreaArray(copy.wallpaperAreas, RotatedArea::new);
        disclaimerAreas = copyAreaArray(copy.disclaimerAreas, RotatedArea::new);
        advertisementAreas = copyAreaArray(copy.advertisementAreas, RotatedArea::new);
        brandingAreas = copyAreaArray(copy.brandingAreas, RotatedArea::new);
    }

    /**
     * Returns null for null; otherwise a same-length array holding a copy of each element, made by
     * the factory.
     */
    private <T extends Area> T[] copyAreaArray(T[] areaArray, AreaFactory<T> factory) {
        if (areaArray == null) {
            return null;
        }
        // Arrays.copyOf makes a new array of the runtime type T[], which generic code cannot
        // create with new. Its slots still point at the source elements until the loop replaces
        // each one.
        T[] ret = Arrays.copyOf(areaArray, areaArray.length);
        for (int i = 0; i < ret.length; i++) {
            // Elements must be non-null: the RotatedArea and PageArea copies read copy.rotation
            // and throw NullPointerException on null, since only Area's copy checks for it.
            ret[i] = factory.createCopy(ret[i]);
        }
        return ret;
    }

    /**
     * Lets one method copy arrays of any Area subtype. RotatedArea::new and PageArea::new fit this
     * shape.
     */
    interface AreaFactory<T extends Area> {
        T createCopy(T instance);
    }

    @Root(name = "pageArea")
    public static class PageArea extends RotatedArea {
        @Element
        public Area previewArea = new Area();

        public PageArea() {}

        /**
         * previewArea is copied deeply through Area, like the elements of the area arrays.
         */
        public PageArea(PageArea copy) {
            super(copy);
            // A null copy.previewArea still gives an Area holding an empty Rect, through Area's
            // fallback.
            previewArea = new Area(copy.previewArea);
        }
    }

    @Root(name = "rotatedArea")
    public static class RotatedArea extends Area {
        /**
         * Defaults to NO_ROTATION, so an area with no rotation set has angle 0.
         */
        @Attribute
        public Rotation rotation = Rotation.NO_ROTATION;

        public RotatedArea() {}

        public RotatedArea(RotatedArea copy) {
            super(copy);
            rotation = copy.rotation;
        }
    }

    @Root(name = "area")
    public static class Area {
        @Element
        public Rect rectangle;

        public Area() {
            rectangle = new Rect();
        }

        public Area(Area copy) {
            // falls back to an empty rectangle when there is nothing to copy
            rectangle = copy != null && copy.rectangle != null ? new Rect(copy.rectangle) : new Rect();
        }
    }

    @Root(name = "rotation")
    public enum Rotation {
        NO_ROTATION,
        CLOCKWISE_90,
        CLOCKWISE_180,
        CLOCKWISE_270;

        /**
         * Depends on declaration order: ordinals 0 to 3 times 90 give 0, 90, 180 and 270, so
         * reordering or inserting constants changes the angles.
         */
        public int angle() {
            return ordinal() * 90;
        }
    }

    @Root(name = "rect")
    public static class Rect  {
        @Attribute
        public float left;
        @Attribute
        public float top;
        @Attribute
        public float width;
        @Attribute
        public float height;

        public Rect() {}


        public Rect(Rect copy) {
            left = copy.left;
            top = copy.top;
            width = copy.width;
            height = copy.height;
        }
    }
}
