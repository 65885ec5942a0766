package com.brilaro.wdg.filter;

import de.brilaro.core.collections.IdentityHashSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Factory to create filters, which provides {@link com.brilaro.wdg.filter.ImageFilter} of every type. Type in this
 * case means the trait defined by the interface the resulting ImageFilter implements. Thereby users are able to
 * register their custom ones. Note that every implementation itself must provide a no-args constructor.
 */
public class ImageFilterFactory {

    private static ImageFilterFactory sInstance = new ImageFilterFactory();

    private Map<String, Filter> registeredFilters;

    private ImageFilterFactory() {
        // Sized for about 100 filters with a single expected writer thread, while lookups may come
        // from any thread.
        registeredFilters = new ConcurrentHashMap<>(100, 0.9f, 1);
    }

    private static ImageFilterFactory getInstance() {
        return sInstance;
    }

    /**
     * Registers a new filter implementation by the filter class.
     *
     * @param imageFilter Filter class.
     * @throws FilterException The given filter cannot be created i.e. because of mis-implementations.
     */
    public static void register(Class<? extends ImageFilter> imageFilter) throws FilterException {
        getInstance().registerInternal(imageFilter);
    }

    private void registerInternal(Class<? extends ImageFilter> imageFilter) throws FilterException {
        // The class is instantiated once here to read its id, version and templates, so a class
        // whose constructor fails is never stored.
        Filter filter = new Filter(imageFilter);
        // Ids are lowercased in the Filter constructor, so registering another class with the same
        // id in any letter case replaces the earlier entry.
        registeredFilters.put(filter.getFilterId(), filter);
    }

    /**
     * Creates a new instance of the requested filter implementation, referenced by the filter id. The created instance
     * should not be shared among multiple threads.
     *
     * @param filterId Id of the desired filter.
     * @return New instance of the desired filter implementation.
     * @throws FilterException The given id was not found or the instance cannot be created due to faulty
     *                         implementations.
     */
    public static ImageFilter createFilter(String filterId) throws FilterException {
        return getInstance().createFilterInternal(filterId);
    }

    /**
     * Creates a new instance of the requested filter implementation, referenced by the ImageFilter type. The filter
     * class is registered first, if it is not registered yet. The created instance should not be shared among multiple
     * threads.
     *
     * @param filter Desired filter class.
     * @return New instance of the desired filter implementation.
     * @throws FilterException The instance cannot be created due to faulty implementations.
     */
    public static <E extends ImageFilter<?>> E createFilter(Class<E> filter) throws FilterException {
        // The lookup and registration are not atomic, so two threads may both register the class;
        // the later put simply replaces an equal entry.
        if (getFilter(filter) == null) {
            register(filter);
        }
        // The cast is unchecked, but getFilter matched the class by identity, so create() returns
        // an instance of exactly E.
        return (E) getFilter(filter).create();
    }

    /**
     * Provides a {@link Filter} instance, which describes the requested filter.
     *
     * @param filterId Id of the desired filter
     * @return Filter description or null, if it is not found.
     */
    public static Filter getFilter(String filterId) {
        // Registered ids are stored in lowercase, so the id is lowercased as in createFilter(String).
        return getInstance().registeredFilters.get(filterId.toLowerCase());
    }

    /**
     * Provides a {@link Filter} instance, which describes the requested filter.
     *
     * @param filter Type of the filter
     * @return Filter description or null, if it is not found.
     */
    public static Filter getFilter(Class<? extends ImageFilter<?>> filter) {
        // This is a linear scan compared by class identity, so a class of the same name from
        // another class loader does not match.
        for (Filter t : getInstance().registeredFilters.values()) {
            if (t.getImageFilter() == filter) {
                return t;
            }
        }
        return null;
    }

    /**
     * Provides a new modifiable settings instance of the first registered template whose settings type matches the
     * requested one.
     *
     * @param settings Desired settings type.
     * @return A modifiable settings instance or null, if no registered template uses the requested settings type.
     */
    public static <E extends FilterSettings> E modifiableTemplate(Class<E> settings) {
        // The map has no defined order, so when several templates share a settings type it is not
        // fixed which one "first" picks.
        for (Filter f : getInstance().registeredFilters.values()) {
            for (Template<? extends FilterSettings> template : f.getTemplates()) {
                if (template.getSettings() == settings) {
                    E value = (E) template.modifiableSettings();
                    return value;
                }
            }
        }
        return null;
    }

    /**
     * Provides all required filter settings as immutable templates based on the requested filter ids. Note that only
     * the first template is returned, even if there may are more.
     *
     * @param filterIds Desired ids.
     * @return Immutable settings instances.
     * @throws FilterException Thrown, if the factory cannot create the settings.
     */
    public static List<FilterSettings> getTemplates(String... filterIds) throws FilterException {
        List<FilterSettings> ret = new ArrayList<>();
        for (String id : filterIds) {
            Filter f = getFilter(id);
            // Unknown ids and filters without templates are skipped silently, so the result may be
            // shorter than filterIds or empty.
            if (f != null && f.getTemplateSettings().size() > 0) {
                ret.add(f.getTemplateSettings().get(0));
            }
        }
        return ret;
    }

    /**
     * Provides a list of all currently registered {@link com.brilaro.wdg.filter.ImageFilterFactory.Filter} instances.
     *
     * @return New list instance containing the registered filters.
     */
    public static List<Filter> getFilters() {
        return new ArrayList<>(getInstance().registeredFilters.values());
    }

    private ImageFilter createFilterInternal(String filterId) throws FilterException {
        // Registered ids are stored in lowercase, so the lookup accepts any letter case; a null id
        // throws NullPointerException here.
        filterId = filterId.toLowerCase(); // lowercase == case insensitive
        Filter t = registeredFilters.get(filterId);
        if (t == null) {
            throw new FilterException("there is no filter with the id " + filterId);
        }
        return t.create();
    }

    /**
     * This overload is not called by any code shown here.
     */
    private <E extends ImageFilter> ImageFilter createFilterInternal(Class<E> imageFilter) {
        try {
            return imageFilter.newInstance();
        } catch (Exception e) {
            throw new FilterException("cannot create filter, is there an empty and public constructor?", e);
        }
    }

    /**
     * Provides an immutable instance of the {@link com.brilaro.wdg.filter.ImageFilter} descriptor related properties
     * which are defined by or after the {@link com.brilaro.wdg.filter.ImageFilter} creation.
     */
    public static class Filter {
        private final Class<? extends ImageFilter> mImageFilter;
        private final String mFilterId;
        private final int mVersion;

        private final List<Template<? extends FilterSettings>> mTemplates;

        private final List<? extends FilterSettings> mTemplateSettings;

        private final Set<Class<?>> mTraits;

        /**
         * Every Filter field is filled from a single throwaway instance, so getId, getVersion and
         * getTemplates must work before any run or prepare.
         */
        private Filter(Class<? extends ImageFilter> imageFilter) throws FilterException {

            mImageFilter = imageFilter;
            try {
                ImageFilter f = imageFilter.newInstance();
                mFilterId = f.getId().toLowerCase(); // lowercase == case insensitive
                mVersion = f.getVersion();
                mTemplates = f.getTemplates();
                List<FilterSettings> tmp = new ArrayList<FilterSettings>(mTemplates.size());
                for (Template<? extends FilterSettings> template : mTemplates) {
                    tmp.add(template.unmodifiableSettings());
                }
                // Immutable settings are built once at registration and shared by every caller of
                // getTemplateSettings.
                mTemplateSettings = Collections.unmodifiableList(tmp);

            } catch (Exception e) {
                throw new FilterException("cannot create filter, is there an empty and public constructor?", e);
            }


            Set<Class<?>> traits = new IdentityHashSet<Class<?>>();
            // Only directly implemented interfaces are collected; interfaces from superclasses or
            // superinterfaces are not included.
            for (Class<?> c : imageFilter.getInterfaces()) {
                traits.add(c);
            }
            mTraits = Collections.unmodifiableSet(traits);
        }

        /**
         * The actual type for the {@link com.brilaro.wdg.filter.ImageFilter} which is created during the creation
         * phase.
         */
        public Class<? extends ImageFilter> getImageFilter() {
            return mImageFilter;
        }

        /**
         * Templates which were declared by the {@link com.brilaro.wdg.filter.ImageFilter} at creation phase.
         */
        public List<Template<? extends FilterSettings>> getTemplates() {
            return mTemplates;
        }

        /**
         * Template settings which were declared by the {@link com.brilaro.wdg.filter.ImageFilter} at creation phase
         */
        public List<? extends FilterSettings> getTemplateSettings() {
            return mTemplateSettings;
        }

        /**
         * Value declared by the {@link com.brilaro.wdg.filter.ImageFilter} at the creation phase.
         */
        public String getFilterId() {
            return mFilterId;
        }


        /**
         * Value declared by the {@link com.brilaro.wdg.filter.ImageFilter} at the creation phase.
         */
        public int getVersion() {
            return mVersion;
        }

        /**
         * Set of interfaces which are directly implemented by the {@link com.brilaro.wdg.filter.ImageFilter}
         * implementation
         */
        public Set<Class<?>> getTraits() {
            return mTraits;
        }

        /**
         * Creates a new {@link com.brilaro.wdg.filter.ImageFilter} instance
         */
        public ImageFilter<?> create() throws FilterException {
            try {
                return mImageFilter.newInstance();
            } catch (Exception e) {
                throw new FilterException("cannot create filter, is there an empty and public constructor?", e);
            }
        }

    }

}
