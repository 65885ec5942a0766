/*
 * Registers the photo bucket data source with the source-manager base class, together with its
 * title, icon and description resources. Login checks the bucket and logs into every registered
 * source whose data source id occurs among the bucket's ids. These are the sources that the
 * transaction later sends queries and reads to. The source is visible only while the bucket exists
 * and holds at least one id. It reports itself as offline and without a metadata API.
 */
package de.brilaro.cewe.applib.core.photobucket;

import de.brilaro.android.sourcemanager.BaseSource;
import de.brilaro.android.sourcemanager.ContextProvider;
import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.views.filepicker.PhotoBucket;

import java.util.List;

import std.None;
import std.Result;
import std.concurrent.AsyncErr;
import std.datasource.DSErr;
import std.datasource.abstractions.dao.Id;

public class SourcePhotoBucket extends BaseSource<DataSourcePhotoBucket>
{
   public final static String ID = "SourcePhotoBucket";


   public SourcePhotoBucket()
   {
      // The base class gets DataSourcePhotoBucket.ID as its data source id, while getId below
      // returns this class's own ID, so the two ids differ.
      super(DataSourcePhotoBucket.ID, //
            R.string.vfs_photobucket, //
            R.drawable.ico_bookmark, //
            R.string.vfs_photobucket_description);
   }

   @Override
   protected DataSourcePhotoBucket createDataSource()
   {
      // The no-argument constructor turns the internal cache flag on.
      return new DataSourcePhotoBucket();
   }

   @Override
   protected Result<None, DSErr> loginInternal(ContextProvider contextProvider)
   {
      // Without a bucket, login succeeds without doing anything.
      PhotoBucket bucket = getDataSource().getBucket();
      if (bucket != null)
      {
         // An error from exists fails the login; a bucket that does not exist lets it succeed
         // without logging into other sources.
         Result<Boolean, DSErr> exists = bucket.exists();
         if (exists.isOk())
         {
            if (exists.get())
            {
               List<Id> idList = bucket.getIdList();
               List<ISourceManager.ISource> allSources = SourceManager.get().getSources();

               // Every id is checked against every registered source. A source is logged in once
               // for each matching id, so ids [a@X, b@X] await X's login twice.
               for (Id id : idList)
               {
                  for (ISourceManager.ISource source : allSources)
                  {
                     if (source.getDataSource().getId().equals(id.getDataSourceId()))
                     {
                        // await blocks until the login completes; the first failed login stops the
                        // loop and becomes the result.
                        Result<None, AsyncErr> await = source.login(contextProvider).await();
                        if (await.hasErr())
                        {
                           return Result.err(DSErr.auto(await.asException()));
                        }
                     }
                  }
               }
            }

         }
         else
         {
            return Result.err(exists.getErr());
         }
      }
      return Result.ok(None.NIL);

   }

   @Override
   public boolean isVisible()
   {
      PhotoBucket bucket = getDataSource().getBucket();

      if (bucket != null)
      {
         Result<Boolean, DSErr> exists = bucket.exists();
         if (exists.isOk())
         {
            // An error from exists, a missing bucket or an empty id list all count as not visible.
            if (exists.get() && !bucket.getIdList().isEmpty())
            {
               return true;
            }
         }
      }

      return false;
   }

   @Override
   public boolean isOnlineSource()
   {
      return false;
   }

   @Override
   public boolean hasMetaDataAPI()
   {
      return false;
   }

   @Override
   public String getId()
   {
      return ID;
   }

   @Override
   public int getPreferredLocation()
   {
      return 1;
   }

}
