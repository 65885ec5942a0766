/*
 * Builds page layout templates from the areas the user placed in the current project, and offers
 * them through the LayoutRefs.ILayouts interface. getMetas rebuilds everything on each call.
 * getUserDefinedTemplates walks every group of the project document, and createTemplatesFromGroup
 * splits the user areas of each group into a left-page and a right-page template. The results are
 * keyed by ID in the templates map, which getTemplate later reads. Areas are sorted by abstraction
 * into clipart, image and text lists, with right-page coordinates shifted to be relative to that
 * page, and empty pages or layouts equal to one already collected are dropped.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.dndbars.layout_filter;

import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.AbsBarController;
import de.brilaro.cewe.resources.internal.LayoutRefs;
import de.brilaro.cewe.resources.layout.Filter;
import de.brilaro.cewe.resources.layout.Layout;
import de.brilaro.cewe.resources.layout.LayoutMeta;
import de.brilaro.cewe.resources.layout.Template;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaHtml;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.AreaSVG;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.cewe.xtci.model.InnerElementString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class UserDefinedLayouts implements LayoutRefs.ILayouts
{
    /**
     * Source of the project; getDoc reads the model through it on every call, so templates reflect
     * the document as it is when getMetas runs.
     */
    AbsBarController barController;
    public static String USER_DEFINED_LAYOUTS_COLLECTION_ID = "<user>";


    /**
     * Filled by getMetas and read by getTemplate, both synchronized on this object. As a TreeMap
     * it orders templates by ID and keeps one template per ID, the last put winning.
     */
    Map<String, Template> templates = new TreeMap<String, Template>();
    LayoutMeta[] metas;


    public UserDefinedLayouts(AbsBarController barController)
    {
        this.barController = barController;

    }


    ProjectDocument getDoc()
    {
        // The cast requires the project model to hold a ProjectDocument, otherwise it throws
        // ClassCastException.
        ProjectDocument pd = (ProjectDocument) barController.getEditor().getProject().getModel().get();
        return pd;
    }

    @Override
    public void addRef()
    {
    }

    @Override
    public void release()
    {
    }

    @Override
    public synchronized LayoutMeta[] getMetas()
            throws InterruptedException
    {
        // Clearing first means templates from groups that no longer yield a page are not returned
        // by getTemplate afterwards.
        templates.clear();

        List<Template> builtinTemplates = getUserDefinedTemplates();
        for (Template builtin : builtinTemplates)
        {
            templates.put(builtin.getId(), builtin);
        }

        // The values come out in ascending ID order. Arrays.sort on objects is stable, so after
        // the area-count sort below, templates with equal area count keep this ID order.
        List<Template> sorted=new ArrayList<Template>(templates.values());

        metas = new LayoutMeta[sorted.size()];
        //create the meta
        for (int i = 0; i < metas.length; ++i)
        {
            metas[i] = new LayoutMeta(sorted.get(i));
        }

        // nach Anzahl der Areas sortieren
        Arrays.sort(metas, LayoutMeta.compareByAreaCount());

        return metas;
    }

    @Override
    public synchronized Template getTemplate(String id) throws Exception
    {
        // Returns null for an unknown ID, and for every ID before getMetas has filled the map.
        Template template = templates.get(id);

        return template;
    }

    @Override
    public Exception getError() throws InterruptedException {
        return null;
    }

    public List<Template> getUserDefinedTemplates()
    {
        // This local list shadows the templates field; getMetas copies its contents into the
        // field.
        List<Template> templates = new ArrayList<>();
        // Shared across all groups, so a layout equal to one from an earlier group, or from the
        // other page of the same group, is added only once.
        List<Layout> collectedLayouts = new ArrayList<>();
        for (Group group : getDoc().getGroups())
        {
            templates.addAll(createTemplatesFromGroup(group, collectedLayouts));
        }
        return templates;
    }

    private static List<Template> createTemplatesFromGroup(Group group, List<Layout> collectedLayouts)
    {
        List<Template> templateList = new ArrayList<Template>();
        // An area belongs to the left page when its horizontal center lies before the left cut's
        // width. It belongs to the right page when its center lies at or after the right cut's
        // left inset, which is also the offset subtracted from its coordinates. If the right cut
        // starts further right than the left cut's width, an area centered in between matches
        // neither test and is skipped.
        float singlePageCutWidth = group.getPlane(PlaneType.LeftPageCut).getWidth();
        float leftPageTemplateHeight = group.getPlane(PlaneType.LeftPageCut).getHeight();
        float rightPageCutX = group.getPlane(PlaneType.RightPageCut).getInset().getLeft();

        // Only areas of the USER subgroup are converted, in the order getSortedAreas gives, and
        // that order decides their sequence numbers.
        List<Area> pageAreas = group.getSubGroup(SubGroupId.USER()).getSortedAreas();

        List<de.brilaro.cewe.resources.layout.Area> leftPageImageAreas = new ArrayList<de.brilaro.cewe.resources.layout.Area>();
        List<de.brilaro.cewe.resources.layout.Area> leftPageTextAreas = new ArrayList<de.brilaro.cewe.resources.layout.Area>();
        List<de.brilaro.cewe.resources.layout.Area> leftPageClipartAreas = new ArrayList<de.brilaro.cewe.resources.layout.Area>();

        List<de.brilaro.cewe.resources.layout.Area> rightPageImageAreas = new ArrayList<de.brilaro.cewe.resources.layout.Area>();
        List<de.brilaro.cewe.resources.layout.Area> rightPageTextAreas = new ArrayList<de.brilaro.cewe.resources.layout.Area>();
        List<de.brilaro.cewe.resources.layout.Area> rightPageClipartAreas = new ArrayList<de.brilaro.cewe.resources.layout.Area>();

        // Each page has its own counter, shared by its image, text and clipart areas. Because of
        // the pre-increment, the first area of a page gets 100, the next 101, and so on.
        long leftPageSequencer = 99;
        long rightPageSequencer = 99;
        for (Area area : pageAreas)
        {
            // The checks run in this order, so an area with both an SVG and an image abstraction
            // counts as clipart; an area with none of the three is ignored.
            if (area.hasAbstraction(AreaSVG.class))
            {
                if (isLeftPageArea(area, singlePageCutWidth))
                {
                    leftPageClipartAreas.add(createLayoutAreaFromPPMArea(area, 0, 0, ++leftPageSequencer));
                } else if (isRightPageArea(area, rightPageCutX))
                {
                    rightPageClipartAreas.add(createLayoutAreaFromPPMArea(area, rightPageCutX, 0, ++rightPageSequencer));
                }
            } else if (area.hasAbstraction(AreaImage.class))
            {
                if (isLeftPageArea(area, singlePageCutWidth))
                {
                    leftPageImageAreas.add(createLayoutAreaFromPPMArea(area, 0, 0, ++leftPageSequencer));
                } else if (isRightPageArea(area, rightPageCutX))
                {
                    rightPageImageAreas.add(createLayoutAreaFromPPMArea(area, rightPageCutX, 0, ++rightPageSequencer));
                }
            } else if (area.hasAbstraction(AreaHtml.class))
            {
                if (isLeftPageArea(area, singlePageCutWidth))
                {
                    leftPageTextAreas.add(createLayoutAreaFromPPMArea(area, 0, 0, ++leftPageSequencer));
                } else if (isRightPageArea(area, rightPageCutX))
                {
                    rightPageTextAreas.add(createLayoutAreaFromPPMArea(area, rightPageCutX, 0, ++rightPageSequencer));
                }
            }
        }

        // Cover groups get templates filtered for the "fullcover" page type, all other groups
        // "normalpage".
        String templateType = (group.getId() == GroupId.Cover) ? "fullcover": "normalpage";
        // The ID is the group ID plus "L" or "R", which createPageTemplate prefixes with "~";
        // width and height are truncated to int.
        Template pageTemplate1 = createPageTemplate(group.getId() + "L", (int)group.getPlane(PlaneType.LeftPageCut).getWidth(), (int)group.getPlane(PlaneType.LeftPageCut).getHeight(), leftPageImageAreas, leftPageTextAreas, leftPageClipartAreas,templateType);
        Template pageTemplate2 = createPageTemplate(group.getId() + "R", (int)group.getPlane(PlaneType.RightPageCut).getWidth(), (int)group.getPlane(PlaneType.RightPageCut).getHeight(), rightPageImageAreas, rightPageTextAreas, rightPageClipartAreas,templateType);


        // List.contains compares with Layout.equals, so a layout is a duplicate exactly when
        // equals says so, and the first occurrence is kept.
        if (!isTemplateEmpty(pageTemplate1) && !collectedLayouts.contains(pageTemplate1.getLayout()))
        {
            templateList.add(pageTemplate1);
            collectedLayouts.add(pageTemplate1.getLayout());
        }
        if (!isTemplateEmpty(pageTemplate2) && !collectedLayouts.contains(pageTemplate2.getLayout()))
        {
            templateList.add(pageTemplate2);
            collectedLayouts.add(pageTemplate2.getLayout());
        }
        return templateList;
    }

    private static boolean hasMatchingPhotosCount(int expectedPhotosCount, Template pageTemplate1)
    {
        // -1 accepts any number of image areas; any other value must equal the template's
        // image-area count.
        return ((expectedPhotosCount == -1) || (pageTemplate1.getLayout().getImageAreas().size() == expectedPhotosCount));
    }

    private static boolean isTemplateEmpty(Template pageTemplate1)
    {
        // createPageTemplate always sets free-text areas to an empty list, so for its templates
        // emptiness depends on the other three lists.
        return (pageTemplate1.getLayout().getClipartAreas().size() == 0) && (pageTemplate1.getLayout().getFreeTextAreas().size() == 0) && (pageTemplate1.getLayout().getImageAreas().size() == 0) && (pageTemplate1.getLayout().getTextAreas().size() == 0);
    }

    private static Template createPageTemplate(String groupId, int singlePageCutWidth, int singlePageCutHeight,
                                              List<de.brilaro.cewe.resources.layout.Area> leftPageImageAreas,
                                              List<de.brilaro.cewe.resources.layout.Area> leftPageTextAreas,
                                              List<de.brilaro.cewe.resources.layout.Area> leftPageClipartAreas, String pageType)
    {

        Template pageTemplate = new Template();

        Filter filter = new Filter();

        filter.setPageTypes(Arrays.asList(new InnerElementString(pageType)));


        pageTemplate.setFilter(filter);

        final Layout layout = new Layout();
        pageTemplate.setLayout(layout);

        // Despite the parameter names, these are the right-page lists when the right-page template
        // is built.
        layout.setImageAreas(leftPageImageAreas);
        layout.setTextAreas(leftPageTextAreas);
        layout.setClipartAreas(leftPageClipartAreas);
        layout.setFreeTextAreas(new ArrayList<de.brilaro.cewe.resources.layout.Area>());

        layout.setHeight(singlePageCutHeight);
        layout.setWidth(singlePageCutWidth);
        pageTemplate.setId("~" + groupId);
        return pageTemplate;
    }

    private static boolean isLeftPageArea(Area area, float singlePageCutWidth)
    {
        // Example: an area with left 500 and width 300 has its center at 650, so with a left page
        // width of 600 it is not a left-page area.
        return (area.getLeft() + (area.getWidth() / 2)) < singlePageCutWidth;
    }

    private static boolean isRightPageArea(Area area, float singlePageCutWidth)
    {
        return (area.getLeft() + (area.getWidth() / 2)) >= singlePageCutWidth;
    }

    /**
     * Konvertiert eine PPM-Area zu einer Layout-Area und korrigiert ggf. die X/Y-Koordinaten
     *
     * @param ppmArea gibt die PPM-Area an, die umgewandelt werden soll
     * @param offsetX gibt ggf. die X-Position der Plane (horizontaler Versatz) an, um die relativ zur Seite korrekten Area-Koordinaten zu erzeugen
     * @param offsetY gibt ggf. die Y-Position der Plane (vertikaler Versatz) an, um die relativ zur Seite korrekten Area-Koordinaten zu erzeugen
     */
    private static de.brilaro.cewe.resources.layout.Area createLayoutAreaFromPPMArea(Area ppmArea, float offsetX, float offsetY, long sequenzID)
    {
        de.brilaro.cewe.resources.layout.Area layoutArea = new de.brilaro.cewe.resources.layout.Area();
        // Coordinates are shifted by the offsets, then truncated toward zero by the int cast.
        // Example: left 620.5, width 200 and offsetX 600 give left 20, right 220 and centerX 120.
        layoutArea.setTop((int)(ppmArea.getTop() - offsetY));
        layoutArea.setLeft((int)(ppmArea.getLeft() - offsetX));
        layoutArea.setBottom((int)((ppmArea.getTop() + ppmArea.getHeight()) - offsetY));
        layoutArea.setRight((int)((ppmArea.getLeft() + ppmArea.getWidth()) - offsetX));
        layoutArea.setRotation(ppmArea.getRotation());
        layoutArea.setSequence((long)ppmArea.getZ());
        layoutArea.setCenterX((int)((ppmArea.getLeft() + ppmArea.getWidth() / 2) - offsetX));
        layoutArea.setCenterY((int)((ppmArea.getTop() + ppmArea.getHeight() / 2) - offsetY));
        // The sequence that remains is the per-page counter value passed in.
        layoutArea.setSequence(sequenzID);

        // Text areas also carry the value of getCeweTag as their type.
        if (ppmArea.hasAbstraction(AreaHtml.class))
        {
            String ceweTag = ppmArea.getAbstraction(AreaHtml.class).getCeweTag();
            layoutArea.setType(ceweTag);
        }
        return layoutArea;
    }

}
