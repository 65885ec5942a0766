/*
 * Lists and opens project templates stored as folders below "templates" in the resources data
 * source. getTemplates lists the folder for a category and format, and optionally a language, and
 * returns names relative to "templates". getTemplate takes such a name back and builds a Project
 * from it. That Project pairs a view of the template folder with a scratch folder on the local
 * file system below dir/templates-tmp.
 */
package de.brilaro.cewe.resources.internal;

import de.brilaro.cewe.resources.TemplateProvider;
import de.brilaro.projectmanager.Project;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.VFS;
import std.datasource.abstractions.dao.DTPath;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSPathSubSet;

/**
 * Project templates of the resource files: each template is the folder of a project's files in
 * templates/&lt;category&gt;/&lt;format&gt;/[&lt;language&gt;/]&lt;name&gt; of the resources' data source
 * (shipped with the database like its other files); its name is that path below "templates".
 */
public class ImplTemplateProvider implements TemplateProvider {
    private static final String FOLDER = "templates";

    private final DataSource resources;
    /**
     * Parent of one scratch folder per opened template, named by the template's name.
     */
    private final File tmp;

    public ImplTemplateProvider(DataSource resources, File dir) {
        this.resources = resources;
        this.tmp = new File(dir, "templates-tmp");
    }

    @Override
    public List<String> getTemplates(String category, int format) {
        return getTemplates(category, format, null);
    }

    @Override
    public List<String> getTemplates(String category, int format, String language) {
        String folder = category + "/" + format + (language == null ? "" : "/" + language);
        List<String> names = new ArrayList<>();
        for (DTO dto : DS.list(resources, path(folder)).getOrDefault(new ArrayList<>())) {
            String name = dto.get(DTPath.class, null).getName();
            // Without a language, entries of two lowercase letters are language subfolders and are
            // skipped; e.g. for "book/3" the entry "de" is dropped and "classic" becomes
            // "book/3/classic".
            if (language != null || !name.matches("[a-z]{2}")) {
                names.add(folder + "/" + name);
            }
        }
        Collections.sort(names);
        return names;
    }

    @Override
    public Result<Project, DSErr> getTemplate(String fileName) {
        Path folder = path(fileName);
        // A listing that falls back to the empty list means there is no such template folder, so
        // nothing is opened.
        if (DS.list(resources, folder).getOrDefault(new ArrayList<>()).isEmpty()) {
            return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, "no template " + fileName));
        }
        Result<DataSource, DSErr> data = resources.execute(DataSource.IsolationLevel.None, t -> {
            return t.<DSPathSubSet>getAbstraction(DSPathSubSet.class).ifOk(sub -> sub.subset("template/" + fileName, folder));
        });
        if (data.hasErr()) {
            return Result.castErr(data);
        }
        // The scratch folder mirrors the template name, so different templates get different
        // folders below tmp.
        File tmpFolder = new File(tmp, fileName);
        tmpFolder.mkdirs();
        Result<DataSource, DSErr> tmpData = VFS.getDefault().execute(DataSource.IsolationLevel.None, t -> {
            return t.<DSPathSubSet>getAbstraction(DSPathSubSet.class).ifOk(vfs -> vfs.subset("tmp" + fileName, Path.fromFile(tmpFolder)));
        });
        if (tmpData.hasErr()) {
            return Result.castErr(tmpData);
        }
        return Result.ok(Project.create(fileName, data.get(), tmpData.get()));
    }

    private static Path path(String name) {
        // Splitting on "/" turns each name segment into its own path component; e.g. "book/3"
        // gives templates, book, 3.
        return Path.create((FOLDER + "/" + name).split("/"));
    }
}
