package de.brilaro.cewe.calendar;

import de.brilaro.cewe.svg_designs.collection.DesignCollection;
import de.brilaro.cewe.svg_designs.collection.DesignVariant;
import de.brilaro.cewe.svg_designs.elements.DesignDocument;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.previews.PreviewElement;
import de.brilaro.cewe.wdyppm.v1.previews.ProductPreview;
import de.brilaro.core.lang.HashCalculator;
import de.brilaro.core.lang.Hashable;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import std.datasource.abstractions.dao.Path;

/**
 * The calendar project document: the pages (cover and months) of the base document, the
 * {@link CalendariumSettings} and, per page (by its logical page number, the cover being 0), the
 * SVG design document the page was built from.
 */
@Root(name = "calendar")
public class ProjectDocumentCalendar extends ProjectDocument implements ProductPreview {

    /**
     * The design of one page: the design element id and the path of the design's SVG document
     * (designs/&lt;design element id&gt;/&lt;design id&gt;/&lt;file&gt;.svg in the resources).
     */
    @Root(name = "design")
    public static class DesignEntry implements Hashable {
        @Attribute
        public String designElementId;
        @Attribute
        public String filePath;

        public DesignEntry() {
        }

        public DesignEntry(String designElementId, String filePath) {
            this.designElementId = designElementId;
            this.filePath = filePath;
        }

        public DesignEntry(DesignEntry source) {
            this(source.designElementId, source.filePath);
        }

        private Path getPath() {
            return Path.parse(filePath).get();
        }

        /** The file name of the SVG document. */
        public String getDesignFilename() {
            return getPath().getName();
        }

        /** The id of the design: the name of the folder holding the SVG document. */
        public String getDesignId() {
            return getPath().getParent().get().getName();
        }

        /** The folder holding the design's folder. */
        public Path getDesignBasePath() {
            return getPath().getParent().get().getParent().get();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof DesignEntry)) return false;
            DesignEntry that = (DesignEntry) o;
            return Objects.equals(designElementId, that.designElementId) && Objects.equals(filePath, that.filePath);
        }

        @Override
        public int hashCode() {
            return Objects.hash(designElementId, filePath);
        }

        @Override
        public void hash(HashCalculator hash) {
            hash.update(designElementId);
            hash.update(filePath);
        }
    }

    @Element
    private CalendariumSettings settings;

    @ElementList(entry = "design")
    private List<DesignEntry> designs = new ArrayList<>();

    /**
     * The design collection the pages were last given by {@link #setAllDesigns}; not saved, the
     * pages keep their designs in {@link #designs}.
     */
    private DesignCollection allDesigns;

    protected ProjectDocumentCalendar() {
        super();
    }

    public static ProjectDocumentCalendar createEmpty() {
        return new ProjectDocumentCalendar();
    }

    public static ProjectDocumentCalendar createCopy(ProjectDocumentCalendar source) {
        synchronized (source) {
            ProjectDocumentCalendar target = ProjectDocument.createCopyInternal(source, new ProjectDocumentCalendar());
            target.settings = source.settings == null ? null : CalendariumSettings.copy(source.settings);
            for (DesignEntry entry : source.designs) {
                target.designs.add(entry == null ? null : new DesignEntry(entry));
            }
            return target;
        }
    }

    /**
     * @return a copy of the settings: changes to it reach the document only through
     * {@link #setSettings}.
     */
    public CalendariumSettings getSettings() {
        return CalendariumSettings.copy(settings);
    }

    CalendariumSettings getSettingsInternal() {
        return settings;
    }

    public void setSettings(CalendariumSettings settings) {
        this.settings = settings;
    }

    /**
     * @return the design of the page with the given logical page number, or null when it has none.
     */
    public synchronized DesignEntry getDesign(int logicalPageNumber) {
        return logicalPageNumber >= 0 && logicalPageNumber < designs.size() ? designs.get(logicalPageNumber) : null;
    }

    public DesignEntry getDesign(GroupId groupId) {
        return getDesign(groupId.getLogicalPageNumber());
    }

    public synchronized void setDesign(int logicalPageNumber, DesignEntry design) {
        while (designs.size() <= logicalPageNumber) {
            designs.add(null);
        }
        designs.set(logicalPageNumber, design);
    }

    public void setDesign(GroupId groupId, DesignEntry design) {
        setDesign(groupId.getLogicalPageNumber(), design);
    }

    /**
     * Gives every page the default document of the collection: the cover its cover variant, the
     * months the normal one.
     */
    public DesignCollection getAllDesigns() {
        return allDesigns;
    }

    public void setAllDesigns(DesignCollection collection) {
        allDesigns = collection;
        for (Group group : getGroups()) {
            DesignVariant variant = group.getId() == GroupId.Cover ? DesignVariant.COVER : DesignVariant.NORMAL;
            DesignDocument document = collection.getPartByVariant(variant).get().getDefault()
                    .getOrThrow(() -> new IllegalStateException("design collection without a " + variant + " document"));
            setDesign(group.getId(), new DesignEntry(document.getDesignElementId(), document.getFilePath().toString()));
        }
    }

    /**
     * One element per page, in the calendar's order: the cover, then the months by their logical
     * page number; each page shows its single page cut.
     */
    @Override
    public synchronized List<PreviewElement> getProductPreviewElements() {
        List<PreviewElement> list = new ArrayList<>();
        getGroups().stream()
                .map(Group::getId)
                .sorted(Comparator.comparingInt(GroupId::getLogicalPageNumber))
                .forEach(id -> list.add(new PreviewElement(id, PlaneType.SinglePageCut)));
        return list;
    }

    @Override
    public void hash(HashCalculator aHashCalculator) {
        super.hash(aHashCalculator);
        aHashCalculator.update(settings);
        aHashCalculator.update(designs.size());
        for (DesignEntry entry : designs) {
            if (entry != null) {
                entry.hash(aHashCalculator);
            } else {
                aHashCalculator.update("<null design>");
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        ProjectDocumentCalendar that = (ProjectDocumentCalendar) o;
        return Objects.equals(settings, that.settings) && Objects.equals(designs, that.designs);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hash(settings, designs);
    }
}
