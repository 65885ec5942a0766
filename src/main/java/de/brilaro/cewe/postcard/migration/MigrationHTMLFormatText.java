/*
 * Migration that rebuilds the text formatting of every Html area in a postcard project. It reads
 * project.ppm into a ProjectDocumentPostcard and walks each group's sorted areas. For each Html
 * area it opens the area with both the HtmlTextEditorPPM migration editor and an
 * IHtmlTextEditorPPM editor, and copies the formatting from the first to the second. After all
 * areas are done, it marshals the whole document back into project.ppm. Any exception is logged
 * and returned as an error result.
 */
package de.brilaro.cewe.postcard.migration;

import com.brilaro.wdg.ITypeface;
import com.brilaro.wdg.skia.SkiaGraphics;

import de.brilaro.cewe.postcard.ProjectDocumentPostcard;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaHtml;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.HtmlTextEditorPPM;
import de.brilaro.cewe.wdyppm.v1.IHtmlTextEditorPPM;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.core.json.JSONObject;
import de.brilaro.html.Alignment;
import de.brilaro.html.Unit;
import de.brilaro.projectmanager.ProjectProcessor;
import de.brilaro.xml.serializer.reflection.XMLHelper;
import de.brilaro.xml.serializer.reflection.XMLMarshaller;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.io.IOException;
import java.util.EnumSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

import std.None;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.Path;

public class MigrationHTMLFormatText implements ProjectProcessor<None> {

    private final static Logger sLogger = LoggerFactory.getLogger(MigrationHTMLFormatText.class);

    @Override
    public Result<None, DSErr> apply(DataSourceTransaction t) {
        try {
            sLogger.debug("starting migration of paddings");
            // Throws when project.ppm cannot be read or unmarshalled; the catch below turns this
            // into the error result.
            ProjectDocument prj = parseModel(t);
            for (Group group : prj.getGroups()) {
                for (Area area : group.getSortedAreas()) {
                    if (!area.getType().equals(AreaType.Html)) {
                        continue;
                    }
                    sLogger.debug("migrating area {}", area.getId());
                    AreaHtml html = area.getAbstraction(AreaHtml.class);
                    // Both editors work on the same AreaHtml: old is the source of the values and
                    // ippm is where they are written.
                    HtmlTextEditorPPM old = HtmlTextEditorPPM.openAreaForMigration(html);

                    IHtmlTextEditorPPM ippm = IHtmlTextEditorPPM.editHTML(html);
                    transferProperties(old, ippm);

                    sLogger.debug("finished migration of area {}", area.getId());
                }
            }
            // The file is written only once, after every area has migrated; an exception in any
            // area skips the write.
            saveProjectData(t, Path.create("project.ppm"), prj);
            sLogger.debug("padding migration successfully finished");
            return Result.ok(None.NIL);
        } catch (Exception e) {
            sLogger.error("failed to migrate", e);
            return Result.err(DSErr.auto(e));
        }
    }

    /**
     * Color, text, size and margins are always copied. For fonts, text styles and alignments, only
     * the first entry is used, and only when the list is not empty and that entry is not null.
     * Invalidation comes after all setters.
     */
    private void transferProperties(HtmlTextEditorPPM from, IHtmlTextEditorPPM to) {
        to.setColor(from.getFirstColor());

        // Font types are resolved through the font manager of the shared SkiaGraphics instance.
        final List<ITypeface> typefaces = from.getFonttypes(SkiaGraphics.getInstance().getFontManager());
        if (!typefaces.isEmpty() && typefaces.get(0) != null) {
            sLogger.debug("setting font to {}", typefaces.get(0).getFamilyName());
            to.setFont(typefaces.get(0));
        }
        final List<EnumSet<IHtmlTextEditorPPM.StyleFlags>> textStyles = from.getTextStyles();
        if (!textStyles.isEmpty() && textStyles.get(0) != null) {
            sLogger.debug("setting text style to {}", textStyles.get(0).toString());
            to.setTextStyle(textStyles.get(0));
        }
        to.setText(from.getText());
        // Size is read and written in points, so no unit conversion takes place.
        to.setTextSize(from.getTextSize(Unit.POINT), Unit.POINT);
        final List<Alignment> alignments = from.getAlignments();
        if (!alignments.isEmpty() && alignments.get(0) != null) {
            to.setAlignment(alignments.get(0).getMode());
        }
        final float[] margins = from.getTextMargins();
        // The margins array must have at least four entries, passed on in the order the old editor
        // returns them; a shorter array throws ArrayIndexOutOfBoundsException, which apply reports
        // as an error.
        to.setTextMargins(margins[0], margins[1], margins[2], margins[3]);
        to.invalidate();
    }

    @Override
    public JSONObject describe() {
        return new JSONObject();
    }

    /**
     * Reads the stream inside DS.read and turns any Throwable there into a DSErr; a failed result
     * is rethrown as that error's exception, so callers get either a model or an exception.
     */
    protected ProjectDocumentPostcard parseModel(DataSourceTransaction t) throws Exception {
        Result<ProjectDocumentPostcard, DSErr> r = DS.read(t, Path.create("project.ppm"), in -> {
            try {
                Document doc = XMLHelper.load(in);
                ProjectDocumentPostcard obj = new XMLUnmarshaller().unmarshal(doc.getDocumentElement(), ProjectDocumentPostcard.class);
                return Result.ok(obj);
            } catch (Throwable e) {
                return Result.err(DSErr.auto(e));
            }
        });
        if (!r.isOk()) {
            throw r.getErr().asException();
        }
        return r.get();
    }

    /**
     * Marshals the document into a new DOM whose root element is named "document" and writes it to
     * the given path. A failed write is rethrown as IOException.
     */
    protected void saveProjectData(DataSourceTransaction t, Path path, ProjectDocument document) throws IOException {
        Result<std.None, DSErr> r = DS.write(t, path, out -> {
            try {
                XMLMarshaller marshaller = new XMLMarshaller();
                Document doc = XMLHelper.createDocument("document");
                marshaller.marshal(doc.getDocumentElement(), document);
                XMLHelper.transform(doc, out);
                return Result.none();
            } catch (Throwable e) {
                return Result.err(DSErr.auto(e));
            }
        });

        if (!r.isOk()) {
            throw new IOException(r.getErr().asException());
        }

    }
}
