package de.brilaro.cewe.resources.internal;

import com.brilaro.wiz.Options;
import com.brilaro.wiz.connector.datasource.WIZDataSource;

import de.brilaro.cewe.resources.TemplateProvider;
import de.brilaro.projectmanager.Project;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.VFS;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSPathSubSet;

/**
 * Project templates of the resource files: each template is a project store (wiz folder) in
 * templates/&lt;category&gt;/&lt;format&gt;/[&lt;language&gt;/]&lt;name&gt; below the resource folder; its name
 * is that path below "templates".
 */
public class ImplTemplateProvider implements TemplateProvider {
    private final File templates;
    private final File tmp;

    public ImplTemplateProvider(File dir) {
        this.templates = new File(dir, "templates");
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
        File[] files = new File(templates, folder).listFiles(File::isDirectory);
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (language != null || !file.getName().matches("[a-z]{2}")) {
                    names.add(folder + "/" + file.getName());
                }
            }
        }
        return names;
    }

    @Override
    public Result<Project, DSErr> getTemplate(String fileName) {
        File folder = new File(templates, fileName);
        if (!folder.isDirectory()) {
            return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, "no template " + fileName));
        }
        Result<WIZDataSource, DSErr> data = WIZDataSource.createOrOpen("template" + fileName, Options.OptionsBuilder.createDefaultV1().create(), folder, "master");
        if (data.hasErr()) {
            return Result.castErr(data);
        }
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
}
