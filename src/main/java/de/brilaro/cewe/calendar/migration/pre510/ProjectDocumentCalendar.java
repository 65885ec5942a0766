/*
 * A pre-510 calendar document: a ProjectDocument with one added settings element, read during the
 * migration. getSettings and createCopy hand out copies made by the CalendariumSettings copy
 * constructor. set and setSettings store the given reference as it is.
 */
package de.brilaro.cewe.calendar.migration.pre510;

import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.core.lang.HashCalculator;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

import java.util.List;

@Root(name = "calendar")
public class ProjectDocumentCalendar extends ProjectDocument {

    @Element
    private CalendariumSettings settings;

    protected ProjectDocumentCalendar() {
        super();
    }

    /**
     * Exposes the inherited groups list directly to package code.
     */
    List<Group> getGroupsInternal() {
        return groups;
    }

    CalendariumSettings getSettingsInternal() {
        return settings;
    }

    public static ProjectDocumentCalendar createEmpty() {
        return new ProjectDocumentCalendar();
    }

    public static ProjectDocumentCalendar createCopy(ProjectDocumentCalendar source) {
        ProjectDocumentCalendar target = ProjectDocument.createCopyInternal(source, new ProjectDocumentCalendar());
        target.settings = CalendariumSettings.copy(source.settings);
        return target;
    }

    /**
     * Returns a fresh copy on every call, so edits to the result never reach the stored settings.
     */
    public CalendariumSettings getSettings() {
        return CalendariumSettings.copy(settings);
    }

    void setSettings(CalendariumSettings settings) {
        this.settings = settings;
    }

    @Override
    public void hash(HashCalculator aHashCalculator) {
        super.hash(aHashCalculator);
        // The settings are hashed after the inherited document fields.
        aHashCalculator.update(settings);
    }

    public void set(ProjectDocumentCalendar aOther) {
        super.set(aOther);
        // Shares the settings object of the other document instead of copying it.
        this.settings = aOther.settings;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ProjectDocumentCalendar that = (ProjectDocumentCalendar) o;

        // Equal when the inherited state matches and both settings are null or equal.
        return !(settings != null ? !settings.equals(that.settings) : that.settings != null);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (settings != null ? settings.hashCode() : 0);
        return result;
    }
}
