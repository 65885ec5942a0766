/*
 * Moves prints projects off picasa resource ids. needsMigration detects prints whose resource
 * belongs to the "picasa" data source. migrateProject then rewrites each such print to the id the
 * mapper returns, and removes prints that have no mapping. A project without a model needs no
 * migration and is left unchanged.
 */
package de.brilaro.cewe.applib.print.util;

import de.brilaro.cewe.applib.core.utils.googlePhotosMigration.GooglePhotosMigration;
import de.brilaro.cewe.prints.CWProjectAbstractPrints;
import de.brilaro.cewe.prints.model.Print;
import de.brilaro.cewe.prints.model.PrintCollection;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.googlephotosmigration.PicasaToGooglePhotosMapper;

import java.util.ArrayList;
import java.util.List;

import std.datasource.abstractions.dao.Id;

public class GooglePhotosPrintsMigration implements GooglePhotosMigration.ProjectMigrator
{
   @Override
   public boolean needsMigration(CWProject project, List<Id> outPicasaIds)
   {
      CWProjectAbstractPrints prints = (CWProjectAbstractPrints) project;
      if (!prints.getModel().isPresent())
      {
         return false;
      }

      boolean hit = false;
      // If outPicasaIds is null, the method returns true at the first picasa print. Otherwise it
      // scans every print and adds each picasa id; an id used by several prints is added once per
      // print.
      for (Print p : prints.getModel().get().prints())
      {
         if ((p.resource().get()).getDataSourceId().equals("picasa"))
         {
            if (outPicasaIds != null)
            {
               outPicasaIds.add(p.resource().get());
               hit = true;
            }
            else
               return true;
         }
      }

      return hit;
   }

   @Override
   public void migrateProject(PicasaToGooglePhotosMapper migration, CWProject project) throws Exception
   {
      CWProjectAbstractPrints prints = (CWProjectAbstractPrints) project;
      if (!prints.getModel().isPresent())
      {
         return;
      }

      // Prints without a mapped id are removed only after the loop, not while iterating over the
      // same list.
      List<Print> prune = new ArrayList<>(64);
      for (Print p : prints.getModel().get().prints())
      {
         Id id = p.resource().get();
         if (id.getDataSourceId().equals("picasa"))
         {
            Id newId = migration.mapPicasaId(id);
            if (newId != null)
            {
               p.resource().set(newId);
            }
            else
            {
               prune.add(p); // there is no mapped id for this print
            }
         }
      }

      for (Print p : prune)
      {
         prints.getModel().get().prints().remove(p);
      }
   }
}
