/*
 * Picks a random layout id for a shuffle, preferring one whose image-area arrangement differs from
 * the page's current areas. The chooser returned by getLayoutChooserForShuffle draws candidates
 * and asks isTemplateDifferentFromCurrentLayout whether each one differs. That method turns both
 * the current areas and the template's image areas into BlurryRectF lists and sorts them. It then
 * scales each list by its first rectangle's size and shifts the template list onto the current
 * list's first corner. Two arrangements count as alike when any rectangle of one equals a
 * rectangle of the other within the shared blurMargin tolerance.
 */
package de.brilaro.cewe.book;

import com.brilaro.wdg.RectF;

import de.brilaro.cewe.book.DesignStyleV2.PageProperties;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.LayoutProvider;
import de.brilaro.cewe.resources.designstyle.V2.model.DesignStyleV2;
import de.brilaro.cewe.resources.designstyle.V2.model.Orientation;
import de.brilaro.cewe.resources.layout.Template;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.xtci.EntityNotFoundException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShuffleHelper {
    /**
     * Tolerance per edge for every BlurryRectF built here; it is compared after normalizeRects has
     * made the first rectangle one unit wide and high, so 0.2 is a fifth of that rectangle's size.
     */
    private static final float blurMargin = 0.2f;


    public static PageProperties.LayoutChooser getLayoutChooserForShuffle(
            final CWResources resources,
            final GroupId groupId,
            final PlaneType planeType,
            final List<Area> ppmAreas,
            final DesignStyleV2 designStyle,
            final ProjectDocumentBook book) {
        // The first two lambda arguments are not read. Each call resolves the orientation anew and
        // draws up to ten random candidates, stopping at the first that differs from the current
        // layout; if none does, the last draw is returned, so the result is always one of the
        // candidates.
        return (glp, ri, newLayoutIdCandidates) -> {
            if (newLayoutIdCandidates.size() <= 0) {
                throw new IllegalArgumentException("empty list");
            }

            final LayoutProvider layoutProvider = resources.getLayoutProvider();
            final Orientation orientation = PageProperties
                    .findMatchingOrientation(designStyle, book, resources, groupId, planeType);

            // Math.random() lies in [0, 1), so the cast gives an index from 0 to size - 1; with 3
            // candidates, 0.99 * 3 = 2.97 gives index 2.
            String result = newLayoutIdCandidates.get((int) (Math.random() * newLayoutIdCandidates.size()));

            for (int i = 10; i > 0; i--) {
                result = newLayoutIdCandidates.get((int) (Math.random() * newLayoutIdCandidates.size()));

                if (isTemplateDifferentFromCurrentLayout(ppmAreas, layoutProvider, orientation, result)) {
                    break;
                }
            }

            return result;
        };
    }

    /**
     * Returns true only when the template loads and no current rectangle matches a template
     * rectangle within tolerance; a null template or an EntityNotFoundException gives false, which
     * keeps the shuffle loop drawing.
     */
    public static boolean isTemplateDifferentFromCurrentLayout(List<Area> ppmAreas, LayoutProvider layoutProvider, Orientation orientation, String result) {
        try {
            final Template template = layoutProvider.getTemplateById(
                    result,
                    orientation.getLayoutFilter(layoutProvider));

            if (template != null) {
                final List<BlurryRectF> ppmRectangles = createSortedRectsFromPPMAreas(ppmAreas);

                // The first rectangle after sorting is the anchor that the template rectangles are
                // moved onto; with no current areas, no shift is made.
                BlurryRectF firstRect = ppmRectangles.size() > 0 ? ppmRectangles.get(0) : null;
                final List<BlurryRectF> templateRectangles = createSortedRectsFromTemplateAreas(template.getLayout()
                                                                                                        .getImageAreas(), firstRect);
                final List<BlurryRectF> allRectangles = new ArrayList<>();
                allRectangles.addAll(templateRectangles);
                allRectangles.addAll(ppmRectangles);

                boolean hasOverlaps = false;
                // For a template rectangle the second contains is true by identity, so the test
                // asks whether any current rectangle lies within tolerance of it; current
                // rectangles are checked the same way against the template list.
                for (BlurryRectF rectangle : allRectangles) {
                    if (ppmRectangles.contains(rectangle) && templateRectangles.contains(rectangle)) {
                        hasOverlaps = true;
                        break;
                    }
                }
                return !hasOverlaps;

            }
        } catch (EntityNotFoundException e) {

        }
        return false;
    }

    /**
     * Scales all rectangles by the reciprocal of the first one's width and height, so the first
     * becomes 1 by 1; the -1 sentinels let only the first element set the factors. Each rectangle
     * is first offset by half its size times (1 - factor). Example: a first rectangle spanning 0
     * to 200 gives factor 0.005; the offset of 99.5 moves it to 99.5..299.5, and scaling gives
     * 0.4975..1.4975.
     */
    private static void normalizeRects(final List<BlurryRectF> rectFS) {
        float partialWidth = -1f;
        float partialHeight = -1f;
        for (BlurryRectF rectF : rectFS) {
            if (partialWidth == -1f) {
                partialWidth = 1f / rectF.width();
            }
            if (partialHeight == -1f) {
                partialHeight = 1f / rectF.height();
            }

            rectF.offset((rectF.width() * (1f - partialWidth)) / 2f, (rectF.height() * (1f - partialHeight)) / 2f);
            rectF.scaleXY(partialWidth, partialHeight);

        }
    }

    /**
     * Shifts all areas horizontally by the first area's left in input order, so that area starts
     * at x 0; tops are left as they are. Empty input gives an empty list.
     */
    private static List<BlurryRectF> createSortedRectsFromPPMAreas(final List<Area> ppmAreas) {
        final List<BlurryRectF> ppmRectangles = new ArrayList<>();
        Float firstLeftMargin = null;
        for (Area areaBG : ppmAreas) {
            if (firstLeftMargin == null) {
                firstLeftMargin = -areaBG.getLeft();
            }
            ppmRectangles.add(new BlurryRectF(areaBG.getLeft() + firstLeftMargin, areaBG.getTop(),
                                              areaBG.getLeft() + firstLeftMargin + areaBG.getWidth(),
                                              areaBG.getTop() + areaBG.getHeight(), blurMargin));
        }

        sortRects(ppmRectangles);
        normalizeRects(ppmRectangles);
        return ppmRectangles;
    }

    /**
     * Template coordinates are truncated to int before use. After sorting and normalizing, every
     * rectangle is moved so the first template rectangle's top-left corner lands on the first
     * current rectangle's; for example, a template left of 0.5 and a current left of 0.4975 give a
     * shift of -0.0025.
     */
    private static List<BlurryRectF> createSortedRectsFromTemplateAreas(final List<de.brilaro.cewe.resources.layout.Area> templateAreas, final BlurryRectF ppmFirstRectangle) {
        final List<BlurryRectF> templateRectangles = new ArrayList<>();
        for (de.brilaro.cewe.resources.layout.Area areaBG : templateAreas) {
            templateRectangles.add(new BlurryRectF(
                    areaBG.getLeft().intValue(),
                    areaBG.getTop().intValue(),
                    areaBG.getRight().intValue(),
                    areaBG.getBottom().intValue(),
                    blurMargin));
        }

        sortRects(templateRectangles);
        normalizeRects(templateRectangles);

        float firstLeftMargin = 0f;
        float firstTopMargin = 0f;
        if (ppmFirstRectangle != null && templateRectangles.size() > 0) {
            firstLeftMargin = -(templateRectangles.get(0).left - ppmFirstRectangle.left);
            firstTopMargin = -(templateRectangles.get(0).top - ppmFirstRectangle.top);
        }




        for (RectF rectF : templateRectangles) {
            rectF.left += firstLeftMargin;
            rectF.right += firstLeftMargin;
            rectF.top += firstTopMargin;
            rectF.bottom += firstTopMargin;
        }

        return templateRectangles;

    }

    /**
     * Puts a before b only when a is strictly left of and above b, treats them as equal only when
     * both left and top match exactly, and otherwise puts a after b.
     */
    private static void sortRects(final List<BlurryRectF> rects) {
        Collections.sort(rects, (o1, o2) -> {
            // This is the comparator that controls the sort
            if (o1.left < o2.left && o1.top < o2.top) {
                return -1;
            } else if (o1.left == o2.left && o1.top == o2.top) {
                return 0;
            } else {
                return 1;
            }
        });
    }

    /**
     * RectF whose equality lets each edge differ by its own margin; the margins used are those of
     * the object that equals is called on.
     */
    public static class BlurryRectF extends RectF {
        private float blurMarginLeft;
        private float blurMarginRight;
        private float blurMarginTop;
        private float blurMarginBottom;


        /**
         * The one margin value is used for all four edges.
         */
        public BlurryRectF(float left, float top, float right, float bottom, float blurMarginLeft) {
            super(left, top, right, bottom);
            this.blurMarginLeft = blurMarginLeft;
            this.blurMarginRight = blurMarginLeft;
            this.blurMarginTop = blurMarginLeft;
            this.blurMarginBottom = blurMarginLeft;
        }

        public BlurryRectF(float left, float top, float right, float bottom, float blurMarginLeft, float blurMarginTop,
                           float blurMarginRight, float blurMarginBottom) {
            super(left, top, right, bottom);
            this.blurMarginLeft = blurMarginLeft;
            this.blurMarginRight = blurMarginRight;
            this.blurMarginTop = blurMarginTop;
            this.blurMarginBottom = blurMarginBottom;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final BlurryRectF blurryRectF = (BlurryRectF) o;

            // Each edge is tested against its own range, and any edge out of range makes the
            // objects unequal; with margin 0.2, a left of 1.0 equals 1.15 but not 1.25.
            if (!( left <= blurryRectF.left + blurMarginLeft && left >= blurryRectF.left - blurMarginLeft )) {
                return false;
            }

            if (!( top <= blurryRectF.top + blurMarginTop && top >= blurryRectF.top - blurMarginTop )) {
                return false;
            }

            if (!( right <= blurryRectF.right + blurMarginRight && right >= blurryRectF.right - blurMarginRight )) {
                return false;
            }
            return bottom <= blurryRectF.bottom + blurMarginBottom && bottom >= blurryRectF.bottom - blurMarginBottom;
        }

        /**
         * The first argument multiplies the horizontal edges and the second the vertical ones,
         * scaling about the origin; returns this for chaining.
         */
        public RectF scaleXY(float left, float top){
            this.left *= left;
            this.top *= top;
            this.right *= left;
            this.bottom *= top;
            return this;
        }

    }


}
