/*
 * Extends zip4j's ZipFile so a caller can add an entry written through an OutputStream, or a
 * directory entry, to the archive and get the outcome as a Result instead of an exception. The
 * parsed archive model and the model check are private in ZipFile, so they are reached through
 * reflection. Both add operations fetch the model, refuse to update an existing split archive, and
 * hand the model to ZipEngineExtension, which does the writing.
 */
package de.brilaro.zip64;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipModel;
import net.lingala.zip4j.model.ZipParameters;

import std.ExceptionalFunction;
import std.None;
import std.Result;
import std.datasource.DSErr;

public class ZipFileExtension extends ZipFile
{
   public ZipFileExtension( final File file ) throws ZipException
   {
      super( file );
   }

   /**
    * Reads ZipFile's private zipModel field reflectively; a reflection failure is printed and
    * yields null, which the callers below turn into an error result.
    */
   private ZipModel getZipModel()
   {
      ZipModel model = null;
      try
      {
         Field fZipModel = ZipFile.class.getDeclaredField( "zipModel" );
         fZipModel.setAccessible( true );
         model = (ZipModel)fZipModel.get( this );
      }
      catch ( NoSuchFieldException e )
      {
         e.printStackTrace();
      }
      catch ( IllegalAccessException e )
      {
         e.printStackTrace();
      }
      return model;
   }

   /**
    * Invokes ZipFile's private checkZipModel on this instance; every reflection failure, including
    * an exception thrown inside checkZipModel itself (wrapped in InvocationTargetException), is
    * rethrown as a ZipException.
    */
   public void checkZipModelPriv() throws ZipException
   {
      try
      {
         Method m = ZipFile.class.getDeclaredMethod( "checkZipModel", new Class<?>[ 0 ] );
         m.setAccessible( true );
         m.invoke( this, new Object[ 0 ] );
      }
      catch ( NoSuchMethodException e )
      {
         throw new ZipException( e );
      }
      catch ( InvocationTargetException e )
      {
         throw new ZipException( e );
      }
      catch ( IllegalAccessException e )
      {
         throw new ZipException( e );
      }
   }

   public <Res> Result<Res, DSErr> addStream(
      final ExceptionalFunction<Result<Res, DSErr>, OutputStream, IOException> streamProducer,
      ZipParameters parameters,
      final Zip64 zip )
   {
      try
      {
         // Validation failures are thrown rather than returned so that the catch at the end turns
         // them, like any other exception, into Result.err.
         if ( streamProducer == null )
         {
            throw new ZipException( "streamProducer is null, cannot add file to zip" );
         }
         if ( parameters == null )
         {
            throw new ZipException( "zip parameters are null" );
         }
         // Turns off zip4j's background-thread mode so the operation runs on the calling thread.
         setRunInThread( false );
         ZipModel zipModel = getZipModel();
         if ( zipModel == null )
         {
            throw new ZipException( "internal error: zip model is null" );
         }
         // Adding to an archive that already exists is refused when it is split, since zip4j
         // cannot update split or spanned files.
         if ( zip.isExistingFile() && zipModel.isSplitArchive() )
         {
            throw new ZipException(
               "Zip file already exists. Zip file format does not allow updating split/spanned files" );
         }

         return new ZipEngineExtension( zipModel ).addStreamToZip( streamProducer, parameters );

      }
      catch ( Exception e )
      {
         return Result.err( DSErr.auto( e ) );
      }
   }

   /**
    * Adds a directory entry after the same checks as addStream; any exception becomes Result.err.
    */
   public Result<None, DSErr> mkDir( ZipParameters parameters,
                                                                                        Zip64 zip )
   {
      try
      {

         if ( parameters == null )
         {
            throw new ZipException( "zip parameters are null" );
         }
         setRunInThread( false );
         ZipModel zipModel = getZipModel();
         if ( zipModel == null )
         {
            throw new ZipException( "internal error: zip model is null" );
         }
         if ( zip.isExistingFile() && zipModel.isSplitArchive() )
         {
            throw new ZipException(
               "Zip file already exists. Zip file format does not allow updating split/spanned files" );
         }

         return new ZipEngineExtension( zipModel ).mkDir( parameters );

      }
      catch ( Exception e )
      {
         return Result.err( DSErr.auto( e ) );
      }
   }
}
