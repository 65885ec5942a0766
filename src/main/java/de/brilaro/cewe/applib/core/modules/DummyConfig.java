package de.brilaro.cewe.applib.core.modules;

import de.brilaro.cewe.app.CWConfigAbstraction;
import de.brilaro.cewe.app.CWConfigTestImpl;
import de.brilaro.core.collections.IEntry;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A configuration in memory over another one: an entry starts as a copy of the other's, and what
 * is set here stays here (nothing is committed or saved).
 */
public class DummyConfig extends CWConfigTestImpl {
   private final CWConfigAbstraction mSource;
   private final Set<String> mNames = new LinkedHashSet<>();

   public DummyConfig(final CWConfigAbstraction source) {
      mSource = source;
   }

   @Override public synchronized IEntry getEntry(final String name) {
      final IEntry entry = super.getEntry(name);
      if (mNames.add(name) && mSource != null) {
         final IEntry original = mSource.getEntry(name);
         try {
            entry.setType(original.getType());
         } catch (ClassNotFoundException e) {
            entry.setType(String.class);
         }
         entry.setDefaultValue(original.getDefaultValue());
         entry.setDescription(original.getDescription());
         entry.setValue(original.getValue());
      }
      return entry;
   }

   /** The keys of the configuration below and those used here. */
   @Override public synchronized List<String> getKeys() {
      final Set<String> keys = new LinkedHashSet<>(mSource != null ? mSource.getKeys() : new ArrayList<>());
      keys.addAll(mNames);
      return new ArrayList<>(keys);
   }

   @Override public String getAbstractionName() {
      return "DUMMY";
   }
}
