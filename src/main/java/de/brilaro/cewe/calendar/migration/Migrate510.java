/*
 * Converts a stored calendar project from the pre-510 XML layout to the current one inside a
 * data-source transaction. apply reads project.ppm into the pre510 ProjectDocumentCalendar.
 * migrateCalendar then builds a new document through CalendarEditor from converted settings and
 * fills in design entries, per-group style sheets and the moved image, drawing and html areas.
 * apply marshals that result and writes it back to the same path. StyleCatalog, loaded from a
 * bundled XML resource, maps each old design id to the design element id that the new settings
 * need.
 */
package de.brilaro.cewe.calendar.migration;

import de.brilaro.cewe.calendar.CalendarEditor;
import de.brilaro.cewe.calendar.CalendariumSettings;
import de.brilaro.cewe.calendar.ProjectDocumentCalendar;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.DesignDefinition;
import de.brilaro.cewe.svg_designs.CalendarDesignFactory;
import de.brilaro.cewe.svg_designs.collection.DesignCollection;
import de.brilaro.cewe.svg_designs.collection.DesignCollectionFactory;
import de.brilaro.cewe.svg_designs.collection.DesignCollectionPart;
import de.brilaro.cewe.svg_designs.collection.DesignVariant;
import de.brilaro.cewe.svg_designs.elements.DesignDocument;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.core.json.JSONObject;
import de.brilaro.projectmanager.ProjectProcessor;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.XMLHelper;
import de.brilaro.xml.serializer.reflection.XMLMarshaller;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.w3c.dom.Document;

import std.None;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DSHandleLocal;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.Path;

public class Migrate510 implements ProjectProcessor<None> {

    CWResources mResources;

    public Migrate510(CWResources resources) {

        this.mResources = resources;
    }

    @Override
    public JSONObject describe() {
        return null;
    }


    @Override
    public Result<None, DSErr> apply(DataSourceTransaction transaction) {
        // One catch around the read, the conversion and the write turns any failure, including
        // exceptions from get and assertOk, into a DSErr result.
        try {

            // The old file is unmarshalled with the pre510 classes, whose mapping annotations
            // follow the old XML; parse errors come back as a DSErr result.
            de.brilaro.cewe.calendar.migration.pre510.ProjectDocumentCalendar preCalendar =
                    DS.read(transaction, Path.create("project.ppm"), is -> {
                        try {
                            Document document = XMLHelper.load(is);
                            XMLUnmarshaller unmarshaller = new XMLUnmarshaller();
                            return Result.ok(unmarshaller.unmarshal(document.getDocumentElement(), de.brilaro.cewe.calendar.migration.pre510.ProjectDocumentCalendar.class));
                        } catch (Throwable e) {
                            return Result.err(DSErr.auto(e));
                        }
                    }).get();

            ProjectDocumentCalendar newData = migrateCalendar(transaction, preCalendar);
            Document document = XMLHelper.createDocument("calendar");
            XMLMarshaller xmlMarshaller = new XMLMarshaller();
            xmlMarshaller.marshal(document.getDocumentElement(), newData);
            // Writes to the same path in the same transaction, so the migrated document replaces
            // the old content.
            DS.write(transaction, Path.create("project.ppm"), os -> {
                try {
                    XMLHelper.transform(document, os);
                } catch (Exception e) {
                    return Result.err(DSErr.auto(e));
                }
                return Result.none();
            }).assertOk();
            return Result.none();
        } catch (Throwable e) {
            return Result.err(DSErr.auto(e));
        }

    }

    /**
     * Order matters: the converted settings carry the design element id that createDesignEntries
     * needs, the editor creates the groups that the later loops walk, and areas move last onto the
     * finished groups.
     */
    private ProjectDocumentCalendar migrateCalendar(
            DSHandleLocal handleLocal,
            de.brilaro.cewe.calendar.migration.pre510.ProjectDocumentCalendar preCalendar
    ) throws Exception {

        mResources.getArticleProvider().getArticleById(preCalendar.getArticleIdAsInt()).getType();


        final CalendariumSettings settings = migrateCalendariumSetting(preCalendar.getSettings());
        // Builds the new document for the same article id from the converted settings; from here
        // on its groups, not the old ones, drive every loop.
        final CalendarEditor editor = CalendarEditor.create(
                mResources,
                preCalendar.getArticleIdAsInt(),
                "",
                settings,
                handleLocal
        );
        // The design element id taken from the style catalog is the key passed on to the DLC
        // design lookup.
        createDesignEntries(editor.getDocument(), settings.getDesignElementId());
        applyStyles(handleLocal, editor.getDocument(), preCalendar.getSettings());

        for (Group newGroup : editor.getDocument().getGroups()) {
            // Each new group receives the areas of the old group that has the same GroupId.
            transferAreas(newGroup, preCalendar.getGroup(newGroup.getId()));
        }


        return editor.getDocument();
    }

    /**
     * Copies the scalar settings one by one; the old per-group style list is not copied here but
     * is applied later by applyStyles.
     */
    private CalendariumSettings migrateCalendariumSetting(
            de.brilaro.cewe.calendar.migration.pre510.CalendariumSettings settings
    ) throws Exception {
        final CalendariumSettings newSettings = new CalendariumSettings();
        newSettings.setDesignId(settings.getDesignId());
        newSettings.setHasCopyright(settings.hasCopyright());
        newSettings.setHolidays(settings.hasHolidays());
        newSettings.setStartMonth(settings.getStartMonth());
        newSettings.setStartYear(settings.getStartYear());
        newSettings.setLocale(settings.getLocale());


        // The catalog is reloaded on each call; an old design id that is missing from it throws a
        // RuntimeException and aborts the whole migration.
        StyleCatalog catalog = StyleCatalog.loadFromResources();
        String designElementId = catalog.getDesignElementId(settings.getDesignId());

        newSettings.setDesignElementId(designElementId);
        return newSettings;
    }

    /**
     * Resolves the design definition and loads or builds its design collection, keyed by design
     * element id. For each group it then records the default document of the matching variant:
     * COVER for the Cover group, NORMAL for all others.
     */
    private void createDesignEntries(ProjectDocumentCalendar document, String designId) throws Exception {

        final DesignDefinition definition = mResources.getDlcManager().getDesign(designId).await().get();

        final DesignCollection collection = DesignCollectionFactory.loadOrBuild(mResources, definition.getDesignElementId(),
                () -> CalendarDesignFactory.createCalendarDesign(mResources.getResources(), definition.getDesignElementId() + "", definition.getDesignId())).get();

        for (Group group : document.getGroups()) {
            Result<DesignCollectionPart, ?> part = collection.getPartByVariant(group.getId() == GroupId.Cover ? DesignVariant.COVER : DesignVariant.NORMAL);

            DesignDocument design = part.get().getDefault().get();

            // Appending an empty string turns the design element id into the String that the entry
            // stores, next to the file path of the variant.
            document.setDesign(group.getId(), new ProjectDocumentCalendar.DesignEntry(definition.getDesignElementId() + "", design.getFilePath().toString()));
        }
    }

    /**
     * Each group of the new document needs a style entry in the old settings; getDesignStyle
     * returns null for a group without one, and the call that follows then throws.
     */
    private void applyStyles(DSHandleLocal handleLocal,
                             ProjectDocumentCalendar document,
                             de.brilaro.cewe.calendar.migration.pre510.CalendariumSettings oldSettings) throws InterruptedException {
        //now apply styles
        for (Group group : document.getGroups()) {
            de.brilaro.cewe.calendar.migration.pre510.CalendariumSettings.PageDesignStyle oldStyle = oldSettings.getDesignStyle(group.getId());
            CalendarEditor.updateStyleSheet(mResources, document, group.getId(), oldStyle.getStyleId());
        }

    }

    /**
     * First removes every Image, Drawing, Html and HtmlWithAddress area that the editor placed in
     * the new group. Then it detaches each old area of those kinds from the old document and adds
     * that same Area object to the new one. Areas of other types stay as the editor created them.
     */
    private void transferAreas(Group newGroup, Group oldGroup) {

        //first remove all image, drawing and html placeholder areas

        for (Area area : newGroup.getSortedAreas()) {
            switch (area.getType()) {
                case Image:
                case Drawing:
                case Html:
                case HtmlWithAddress:
                    area.getParentDocument().removeArea(area.getId());
                    break;
            }
        }

        for (Area area : oldGroup.getSortedAreas()) {
            switch (area.getType()) {
                case Image:
                case Drawing:
                case Html:
                case HtmlWithAddress:
                    // The subgroup id is read before the area leaves the old document, so the area
                    // lands in the same subgroup under the same group id.
                    SubGroupId subGroupId = area.getParentSubGroup().getId();
                    oldGroup.getParentDocument().removeArea(area.getId());
                    newGroup.getParentDocument().addArea(oldGroup.getId(), subGroupId, area);
                    break;
            }
        }


    }

    /**
     * XML-mapped list of Style entries; each entry pairs an old design id with a design element
     * id.
     */
    @Root(name = "StyleCatalog")
    public static class StyleCatalog {

        @Root(name = "Style")
        static class Style {
            @Attribute
            String id;
            @Attribute
            String designElementId;
        }

        @ElementList(entry = "Style")
        List<Style> styles = new ArrayList<>();

        /**
         * Linear search that returns the first match; Objects.equals lets a null id match an entry
         * that has no id.
         */
        String getDesignElementId(String id) {
            for (Style style : styles) {
                if (Objects.equals(id, style.id)) {
                    return style.designElementId;
                }
            }
            throw new RuntimeException("style not found: " + id);
        }

        /**
         * Reads the bundled style list from the class path; any load or parse error is rethrown
         * wrapped in a RuntimeException.
         */
        public static StyleCatalog loadFromResources() {

            try {
                final Document document = XMLHelper.load(Migrate510.class.getClassLoader().getResourceAsStream("de/brilaro/cewe/calendar/migration/pre510/calendar_pre510_style_list.xml"));
                final XMLUnmarshaller unmarshaller = new XMLUnmarshaller();
                return unmarshaller.unmarshal(document.getDocumentElement(), StyleCatalog.class);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

}
