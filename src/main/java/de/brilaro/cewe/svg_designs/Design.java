package de.brilaro.cewe.svg_designs;

import de.brilaro.cewe.resources.DesignDefinition;
import de.brilaro.cewe.svg_designs.elements.DesignDocument;
import de.brilaro.cewe.svg_designs.elements.impl.Document;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DSHandleLocal;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.DTPath;
import std.datasource.abstractions.dao.Path;

/**
 * A design: the SVG documents (one per page kind) of a design folder, parsed when the design is
 * created, and the means to apply them to the pages of a project.
 */
public class Design {

    /**
     * In strict mode malformed or unsupported declarations fail the parse; otherwise they are
     * skipped.
     */
    private static boolean sStrictParsing = false;

    private final FileResolver mFileResolver;
    private final Path mDesignPath;
    private final String mDesignId;
    private final String mDesignElementId;
    private final DesignDocument[] mDesignDocs;

    /**
     * Loads the design described by a downloaded design definition.
     */
    public Design(DesignDefinition definition) throws LoadException {
        this(new FileResolver.ResourcesFileResolver(definition.getDesignDataSource()), definition.getDesignPath(),
                definition.getDesignId(), String.valueOf(definition.getDesignElementId()), null);
    }

    /**
     * Loads the design with the given id lying below designPath in the resources.
     */
    public Design(DataSource resources, Path designPath, String designId) throws LoadException {
        this(new FileResolver.ResourcesFileResolver(resources), designPath, designId, null, null);
    }

    /**
     * @param designPath the folder holding the folder of the design, which is named by the design id
     * @param files      the SVG files of the design, or null for all SVG files of its folder
     */
    protected Design(FileResolver fileResolver, Path designPath, String designId, String designElementId, List<Path> files) throws LoadException {
        mFileResolver = fileResolver;
        mDesignPath = Path.createChild(designPath, designId);
        mDesignId = designId;
        mDesignElementId = designElementId;
        List<Path> svgFiles = files != null ? files : listSvgFiles();
        mDesignDocs = new DesignDocument[svgFiles.size()];
        for (int i = 0; i < mDesignDocs.length; i++) {
            mDesignDocs[i] = loadDocument(svgFiles.get(i));
        }
    }

    public static boolean isStrictParsing() {
        return sStrictParsing;
    }

    /**
     * The SVG files of the design folder, sorted by name.
     */
    private List<Path> listSvgFiles() throws LoadException {
        Result<List<DTO>, DSErr> listing = DS.list(mFileResolver.getDataSourceBehindPath(mDesignPath), mDesignPath);
        if (listing.hasErr()) {
            throw new LoadException("cannot list design " + mDesignPath, listing.getErr().asException());
        }
        List<Path> files = new ArrayList<>();
        for (DTO dto : listing.get()) {
            Path path = dto.get(DTPath.class, null);
            if (path != null && path.getName().toLowerCase().endsWith(".svg")) {
                files.add(path);
            }
        }
        Collections.sort(files);
        if (files.isEmpty()) {
            throw new LoadException("design without documents: " + mDesignPath);
        }
        return files;
    }

    private DesignDocument loadDocument(Path file) throws LoadException {
        Result<org.w3c.dom.Document, DSErr> xml = DS.read(mFileResolver.getDataSourceBehindPath(file), file, in -> {
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                DocumentBuilder builder = factory.newDocumentBuilder();
                builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
                return Result.ok(builder.parse(in));
            } catch (Exception e) {
                return Result.err(DSErr.auto(e));
            }
        });
        if (xml.hasErr()) {
            throw new LoadException("cannot read " + file, xml.getErr().asException());
        }
        Document document = new Document(this, mFileResolver, mDesignPath, file);
        try {
            document.parseXML(xml.get().getDocumentElement());
        } catch (ParseException e) {
            throw new LoadException("cannot parse " + file, e);
        }
        document.setDesignElementId(mDesignElementId);
        return document;
    }

    public FileResolver getFileResolver() {
        return mFileResolver;
    }

    /**
     * The folder of the design's files.
     */
    public Path getDesignPath() {
        return mDesignPath;
    }

    public String getDesignId() {
        return mDesignId;
    }

    /**
     * The element id of the design, or null if the design was not loaded by its definition.
     */
    public String getDesignElementId() {
        return mDesignElementId;
    }

    /**
     * The documents of the design, sorted by file name.
     */
    public DesignDocument[] getDesignDocs() {
        return mDesignDocs;
    }

    /**
     * The fonts that the text areas of all documents use, each once.
     */
    public String[] getRequiredFonts() {
        Set<String> fonts = new LinkedHashSet<>();
        for (DesignDocument doc : mDesignDocs) {
            Collections.addAll(fonts, doc.getRequiredFonts());
        }
        return fonts.toArray(new String[0]);
    }

    /**
     * Replaces the design areas of the given pages by the areas of the design's documents: page
     * n gets document n modulo the number of documents. The images of the replaced image areas
     * move into the new image areas that have no image of their own.
     *
     * @param handle the project's data, which receives the extracted SVG parts
     * @return the ids of the new areas
     */
    public List<String> applyToPPM(ProjectDocument project, GroupId[] groups, DSHandleLocal handle) throws ApplicationException, ParseException {
        List<String> areaIds = new ArrayList<>();
        // the project's lock before the page's: a document adds its areas holding the page's lock,
        // and adding an area locks the project and reads the id of every page (under each page's
        // lock), so pages applied in parallel (a calendar's months) would otherwise deadlock
        synchronized (project) {
            for (GroupId groupId : groups) {
                List<AreaImage> oldImages = new ArrayList<>();
                if (project.hasSubGroup(groupId, SubGroupId.USER_3)) {
                    for (Area old : project.clearGroup(groupId, SubGroupId.USER_3)) {
                        if (old.hasAbstraction(AreaImage.class) && old.getAbstraction(AreaImage.class).getImage() != null) {
                            oldImages.add(old.getAbstraction(AreaImage.class));
                        }
                    }
                }
                Document document = (Document) mDesignDocs[groupId.getLogicalPageNumber() % mDesignDocs.length];
                for (Area area : document.applyToGroup(project, project.getGroup(groupId), oldImages, handle)) {
                    areaIds.add(area.getId());
                }
            }
        }
        return areaIds;
    }

    /**
     * Base of the failures of designs.
     */
    public static class DesignException extends Exception {
        public DesignException() {
        }

        public DesignException(String message) {
            super(message);
        }

        public DesignException(String message, Throwable cause) {
            super(message, cause);
        }

        public DesignException(Throwable cause) {
            super(cause);
        }

        public DesignException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
            super(message, cause, enableSuppression, writableStackTrace);
        }
    }

    /**
     * A design document is malformed or uses what is not supported.
     */
    public static class ParseException extends DesignException {
        public ParseException() {
        }

        public ParseException(String message) {
            super(message);
        }

        public ParseException(String message, Throwable cause) {
            super(message, cause);
        }

        public ParseException(Throwable cause) {
            super(cause);
        }

        public ParseException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
            super(message, cause, enableSuppression, writableStackTrace);
        }
    }

    /**
     * A design cannot be applied to a project.
     */
    public static class ApplicationException extends DesignException {
        public ApplicationException() {
        }

        public ApplicationException(String message) {
            super(message);
        }

        public ApplicationException(String message, Throwable cause) {
            super(message, cause);
        }

        public ApplicationException(Throwable cause) {
            super(cause);
        }

        public ApplicationException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
            super(message, cause, enableSuppression, writableStackTrace);
        }
    }

    /**
     * The files of a design cannot be read or parsed.
     */
    public static class LoadException extends DesignException {
        public LoadException(String message) {
            super(message);
        }

        public LoadException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
