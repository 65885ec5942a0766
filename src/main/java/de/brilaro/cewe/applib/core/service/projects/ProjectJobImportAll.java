/*
 * Imports every archive the workspace reports as importable, then loads each project id the import
 * returns, only to log whether it loads and has a model. An archive is deleted once its import
 * yields at least one project id, whatever those loads show; an archive that yields none stays in
 * place, so a later run tries it again. Instances have no real project and share one job id, built
 * once when the class is loaded.
 */
package de.brilaro.cewe.applib.core.service.projects;

import de.brilaro.cewe.project.CWProject;
import de.brilaro.core.json.JSONObject;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.slf4j.LoggerFactory;

import std.Result;
import std.datasource.DSErr;

/**
 * ProjectJob which will import all importable archives from the workspace-dir
 */
public class ProjectJobImportAll extends ProjectJob{
   /**
    * The UUID is drawn once during class initialization, so the id is the same for every instance
    * in one process and different in the next run.
    */
   public final static String DUMMY_PROJECT_ID = "import_all " + UUID.randomUUID().toString();

   ProjectJobImportAll(ServiceProjects parent) {
      super(parent, DUMMY_PROJECT_ID);
   }

   @Override
   public void process() throws ProcessingException {
      List<File> archives = getWorkspace().getImportableArchives();
      LoggerFactory.getLogger(getClass()).info("importable archives: {}", archives.size());
      for (File archive : archives) {
         LoggerFactory.getLogger(getClass()).info("trying to import: {}", archive);
         List<String> importedProjects = getWorkspace().importArchive(archive);
         LoggerFactory.getLogger(getClass()).info("importer is done, checking if model succeeded...");
         for(String projectId : importedProjects) {
            LoggerFactory.getLogger(getClass()).info("...imported as {}", projectId);
            // This load is diagnostic only: its outcome is logged and has no effect on whether the
            // archive is deleted below.
            Result<? extends CWProject<?>, DSErr> cwProject = getWorkspace().load(projectId);
            if (cwProject.isOk()) {
               if(cwProject.get().getModel().isPresent()) {
                  LoggerFactory.getLogger(getClass()).info("...project can be loaded and model looks fine");
               } else {
                  LoggerFactory.getLogger(getClass()).info("...project can be loaded but does not contain a model!");
               }
            } else {
               LoggerFactory.getLogger(getClass()).info("...unable to load project, perhaps of unsupported type");
            }
         }

         // Deletion depends only on the import returning a non-empty id list, so an archive whose
         // projects fail to load is still removed.
         if(!importedProjects.isEmpty()) {
            archive.delete();
            LoggerFactory.getLogger(getClass()).info("...deleted import archive -> {}", archive);
         } else  {
            LoggerFactory.getLogger(getClass()).info("...was not able to import, keeping for next time -> {}", archive);
         }
      }
   }

   @Override
   public QueueJobKind getKind() {
      return QueueJobKind.IMPORT_ALL;
   }

   @Override
   JSONObject toJson() {

      return null;
   }

}
