/*
 * Shares layout metadata and templates read from a DataSource among callers through manual
 * reference counts. LoadedLayouts reuses a live Layouts for a collection name when one exists,
 * where a null name selects the default set, and hands out counted references. A new Layouts
 * starts a background thread that reads its metadata file, and its getters block until that thread
 * signals completion. When a Layouts count falls to zero, a callback drops it from the shared
 * list. Several names are served by a LayoutsAggregate over one Layouts each, and LayoutsDelegate
 * wraps any ILayouts behind a separate count. Each addRef must be balanced by one release.
 */
package de.brilaro.cewe.resources.internal;

import de.brilaro.cewe.resources.LayoutProvider;
import de.brilaro.cewe.resources.layout.LayoutMeta;
import de.brilaro.cewe.resources.layout.Template;
import de.brilaro.core.log.Log;
import de.brilaro.xml.serializer.reflection.XMLHelper;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import std.Err;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.Id;

public class LayoutRefs {


    /**
     * Registry that every loadLayouts lookup goes through; loadedLayouts and userRegisteredLayouts
     * are only touched while holding this object's monitor.
     */
    static class LoadedLayouts {
        ArrayList<Layouts> loadedLayouts = new ArrayList<>();
        /**
         * Entries stored by setLayouts; for a non-null name they win over loaded collections, and
         * they are not counted when stored, only when handed out.
         */
        Map<String, ILayouts> userRegisteredLayouts = new TreeMap<>();
        DataSource layoutsDataSource;

        public LoadedLayouts(DataSource layoutsDs) {
            layoutsDataSource = layoutsDs;
        }

        /**
         * Returns an ILayouts that already holds one reference for the caller, or null when called
         * with no names.
         */
        public ILayouts loadLayouts(String... layouts) {
            if (layouts.length == 0) {
                return null;
            }
            if (layouts.length == 1) {
                synchronized (this) {
                    // A null name means the default collection, so the scan looks for a live
                    // Layouts whose layoutCollection is also null.
                    if (layouts[0] == null) {
                        for (Layouts layouts1 : loadedLayouts) {
                            // tryRef fails for instances whose count already fell to zero and are
                            // about to leave the list, so those are never revived.
                            if (layouts1.tryRef()) {
                                if (layouts1.layoutCollection == null) {
                                    return layouts1;
                                } else {
                                    // Gives back the probe reference taken on an entry that does
                                    // not match.
                                    layouts1.release();
                                    continue;
                                }
                            }
                        }

                    } else {

                        // Registered entries are checked before loaded ones.
                        ILayouts layouts1 = userRegisteredLayouts.get(layouts[0]);
                        if (layouts1 != null) {
                            layouts1.addRef();
                            return layouts1;
                        }

                        for (Layouts layouts2 : loadedLayouts) {
                            if (layouts2.tryRef()) {
                                if (layouts[0].equals(layouts2.layoutCollection)) {
                                    return layouts2;
                                }

                                layouts2.release();
                            }
                        }
                    }

                    // drops the collection from the loaded list once nobody references it anymore
                    Layouts layouts1 = new Layouts(layoutsDataSource, layouts[0], (layoutRef) -> {
                        // The callback runs on whichever thread does the final release, so it
                        // takes the registry lock itself before removing the entry.
                        synchronized (LoadedLayouts.this) {
                            loadedLayouts.remove(layoutRef);
                        }

                    });
                    // The new instance starts at count zero with its load thread already running;
                    // this reference is the caller's, and adding it to the list under the same
                    // lock lets later calls for the same name find it.
                    layouts1.addRef();
                    loadedLayouts.add(layouts1);
                    return layouts1;
                }
            } else {
                // With several names, each one is loaded on its own through the single-name path,
                // so every element already carries one reference.
                ILayouts[] delegateAr = new ILayouts[layouts.length];

                for (int i = 0; i < delegateAr.length; ++i) {
                    delegateAr[i] = loadLayouts(layouts[i]);
                }

                LayoutsAggregate layoutsAggregate = new LayoutsAggregate(delegateAr);
                ILayouts[] delegates = delegateAr;
                int count = delegateAr.length;

                // The aggregate constructor took its own reference per delegate, so these from
                // loadLayouts are dropped; for names "a" and "b", the count of "a" goes to 1 on
                // loading, 2 in the constructor and back to 1 here, held only by the aggregate.
                for (int i = 0; i < count; ++i) {
                    ILayouts layouts1 = delegates[i];
                    layouts1.release();
                }

                // The caller's reference, leaving the aggregate count at 1 on return.
                layoutsAggregate.addRef();
                return layoutsAggregate;
            }


        }

        /**
         * Registers an ILayouts under key, or unregisters it when null; the key must be non-null
         * because the TreeMap uses natural ordering.
         */
        synchronized void setLayouts(String key, ILayouts layouts) {
            if (layouts == null) {
                userRegisteredLayouts.remove(key);
            } else {
                userRegisteredLayouts.put(key, layouts);
            }

        }
    }

    /**
     * Wraps an ILayouts with its own count and holds one reference on the wrapped object from
     * construction until its own count drops to zero.
     */
    static class LayoutsDelegate implements ILayouts, LayoutProvider.LayoutFilterRef {
        ILayouts layouts;
        AtomicInteger refCount = new AtomicInteger();

        public LayoutsDelegate(ILayouts l) {
            layouts = l;
            layouts.addRef();
        }

        @Override
        public LayoutMeta[] getMetas() throws InterruptedException {
            return layouts.getMetas();
        }

        @Override
        public Template getTemplate(String layoutId) throws Exception {
            return layouts.getTemplate(layoutId);
        }

        @Override
        public Exception getError() throws InterruptedException {
            return layouts.getError();
        }

        @Override
        public void addRef() {
            refCount.incrementAndGet();
        }

        @Override
        public void release() {
            // Only the step to exactly zero releases the wrapped object, and nulling the field
            // keeps that release from repeating.
            if (refCount.decrementAndGet() == 0) {
                if (layouts != null) {
                    layouts.release();
                    layouts = null;
                }
            }
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
            // Garbage collection counts as one more release.
            release();
        }

        /**
         * drop is the LayoutFilterRef name for release.
         */
        @Override
        public void drop() {
            release();
        }
    }

    /**
     * Presents several ILayouts as one, in the order they were given; each delegate gets one
     * reference in the constructor, which release gives back.
     */
    static class LayoutsAggregate implements ILayouts {
        ILayouts[] layouts;
        AtomicInteger refcount = new AtomicInteger();

        public LayoutsAggregate(ILayouts[] delegateAr) {
            layouts = delegateAr;
            ILayouts[] delegates = delegateAr;
            int count = delegateAr.length;

            for (int i = 0; i < count; ++i) {
                ILayouts layouts = delegates[i];
                layouts.addRef();
            }

        }

        /**
         * Set only by getMetas, from the first delegate whose metas are null.
         */
        Exception error;
        LayoutMeta[] delegateLayouts;
        /**
         * Also the monitor that serializes the merge in getMetas.
         */
        AtomicBoolean loaded = new AtomicBoolean();

        @Override
        public LayoutMeta[] getMetas() throws InterruptedException {
            synchronized (loaded) {
                if (!loaded.get()) {
                    ArrayList<LayoutMeta> metas = new ArrayList<>();
                    ILayouts[] delegates = layouts;
                    int count = layouts.length;

                    for (int i = 0; i < count; ++i) {
                        ILayouts layouts1 = delegates[i];
                        LayoutMeta[] m = layouts1.getMetas();
                        // A delegate without metas aborts the merge: its error is kept and an
                        // empty array is returned with loaded still false, so a later call merges
                        // again.
                        if (m == null) {
                            error = layouts1.getError();
                            return new LayoutMeta[0];
                        }

                        metas.addAll(Arrays.asList(m));
                    }

                    // For delegates with 3 and 2 metas this gives one array of 5, ordered by
                    // LayoutMeta.compareByAreaCount.
                    delegateLayouts = metas.toArray(new LayoutMeta[metas.size()]);
                    Arrays.sort(delegateLayouts, LayoutMeta.compareByAreaCount());
                    loaded.set(true);
                }
            }

            return delegateLayouts;
        }

        /**
         * Asks delegates in order and returns the first non-null template; an exception from any
         * delegate propagates at once.
         */
        @Override
        public Template getTemplate(String id) throws Exception {
            ILayouts[] delegates = layouts;
            int count = layouts.length;

            for (int i = 0; i < count; ++i) {
                ILayouts layouts = delegates[i];
                Template t = layouts.getTemplate(id);
                if (t != null) {
                    return t;
                }
            }

            return null;
        }

        @Override
        public Exception getError() throws InterruptedException {
            return error;
        }

        @Override
        public void addRef() {
            refcount.incrementAndGet();
        }

        @Override
        public synchronized void release() {
            // The <= lets calls made after the count passed zero still enter, but the nulled array
            // keeps delegates from being released twice.
            if (refcount.decrementAndGet() <= 0) {
                if (layouts != null) {
                    ILayouts[] delegates = layouts;
                    int count = layouts.length;

                    for (int i = 0; i < count; ++i) {
                        ILayouts layouts = delegates[i];
                        layouts.release();
                    }
                }

                layouts = null;
            }

        }

        @Override
        protected void finalize() throws Throwable {
            // Garbage collection counts as one more release.
            release();
            super.finalize();
        }
    }

    /**
     * One collection's metadata, loaded once in the background, plus templates parsed on demand
     * and kept in cache.
     */
    static class Layouts implements ILayouts {
        Exception error;
        DataSource resources;
        LayoutMeta[] layoutMetas;
        AtomicBoolean loaded = new AtomicBoolean();
        AtomicInteger refCount = new AtomicInteger();
        /**
         * Keys are the layout ids from the loaded metas, with null values until that template has
         * been parsed; an id missing here is unknown.
         */
        TreeMap<String, Template> cache = new TreeMap<>();
        /**
         * Null selects the default set under cw.
         */
        String layoutCollection;
        onCountZero oc;


        public Layouts(DataSource ds, String layoutCollection, onCountZero oc) {
            this.layoutCollection = layoutCollection;
            this.oc = oc;
            resources = ds;
            // Loading starts at once, while the count is still zero; the creator raises it.
            load();
        }

        private void load() {
            new Thread(() -> {
                Id id;
                Result r;
                // The thread reads one meta file: cw/layout_metas.lm for the default set, or
                // layoutCollections/elements/<name>/layoutMetas.lm for a named one.
                if (layoutCollection == null) {
                    id = Id.create("cw", new String[]{"cw", "layout_metas.lm"});
                    r = DS.read(resources, id, (in) -> {
                        try {
                            DataInputStream din = new DataInputStream(in);
                            Result result;

                            try {
                                result = Result.ok(LayoutMeta.File.load(din));
                            } finally {
                                din.close();
                            }

                            return result;
                        } catch (Throwable e) {
                            return Result.err(DSErr.auto(e));
                        }
                    });
                } else {
                    id = Id.create("cw", new String[]{"layoutCollections", "elements", this.layoutCollection, "layoutMetas.lm"});
                    r = DS.read(resources, id, (in) -> {
                        try {
                            DataInputStream din = new DataInputStream(in);
                            Result result;
                            try {
                                result = Result.ok(LayoutMeta.File.load(din));
                            } finally {
                                din.close();
                            }

                            return result;
                        } catch (Throwable e) {
                            return Result.err(DSErr.auto(e));
                        }
                    });
                }

                if (r.isOk()) {
                    layoutMetas = (LayoutMeta[]) r.get();
                    LayoutMeta[] metas = layoutMetas;
                    int count = metas.length;

                    for (int i = 0; i < count; ++i) {
                        LayoutMeta m = metas[i];
                        // Each meta is tagged with this exact String reference, which getFile
                        // later compares against.
                        m.setLayoutCollection(this.layoutCollection);
                        cache.put(m.getLayoutId(), null);
                    }

                    Arrays.sort(layoutMetas, LayoutMeta.compareByAreaCount());
                } else {
                    // On failure layoutMetas stays null and cache stays empty, so getMetas returns
                    // null and getTemplate returns null for every id.
                    this.error = ((DSErr) r.getErr()).asException();
                    Log.e(this.getClass(), "Failed to load layouts", this.error);
                }

                // Setting the flag and notifying under the monitor wakes every getter waiting in
                // its while loop; the loop also covers spurious wakeups.
                synchronized (this.loaded) {
                    loaded.set(true);
                    loaded.notifyAll();
                }
            }).start();
        }

        @Override
        public LayoutMeta[] getMetas() throws InterruptedException {
            synchronized (loaded) {
                while (!loaded.get()) {
                    loaded.wait();
                }
            }

            return layoutMetas;
        }

        /**
         * Builds the template file id beside the meta file; a meta not tagged with this instance's
         * collection reference gets null, as != compares references.
         */
        public Id getFile(LayoutMeta m) {
            if (m.getLayoutCollection() != this.layoutCollection) {
                return null;
            } else {
                Id id;
                if (layoutCollection == null) {
                    id = Id.create("cw", new String[]{"cw", "layouts", m.getLayoutId()});
                } else {
                    id = Id.create("cw", new String[]{"layoutCollections", "elements", this.layoutCollection, m.getLayoutId()});
                }

                return id;
            }
        }

        @Override
        public Template getTemplate(String layoutId) throws Err.ErrException, InterruptedException {
            synchronized (loaded) {
                while (!loaded.get()) {
                    loaded.wait();
                }
            }

            synchronized (this.cache) {
                // Ids not listed in the metas return null without any read.
                if (!cache.containsKey(layoutId)) {
                    return null;
                }
            }

            Template t = cache.get(layoutId);
            if (t != null) {
                return t;
            }

            LayoutMeta[] metas = getMetas();
            int count = metas.length;

            for (int i = 0; i < count; ++i) {
                LayoutMeta m = metas[i];
                if (layoutId.equals(m.getLayoutId())) {
                    Id path = getFile(m);
                    // Parses the file as XML and unmarshals its root element into a Template.
                    Result r = DS.read(resources, path, (in) -> {
                        try {
                            return Result.ok(new XMLUnmarshaller().unmarshal(XMLHelper.load(in).getDocumentElement(), Template.class));
                        } catch (Exception e) {
                            return Result.err(DSErr.auto(e));
                        }
                    });
                    // Only successful parses are cached, so a failed read is tried again on the
                    // next call, and its error is thrown as an exception.
                    if (r.isOk()) {
                        synchronized (this.cache) {
                            cache.put(layoutId, (Template) r.get());
                        }

                        return (Template) r.get();
                    }

                    throw ((DSErr) r.getErr()).asException();
                }
            }

            return null;
        }

        @Override
        public Exception getError() throws InterruptedException {
            synchronized (loaded) {
                while (!loaded.get()) {
                    loaded.wait();
                }
            }

            return error;
        }

        @Override
        public synchronized void addRef() {
            refCount.getAndIncrement();
        }

        /**
         * Takes a reference only while the instance is live: at count 0, getAndIncrement returns
         * 0, the increment is undone and false is returned.
         */
        public synchronized boolean tryRef() {
            if (refCount.getAndIncrement() <= 0) {
                refCount.decrementAndGet();
                return false;
            }
            return true;
        }

        @Override
        public void release() {
            int r;
            synchronized (this) {
                r = refCount.decrementAndGet();
            }

            // The callback fires only on the step to exactly zero and runs after leaving this
            // object's monitor, so the registry lock it takes is never acquired while this one is
            // held.
            if (r == 0 && oc != null) {
                oc.onCountZero(this);
            }

        }

        interface onCountZero {
            void onCountZero(Layouts layoutRef);
        }
    }

    /**
     * Contract shared by the layout sources: getters may block until loading ends, and every
     * addRef or handed-out reference needs one matching release.
     */
    public interface ILayouts {
        void addRef();

        Exception getError() throws InterruptedException;

        LayoutMeta[] getMetas() throws InterruptedException;

        Template getTemplate(String layoutId) throws Exception;

        void release();
    }
}
