/*
 * Provides a workspace migration that never asks for an import and finds no projects, plus static
 * helpers that classify and extract project archives. isCWX2 and isAWIZ each check a file for one
 * archive format. unzip copies a zip archive's whole tree into a "project" folder under a
 * destination directory. The helpers keep no state, so they can be called in any order.
 */
package de.brilaro.cewe.project.mps2016;

import com.brilaro.wiz.Archive;
import com.brilaro.wiz.Options;

import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.zip64.DataSourceZip64;

import io.Files;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.exception.ZipException;

import org.slf4j.LoggerFactory;

import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.VFS;
import std.datasource.abstractions.dao.Path;

public final class MPS_2016 implements CWWorkspace.CWWorkspaceMigration {

  public MPS_2016() {

  }

  @Override
  public boolean isWorkspaceImportNeeded(List<File> paths) {
    // Because this is always false, callers never need the scan methods, and those return fresh
    // empty lists.
    return false;
  }

  @Override
  public List<CWWorkspace.CWDetachedProject> scanPaths(List<File> paths) {
    List<CWWorkspace.CWDetachedProject> result = new ArrayList<>();
    return result;
  }

  @Override
  public List<CWWorkspace.CWDetachedProject> scanArchive(File archive) {
    List<CWWorkspace.CWDetachedProject> result = new ArrayList<>();

    return result;
  }

  public static boolean isCWX2(File src) {
    try {
      // An archive counts as this format when a "packs" path resolves from its root; any DSErr
      // makes the result false.
      Result<DTO, DSErr> dataSourceDSErrResult = DS.get(new DataSourceZip64(src), Path.create("packs"));
      return dataSourceDSErrResult.isOk();
    } catch (ZipException e) {
      // A zip that cannot be opened is logged and reported as not this format instead of throwing.
      LoggerFactory.getLogger(MPS_2016.class).warn("failed to detect archive from " + src + ": ", e);
    }
    return false;
  }

  public static boolean isAWIZ(File src) {
    return Archive.isArchive(Options.OptionsBuilder.createDefaultV1().create(), src);
  }

  public static Result<Long, DSErr> unzip(File src, File resultDestDir) {
    try {
      DataSourceZip64 dataSource = new DataSourceZip64(src);
      Files.mkdirs(resultDestDir);
      // Content goes under resultDestDir/project, not directly into resultDestDir, so that sub
      // data source must exist before the copy.
      Result<DataSource, DSErr> projectRootDS = VFS.subDataSource("project", resultDestDir);
      if (projectRootDS.hasErr()) {
        return Result.castErr(projectRootDS);
      }
      // The Long from copyDirectory is passed through unchanged.
      return DS.copyDirectory(dataSource, Path.getRoot(), projectRootDS.get(), Path.getRoot(), null);
    } catch (IOException | ZipException e) {
      // I/O and zip failures are returned as a DSErr rather than thrown.
      return Result.err(DSErr.auto(e));
    }
  }
}
