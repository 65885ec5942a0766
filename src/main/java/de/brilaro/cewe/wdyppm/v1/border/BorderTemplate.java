package de.brilaro.cewe.wdyppm.v1.border;

import de.brilaro.property.Properties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each supported Border declares a minimum specification with at least one entry (the default
 * border). To ease the application just the easy cases and to provide more complex scenarios
 * for Workbuddy designers as well, we sync both requirements by abusing de.brilaro.property types.
 * Therefore, each border must always provide a template factory, which is used by the Factory
 * to provide pre-defined settings for default cases or more complex samples.
 * 
 */
public class BorderTemplate<T extends BorderSettings> {

    private final String mName;
    private final Class<T> mSettings;

    /**
     * Private so templates come only from create() or TemplateBuilder.
     */
    private BorderTemplate(String name, Class<T> template) {
        mName = name;
        mSettings = template;
    }

    public String getName() {
        return mName;
    }

    public Class<T> getSettings() {
        return mSettings;
    }

    public T unmodifiableSettings() {
        // The true flag asks for the read-only variant, which modifiableTemplate's comment
        // contrasts with the writable one.
        return Properties.autoImplement(mSettings, true, null);
    }

    public T modifiableSettings() {
        return Properties.autoImplement(mSettings);
    }

    public static <E extends BorderSettings> List<BorderTemplate<E>> create(Class<?> borderSettings) {
        List<BorderTemplate<E>> templates = new ArrayList<>(1);
        // Raw construction: the settings class is not checked against E at compile time.
        templates.add(new BorderTemplate("default", borderSettings));

        return Collections.unmodifiableList(templates);
    }

    /**
     * Use the builder when a border offers more than one template.
     */
    public static <E extends BorderSettings> TemplateBuilder<E> create(){
        return new TemplateBuilder<E>();
    }

    public static class TemplateBuilder<T extends BorderSettings>{
        private List<BorderTemplate<T>> mTemplates;

        private TemplateBuilder(){
            mTemplates = new ArrayList<>();
        }

        /**
         * Rejects both a repeated name and a repeated settings class, so templates stay unique on
         * either key.
         */
        public TemplateBuilder add(String name, Class<?> settings){
            for (int i = 0 ; i < mTemplates.size(); i ++){
                BorderTemplate template = mTemplates.get(i);
                if (template.getName().equals(name)){
                    throw new IllegalArgumentException("another template with the same name is already declared");
                }
                // Compares class names by reference; name strings are typically interned, but
                // equals would not depend on that.
                if (template.getSettings().getName() == settings.getName()){
                    throw new IllegalArgumentException("another template with the same class is already declared");
                }
            }

            mTemplates.add(new BorderTemplate(name, settings));

            return this;
        }

        public List<BorderTemplate<T>> build(){
            List<BorderTemplate<T>> templates = mTemplates;
            // The builder is reset after build, so a later add does not change the list already
            // returned.
            mTemplates = new ArrayList<>(0);
            return Collections.unmodifiableList(templates);

        }
    }
}
