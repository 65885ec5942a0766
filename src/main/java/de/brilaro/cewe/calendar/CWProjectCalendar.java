/*
 * Calendar project kind, stored as one XML file. parseModel reads and unmarshals that file, and
 * any failure becomes an empty Optional. The init methods get a document from CalendarEditor, set
 * it as the model, and save the project name and article index in one transaction. A failed save
 * throws. Orders go through the OrderTxT converter and producer with no postprocessor, and the
 * order model types are served by a CalendarOrderTxTModelGenerator.
 */
package de.brilaro.cewe.calendar;

import de.brilaro.cewe.calendar.migration.Migrate510;
import de.brilaro.cewe.cart.XTCIConverter;
import de.brilaro.cewe.cart.XTCIPostprocessor;
import de.brilaro.cewe.cart.XTCIProducer;
import de.brilaro.cewe.ordertxt.OrderTxTConverter;
import de.brilaro.cewe.ordertxt.OrderTxTModelGenerator;
import de.brilaro.cewe.ordertxt.OrderTxTProducer;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWProjectIndex;
import de.brilaro.cewe.project.CWProjectPPM;
import de.brilaro.cewe.project.DTArticles;
import de.brilaro.core.collections.Collections;
import de.brilaro.projectmanager.Migration;
import de.brilaro.projectmanager.Scrapers;
import de.brilaro.xml.serializer.reflection.XMLHelper;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

import std.None;
import std.Optional;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.Path;

/**
 * Project type for calendars: a cover and twelve months (project.ppm), built by
 * {@link CalendarEditor} from the article's construction manual, the {@link CalendariumSettings} and
 * a design.
 */
public class CWProjectCalendar extends CWProjectPPM<ProjectDocumentCalendar> {
    public static final String ID = "cwcalendar";

    private static final String PROJECT_FILE = "project.ppm";

    @Override
    public Optional<ProjectDocumentCalendar> parseModel(DataSourceTransaction tx) {
        // Every Throwable from loading or unmarshalling is turned into a DSErr inside the read, so
        // nothing is thrown out of parseModel.
        Result<ProjectDocumentCalendar, DSErr> result = DS.read(tx, Path.create(PROJECT_FILE), in -> {
            try {
                Document xml = XMLHelper.load(in);
                ProjectDocumentCalendar calendar = new XMLUnmarshaller().unmarshal(xml.getDocumentElement(), ProjectDocumentCalendar.class);
                // Each parsed document goes through scanDocument before it is returned.
                calendar.scanDocument();
                return Result.ok(calendar);
            } catch (Throwable e) {
                return Result.err(DSErr.auto(e));
            }
        });
        // A failed read or parse yields none instead of an exception.
        return result.logErr().isOk() ? Optional.some(result.get()) : Optional.none();
    }

    @Override
    protected List<Migration> getProjectMigrations() {
        List<Migration> migrations = new ArrayList<>();
        // The only migration, built with this project's resources.
        migrations.add(Migration.create(new Migrate510(getCWResources()), 2018, 6, 1, 0, 0, "pre 5.1.0 calendar (design styles) -> design entries per page"));
        return migrations;
    }

    @Override
    public <E> Optional<E> getAbstraction(Class<E> type) {
        // Any of the three requested types gets a new generator for this project; every other type
        // gets none.
        if (type.equals(CalendarOrderModel.class) || type.equals(CalendarOrderTxTModelGenerator.class) || type.equals(OrderTxTModelGenerator.class)) {
            return Optional.some((E) new CalendarOrderTxTModelGenerator(getCWResources(), this));
        }
        return Optional.none();
    }

    @Override
    public List<Integer> getArticleIds() {
        // This needs a loaded model, since get() is called without a check; the list holds the one
        // article id.
        return Collections.asList(getModel().get().getArticleIdAsInt());
    }

    @Override
    public Class<ProjectDocumentCalendar> getProjectModelType() {
        return ProjectDocumentCalendar.class;
    }

    @Override
    public String getProjectModelKind() {
        return ID;
    }

    @Override
    public XTCIConverter createXTCIConverter() {
        return new OrderTxTConverter();
    }

    @Override
    public XTCIProducer createXTCIProducer() {
        return new OrderTxTProducer();
    }

    @Override
    public XTCIPostprocessor createXTCIPostprocessor() {
        return null;
    }

    /**
     * Creates the calendar with the design of the settings (its design element id) and saves it
     * with the project name and its article.
     */
    public void initEmpty(int articleId, String projectName, String calendarDir, CalendariumSettings settings) throws Exception {
        // The document takes its design from the settings; the directory and the project data are
        // passed to the editor.
        init(CalendarEditor.create(getCWResources(), articleId, calendarDir, settings, getData()).getDocument(), projectName);
    }

    /**
     * Creates the calendar's pages without a design (the caller sets the designs) and saves it.
     */
    public void initWithoutDesign(int articleId, String projectName, CalendariumSettings settings) throws Exception {
        // Unlike initEmpty, no calendar directory or project data is passed.
        init(CalendarEditor.createWithoutDesign(getCWResources(), articleId, settings).getDocument(), projectName);
    }

    private void init(ProjectDocumentCalendar document, String projectName) throws Exception {
        setModel(document);
        // The index gets the article id as text; for example, 42 is written as "42".
        DTArticles articles = new DTArticles(DTArticles.CWArticles.create(Integer.toString(document.getArticleIdAsInt())));
        Result<None, DSErr> saved = save(CWProject.SafeKind.Auto,
                tx -> Scrapers.writeProjectName(tx, projectName).ifOk(none -> CWProjectIndex.writeProjectArticles(tx, articles)));
        if (saved.hasErr()) {
            // The model stays set even when the save fails; the error goes up wrapped in a plain
            // Exception.
            throw new Exception(saved.getErr().asException());
        }
    }
}
