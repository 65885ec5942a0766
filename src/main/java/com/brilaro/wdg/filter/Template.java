package com.brilaro.wdg.filter;

import de.brilaro.property.Properties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Templates describes different "interpretation" of otherwise unfixed ImageFilter implementations. In such cases it is
 * totally valid to have more than one template for shared environments, for example presets for images, video, web,
 * scients.
 *
 * @param <T> concrete setting used by that template.
 */
public class Template<T extends FilterSettings> {
    private final String mName;
    private final Class<T> mSettings;

    private Template(String name, Class<T> settings) {
        mName = name;
        mSettings = settings;

    }

    /**
     * Returns the name of the template, which distinguishes the template from others.
     */
    public String getName() {
        return mName;
    }

    /**
     * Returns the interface type of the settings which are available with that template.
     */
    public Class<T> getSettings() {
        return mSettings;
    }

    /**
     * Creates an immutable instance of the associated settings type.
     */
    public T unmodifiableSettings() {
        return Properties.autoImplement(mSettings, true, null);
    }

    /**
     * Creates an modifiable instance of the associated settings type.
     */
    public T modifiableSettings() {
        return Properties.autoImplement(mSettings);
    }

    /**
     * Convenience method to declare a strategy for a single default template.
     *
     * @param settingsInterface Interface, annotated by the {@link com.brilaro.wdg.filter.FilterSettings}-Contract.
     */
    public static <E extends FilterSettings> List<Template<E>> create(Class<?> settingsInterface) {
        List<Template<E>> list = new ArrayList<Template<E>>(1);
        // The cast is unchecked, so a non-FilterSettings class only fails later, when the settings
        // are implemented.
        list.add(new Template<E>("default", (Class<E>) settingsInterface));
        return Collections.unmodifiableList(list);
    }

    /**
     * Returns an instance which can be used to declare several template declarations.
     */
    public static <E extends FilterSettings> TemplateBuilder<E> create() {
        return new TemplateBuilder<>();
    }

    /**
     * This builder is used to declare several {@link com.brilaro.wdg.filter.Template}s.
     */
    public static class TemplateBuilder<T extends FilterSettings> {
        private List<Template<T>> mTemplates;

        private TemplateBuilder() {
            mTemplates = new ArrayList<Template<T>>();
        }

        /**
         * To add a new {@link com.brilaro.wdg.filter.Template}-Instance with the specified {@link
         * com.brilaro.wdg.filter.FilterSettings}-Interface. Throws an {@link java.lang.IllegalArgumentException} if
         * the name or class Type are already registered with another {@link com.brilaro.wdg.filter.Template}.
         *
         * @param name              Name of the corresponding {@link com.brilaro.wdg.filter.Template}
         * @param settingsInterface Interface, annotated by the {@link com.brilaro.wdg.filter.FilterSettings}-Contract.
         * @throws IllegalArgumentException If the given Name or class type are already registered.
         */
        public TemplateBuilder add(String name, Class<?> settingsInterface) {
            for (int i = 0; i < mTemplates.size(); i++) {
                Template<T> t = mTemplates.get(i);
                if (t.getName().equals(name)) {
                    throw new IllegalArgumentException("another template with the same name is already declared");
                }
                // The class names are compared by reference, not with equals; duplicates are only
                // caught when both names are the same String object.
                if (t.getSettings().getName() == settingsInterface.getName()) {
                    throw new IllegalArgumentException("another template with the same class is already declared");
                }
            }

            mTemplates.add(new Template<T>(name, (Class<T>) settingsInterface));
            return this;
        }

        /**
         * Finalizes the creation and returns all {@link com.brilaro.wdg.filter.Template}-Instances which were
         * registered.
         */
        public List<Template<T>> build() {
            // Swapping in a new empty list means a later build() returns only templates added
            // afterwards, and the returned list cannot be changed through this builder.
            List<Template<T>> ret = mTemplates;
            mTemplates = new ArrayList<Template<T>>(0);
            return Collections.unmodifiableList(ret);
        }

    }
}
