/*
 * Loads address-entry configuration from a data-source directory and merges it into the requested
 * layout: field definitions, country overrides, state lists and layout files. Layout lookup walks
 * a chain of layout files from the most specific file towards the default file, and hands the
 * whole chain to the first file. The nested Cache owns one directory in a data source. It replaces
 * that directory from a ZIP stream together with a stored timestamp, and memoizes layouts per
 * name, country and partner. Cache lookups call awaitLoaded first, so they proceed only after the
 * startup timestamp read or an import has signalled mLoaded.
 */
package de.brilaro.cewe.resources.address_layouts;

import de.brilaro.cewe.resources.address_layouts.xml.Country;
import de.brilaro.cewe.resources.address_layouts.xml.CountryStates;
import de.brilaro.cewe.resources.address_layouts.xml.Field;
import de.brilaro.cewe.resources.address_layouts.xml.Layout;
import de.brilaro.cewe.resources.address_layouts.xml.Layouts;
import de.brilaro.core.concurrent.ConditionalValue;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.concurrent.SimpleCondition;
import de.brilaro.core.io.UtilIO;
import de.brilaro.xml.serializer.reflection.XMLHelper;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import std.Err;
import std.Lang;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DSHandle;
import std.datasource.DataSource;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

/**
 * Helper class for reading a specific address layout from a source. The content will be merged together: Fields + Layout should be
 * consistent.
 */
public class AddressLayout
{
   /**
    * Last link of layout chains in readLayouts; a chain that reaches it without a reference stops
    * there.
    */
   protected static final String   DEFAULT_LAYOUTS_FILE = "address-layouts-default.xml";
   protected static final String   LAYOUTS_PREFIX       = "address-layouts-";
   /**
    * Country overrides come from the layouts file with the INT suffix, while COUNTRIES names the
    * separate registration-country and state file that readStates reads.
    */
   protected static final String   COUNTRIES_FILE       = LAYOUTS_PREFIX + "INT.xml";
   protected static final String   FIELD_DEFINITIONS_FILE = "field-definitions.xml";
   protected static final String   COUNTRIES             = "registration-countries.xml";
   


   /**
    * Reads fields from the given source.
    *
    * @param src the source directory, containing the usual stuff
    * @param id the id of the parent directory
    * @param country the country, with respect to which the fields should be adapted
    * @return the new fields or throws exception of any io problem arises
    * @throws IOException
    */
   public static Field.Fields readFields(DSHandle src, Id id, String country, int domain) throws IOException, InterruptedException
   {
      Field.Fields ret;

      ret = readFields(src, id);
      Interrupt.check();
      if(ret == null){
         throw new FileNotFoundException("fields definitions file not found");
      }

      Country.Countries countries = readCountries(src, id);
      Interrupt.check();
      if(countries == null){
         throw new FileNotFoundException("country defs file not found");
      }

      // Each field is changed in place by the chosen country's entry, so the returned set is the
      // general definitions adjusted for that one country.
      Country countryXml = countries.getCountry(country);
      for( Field f : ret.getFields() )
      {
         f.overrideWith(countryXml);
      }

      return ret;
   }

   /**
    * Reads a specific layout from the given source.
    *
    * @param src the source directory, containing the usual stuff
    * @param id the id of the parent directory
    * @param layout the layout id
    * @param country the country, with respect to which the fields should be adapted
    * @return the layout or throws exception of any io problem arises
    * @throws IOException
    */
   public static Layout readLayout(DSHandle src, Id id, String layout, String country, int domain) throws IOException, InterruptedException
   {
      Layout ret;

      Field.Fields fields = readFields(src, id);
      Interrupt.check();
      if(fields == null){
         throw new FileNotFoundException("fields definitions file not found");
      }

      Country.Countries countries = readCountries(src, id);
      Interrupt.check();
      if(countries == null){
         throw new FileNotFoundException("country defs file not found");
      }

      // Candidates are tried in this order: partner file, then country file, then default. For
      // domain 12 and country DE this tries address-layouts-12.xml, then address-layouts-DE.xml,
      // then address-layouts-default.xml. Domain 0 skips the partner file.
      Layouts[] layouts = null;
      if(domain!=0)
      {
          layouts = readLayouts(src, id, String.format("%s%d.xml", LAYOUTS_PREFIX, domain));
          Interrupt.check();
      }
      if(layouts==null)
      {
          layouts = readLayouts(src, id, String.format("%s%s.xml", LAYOUTS_PREFIX, country));
          Interrupt.check();
      }
      if(layouts==null)
      {
          layouts = readLayouts(src, id, DEFAULT_LAYOUTS_FILE);
      }
      if(layouts==null){
         throw new IOException("absolutely no layouts found (spec nor default)!");
      }


      // The first element is the file the chain started from; it resolves the named layout against
      // the whole chain, ordered from that file towards the default.
      ret = layouts[0].getLayout(layout, layouts);
      if(ret==null)
      {
         throw new FileNotFoundException(String.format("Layout '%s' not found", layout));
      }
      Country.Countries countryXml = countries;
      // Rows are rebuilt from the field definitions and this country's entry, so a layout memoized
      // by Cache already carries these country adjustments.
      ret.redefineRows(fields, countryXml.getCountry(country));
      Interrupt.check();
      return ret;
   }

   /**
    * Reads the given layouts file and all layouts files it references, ending with the default file.
    *
    * @param src the source directory, containing the usual stuff
    * @param id the id of the parent directory
    * @param filename the file name to load
    * @return null, if nothing
    * @throws java.io.IOException
    */
   public static Layouts[] readLayouts(DSHandle src, Id id, String filename) throws IOException, InterruptedException
   {
      // Files are collected in chain order, and each file's spec is derived from its own file
      // name.
      ArrayList<Layouts> list = new ArrayList<>();
      try
      {
         String currentFile = filename;
         do
         {
            Id fileId = Id.createChild(id, currentFile);
            Result result = DS.get(src, fileId);
            // Only a missing file ends the chain quietly, keeping the files read so far. For the
            // first file, this leaves the list empty.
            if(result.hasErr())
            {
               // a missing file ends the chain, any other error is fatal
               if(!Lang.matchTrace((Err) result.getErr(),
                                   Lang.unmatched(e -> false),
                                   Lang.is(DSErr.class, DSErr.DSErrType.ResourceNotFound, e -> true)))
               {
                  throw new IOException(((DSErr) result.getErr()).asException());
               }
               break;
            }
            Layouts layouts;
            layouts = DS.read(src, fileId, (inputStream)->{
                           Layouts _layouts = new Layouts();
                           try
                           {
                              _layouts.readFromSteam(inputStream);
                              return Result.ok(_layouts);
                           }
                           catch(Exception e)
                           {
                              return Result.err(DSErr.auto(e));
                           }
                        }).assertOk().get();
            list.add(layouts);

            layouts.setSpec(Layouts.specFromFilename(currentFile));
            // A file that names a reference continues with that file. A file without one is linked
            // to the default file unless it is the default file itself. For example,
            // address-layouts-DE.xml without a reference yields [DE, default].
            if(layouts.getReference()!=null)
            {
               currentFile = layouts.getReferencedLayoutFile();
            }
            else
            {
               if(!currentFile.equals(DEFAULT_LAYOUTS_FILE))
               {
                  layouts.setReference(Layouts.specFromFilename(DEFAULT_LAYOUTS_FILE));
                  currentFile = DEFAULT_LAYOUTS_FILE;
               }
               else
               {
                  currentFile = null; // default file reached, end of chain
               }

            }

         }
         while(currentFile != null);
      }
      catch(Throwable ex1)
      {
          Interrupt.check();
          if(Interrupt.traceContainsInterrupt(ex1)){
              throw new InterruptedException();
          }
          throw new IOException(ex1);
      }
      // Null here is what makes readLayout move on to its next candidate file.
      if(list.isEmpty())
      {
         return null;
      }
      return list.toArray(new Layouts[list.size()]);
   }

   /**
    * Reads the country definitions.
    *
    * @param src the source directory, containing the usual stuff
    * @param id the id of the parent directory
    * @return the parsed countries
    * @throws IOException
    */
   public static Country.Countries readCountries(DSHandle src, Id id) throws IOException, InterruptedException
   {
      try
      {


         // The reader parses the document root into Country.Countries; a parse failure becomes a
         // DSErr result, and assertOk turns it into an exception for the catch below.
         return DS.read(src, Id.createChild(id, COUNTRIES_FILE), (inputStream)->{
             try
             {
                 XMLUnmarshaller unmarshaller = new XMLUnmarshaller();
                 Country.Countries _countries = unmarshaller.unmarshal(XMLHelper.load(inputStream).getDocumentElement(), Country.Countries.class);
                 return Result.ok(_countries);
             }
             catch(Exception e)
             {
                 return Result.err(DSErr.auto(e));
             }
         }).assertOk().get();
      }
      catch(Throwable ex1)
      {
           Interrupt.check();
          if(Interrupt.traceContainsInterrupt(ex1)){
              throw new InterruptedException();
          }
          throw new IOException(ex1);
      }

   }

   /**
    * Reads the field definitions.
    *
    * @param src the source directory, containing the usual stuff
    * @param id the id of the parent directory
    * @return the parsed fields
    * @throws IOException
    */
   public static Field.Fields readFields(DSHandle src, Id id) throws IOException, InterruptedException
   {
      try
      {

         return DS.read(src, Id.createChild(id, FIELD_DEFINITIONS_FILE), (inputStream)->{
             try
             {
                 XMLUnmarshaller unmarshaller = new XMLUnmarshaller();
                 Field.Fields _fields = unmarshaller.unmarshal(XMLHelper.load(inputStream).getDocumentElement(), Field.Fields.class);
                 return Result.ok(_fields);
             }
             catch(Exception e)
             {
                 return Result.err(DSErr.auto(e));
             }
         }).assertOk().get();
      }
      catch(Throwable ex1)
      {
          Interrupt.check();
          if(Interrupt.traceContainsInterrupt(ex1)){
              throw new InterruptedException();
          }
          throw new IOException(ex1);
      }
   }

   /**
    * Reads the registration-country file rather than the layouts INT file, mapping each country to
    * its state list; failures are handled as in readCountries.
    */
   public static CountryStates.Countries readStates(DSHandle src, Id id) throws IOException, InterruptedException
   {
      try
      {


         return DS.read(src, Id.createChild(id, COUNTRIES), (inputStream)->{

              try
             {
                 XMLUnmarshaller unmarshaller = new XMLUnmarshaller();
                 CountryStates.Countries _countries = unmarshaller.unmarshal(XMLHelper.load(inputStream).getDocumentElement(), CountryStates.Countries.class);
                  return Result.ok(_countries);
             }
             catch(Exception e)
             {
                 return Result.err(DSErr.auto(e));
             }
         }).assertOk().get();
      }
      catch(Throwable ex1)
      {
           Interrupt.check();
          if(Interrupt.traceContainsInterrupt(ex1)){
              throw new InterruptedException();
          }
          throw new IOException(ex1);
      }
   }

   public static class Cache
   {

      DataSource datasource;
      /**
       * Cache directory, also used as the lock around every read, write or delete of its contents.
       */
      Id basepath;
      /**
       * Memo of loaded layouts ordered by Entry. Its monitor guards the set itself, while each
       * Entry's monitor guards that entry's layout.
       */
      TreeSet<Cache.Entry> entries;
      /**
       * Reads the stored timestamp at startup; it is killed before an import or reset so it cannot
       * overwrite their state.
       */
      Thread mLoaderThread;
      /**
       * Positive when the directory holds a completed import, -1 after a failed read or import, 0
       * after reset.
       */
      ConditionalValue<Long> mTimestamp;
      /**
       * Signalled only after a successful startup read or a successful import; cache lookups wait
       * on it.
       */
      SimpleCondition mLoaded;


      public Cache(final DataSource datasource, final Id basepath){
         this.entries = new TreeSet<>();
         this.mTimestamp = new ConditionalValue<>();
         this.mLoaded = new SimpleCondition();

         this.datasource = datasource;
         this.basepath = basepath;
         // The constructor waits on this, so the loader thread has started running before the
         // constructor returns.
         SimpleCondition startupSignal = new SimpleCondition();
         this.mLoaderThread = Forked.fork(()-> {
            startupSignal.signal();
            try
            {
               long timestamp = readTimestamp();
               mTimestamp.set(timestamp);
               mLoaded.signal();
            }
            catch(Exception ex)
            {

               mTimestamp.set(-1L);
            }

         });
         try
         {
           startupSignal.await();
         }
         catch(InterruptedException ex)
         {
            // The constructor cannot throw InterruptedException, so the interrupt flag is restored
            // for the caller instead.
            Thread.currentThread().interrupt();
         }
      }

      protected Id getTimestampId(){
         return Id.createChild(basepath, "timestamp");
      }

      protected synchronized void writeTimestamp(DataSourceTransaction tx, long timestamp) throws IOException, InterruptedException{
         synchronized(basepath)
         {
            try
            {
               // Written as an 8-byte long through DataOutputStream within the caller's
               // transaction, in the same transaction as the imported files.
               DS.write(tx, getTimestampId(), (outputStream)->{
                  new DataOutputStream(outputStream).writeLong(timestamp);
                  return Result.none();
               }).assertOk();
            }
            catch(Throwable ex)
            {
               throw new IOException(ex);
            }
            finally
            {
               Interrupt.check();
            }
         }
      }

      protected synchronized long readTimestamp() throws IOException, InterruptedException{
         // Mutable holder that the reader lambda can set, since lambdas cannot assign local
         // variables.
         final AtomicLong timestamp = new AtomicLong(-1);
         synchronized(basepath)
         {
            try
            {
               DS.read(datasource, getTimestampId(), (inputStream)->{
                  timestamp.set(new DataInputStream(inputStream).readLong());
                  return Result.none();
               }).assertOk();
            }
            catch(Throwable ex)
            {
                // A missing timestamp resource becomes FileNotFoundException, so callers can tell
                // an empty cache from a broken one.
                if(Lang.matchTrace(ex,
                                   Lang.unmatched(e -> false),
                                    Lang.is(DSErr.class, DSErr.DSErrType.ResourceNotFound, e -> true)))
                {
                    throw new FileNotFoundException();
                }
               throw new IOException(ex);
            }
            finally
            {
               Interrupt.check();
            }
         }
         return timestamp.get();
      }

      protected void setOnDiskTimestamp(DataSourceTransaction tx,long t)throws IOException, InterruptedException{
         // Holding mTimestamp's monitor means concurrent callers of this method update the stored
         // timestamp and the in-memory timestamp as one step.
         synchronized(mTimestamp)
         {
            writeTimestamp(tx, t);
            mTimestamp.set(t);
         }
      }

      /**
       * Returns false for -1 (failed), for 0 (reset) and when interrupted, restoring the interrupt
       * flag in that case.
       */
      public boolean isValid(){
         try
         {
            Long l = mTimestamp.get();
            return l.longValue() > 0L;
         }
         catch(InterruptedException ex)
         {
            Thread.currentThread().interrupt();
            return false;
         }
      }

      public long getOnDiskTimestamp() throws InterruptedException {
         return mTimestamp.get();
      }

      public void awaitLoaded() throws InterruptedException{
         mLoaded.await();
      }

      public void streamZIPToDisk(InputStream zipStream, long timestamp) throws IOException, InterruptedException
      {

         // The startup loader is stopped first so it cannot set the timestamp or signal mLoaded
         // while the directory is being replaced.
         Interrupt.killThread(mLoaderThread);
         // Holding entries for the whole import keeps getLayout from finding or adding memo
         // entries until the new files are in place.
         synchronized(entries)
         {
            entries.clear();
            synchronized(basepath)
            {
               try
               {
                  DS.executeTransaction(datasource, DataSource.IsolationLevel.Default, (tx)->{
                     try
                     {
                         // Both conditions are reset before the old directory is deleted, so
                         // lookups arriving during the import see the cache as not loaded.
                         mLoaded.reset();
                         mTimestamp.reset();
                         DS.delete(tx,basepath).assertOk();
                         ZipInputStream zipInputStream = new ZipInputStream(zipStream);
                         ZipEntry e;
                         // Directory entries are skipped. Each file entry is streamed into its own
                         // resource at basepath plus the entry's path; for example, entry
                         // layouts/x.xml goes under basepath/layouts/x.xml.
                         while((e = zipInputStream.getNextEntry()) != null){
                             if(e.isDirectory())continue;
                             try
                             {
                                 // Refuses absolute names and names with a .. segment, so no entry
                                 // is written outside basepath.
                                 if(!staysInsideBase(e.getName()))
                                 {
                                    throw new IOException("invalid zip entry name: " + e.getName());
                                 }
                                 DS.write(tx,Id.createChild(basepath.toPath().concate(Path.parse(e.getName()).asNullable()).toId("cw")),
                                                            (outputStream)->{
                                        try
                                        {
                                           UtilIO.transfer(zipInputStream, outputStream);
                                           return Result.none();
                                        }
                                        catch(Exception ex)
                                        {
                                           return Result.err(DSErr.auto(ex));
                                        }
                                 }).assertOk();


                             }
                             catch(Throwable ex)
                             {
                                 // Returning an error ends the transaction lambda at the first bad
                                 // entry; assertOk then throws, and the outer catch marks the
                                 // cache invalid.
                                 return Result.err(DSErr.auto(ex));
                             }
                         }
                         // The timestamp is written last in the same transaction, so mLoaded is
                         // signalled only after every entry was written.
                         setOnDiskTimestamp(tx, timestamp);
                         mLoaded.signal();
                        return Result.none();
                     }
                     catch(Throwable ex)
                     {
                         return Result.err(DSErr.auto(ex));
                     }
                  }).assertOk();
               }
               catch(Throwable ex)
               {
                   // A failed import leaves the cache invalid but lets timestamp readers proceed.
                   mTimestamp.set(-1L);
                   if(Interrupt.traceContainsInterrupt(ex)){
                       throw new InterruptedException();
                   }
                   throw new IOException(ex);
               }

            }
         }
      }

      /**
       * Both / and \ separators are checked. For example, a/b.xml passes, while /a, \a, ../a and
       * a\..\b fail. Segments such as ..x pass, because only an exact .. segment is refused.
       */
      private static boolean staysInsideBase(String name)
      {
         if(name.startsWith("/") || name.startsWith("\\"))
         {
            return false;
         }
         for(String segment : name.split("[/\\\\]"))
         {
            if(segment.equals(".."))
            {
               return false;
            }
         }
         return true;
      }

      public void reset()
      {
         try
         {
            Interrupt.killThread(mLoaderThread);
         }
         catch(InterruptedException ex)
         {
            Thread.currentThread().interrupt();
         }

         // With mLoaded reset and the timestamp at 0, isValid reports false, and lookups wait
         // until the next successful import signals mLoaded.
         mLoaded.reset();
         mTimestamp.set(0L);
         synchronized(basepath)
         {
            DS.delete(datasource, basepath);
         }
         synchronized(entries)
         {
            entries.clear();
         }

      }

      /**
       * Memo key and slot. Ordering compares layout name, then iso code, then partner, so entries
       * with equal values are the same key in the TreeSet.
       */
      protected static class Entry implements Comparable<Entry>
      {

         String layout_name;
         String isocode;
         int    partner;
         /**
          * Filled lazily by Cache.getLayout under this entry's monitor; null means not yet loaded.
          */
         Layout layout;

         public Entry(String layout_name, String isocode, int partner){
            this.layout_name = layout_name;
            this.isocode = isocode;
            this.partner = partner;
         }

         public Layout getLayout(){
            return layout;
         }

         public void setLayout(Layout v){
            this.layout = v;
         }

         public int compareTo(Cache.Entry entry){
            int diff = this.layout_name.compareTo(entry.layout_name);
            if(diff != 0)
            {
               return diff;
            }
            diff = this.isocode.compareTo(entry.isocode);
            if(diff != 0)
            {
               return diff;
            }
            diff = this.partner - entry.partner;
            if(diff != 0)
            {
               return diff;
            }
            return 0;
         }
      }
      
      /**
       * Re-reads and merges the field and country files on each call; the results are not
       * memoized.
       */
      public Field.Fields loadFields(String country, int domainId) throws IOException, InterruptedException{
         awaitLoaded();
         return readFields(datasource, basepath, country, domainId);
      }

      public Layout getLayout(String layoutName, String isocode, int partner)throws IOException, InterruptedException{
         awaitLoaded();
         Cache.Entry entrytmp = new Cache.Entry(layoutName, isocode, partner);


         Cache.Entry e;

         synchronized(entries)
         {
            // floor returns the greatest entry not above the probe. Only an exact compareTo match
            // counts as a hit; otherwise the probe itself becomes the new memo entry.
            Cache.Entry tmp = entries.floor(entrytmp);
            if(tmp == null || tmp.compareTo(entrytmp) != 0)
            {
               e = entrytmp;
               entries.add(e);
            }
            else
            {
               e = tmp;
            }
         }

         // Locking the entry rather than the set lets different layouts load in parallel, while
         // concurrent requests for the same key load it only once. A failed read leaves layout
         // null, so the next call tries again.
         synchronized(e)
         {
            if(e.layout == null)
            {
               e.layout = readLayout(datasource, basepath, layoutName, isocode, partner);
            }
            return e.layout;
         }
      }

      /**
       * Unlike getLayout, states and countries are re-read from the data source on every call.
       */
      public List<CountryStates.State> getStates(String isoCode) throws IOException, InterruptedException{
         awaitLoaded();
         return readStates(datasource, basepath).getStates(isoCode);
      }

      public CountryStates.Countries getCountries() throws InterruptedException, IOException
      {
         awaitLoaded();
         return readStates(datasource, basepath);
      }
   }
}
