/*
 * Root holder for the list of Template entries read through the XML serializer. Its helpers gather
 * distinct subcategory or page-type values across every template's filter. Each helper walks the
 * list, pools the values in a HashSet and returns them as a new list.
 */
package de.brilaro.cewe.resources.layout;

import de.brilaro.cewe.xtci.model.InnerElementString;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

@Root(name = "templates2")
public class Templates implements Serializable {
    private static final long serialVersionUID = -6898749704240752240L;
    
    @ElementList(entry = "template")
    private List<Template> templates;

    public List<Template> getTemplates() {
        return templates;
    }

    public void setTemplates(List<Template> templates) {
        this.templates = templates;
    }
    
    /**Collects all distinct subcategories available in the templates.
     * @return The list of all available subcategories, in no particular order
     */
    public List<String> getAvailableSubcategories() {
        Set<String> subCats = new HashSet<String>();
        Iterator<Template> iterTemplates = templates.iterator();
        while (iterTemplates.hasNext()) {
            // Every template, its filter and its subcategory list must be non-null, because each
            // is dereferenced directly.
            Filter filter = iterTemplates.next().getFilter();
            Iterator<InnerElementString> iterCats = filter.getSubCategories().iterator();
            while (iterCats.hasNext()) {
                String cat = iterCats.next().getValue();
                if (!subCats.contains(cat)) {
                    subCats.add(cat);
                }
            }
        }
        // Copying the set gives a list in no defined order; values that differ only in case stay
        // separate, unlike LayoutMeta's case-insensitive matching.
        List<String> result = new ArrayList<String>(subCats);
        return result;
    }
    
    /**
     * Collects page types only as the filters list them. Unlike LayoutMeta.guessPageTypes no
     * defaults are added, so a template without page types contributes nothing. Filters and their
     * page-type lists must be non-null.
     */
    public List<String> getAvailablePageTypes() {
        Set<String> subCats = new HashSet<String>();
        Iterator<Template> iterTemplates = templates.iterator();
        while (iterTemplates.hasNext()) {
            Filter filter = iterTemplates.next().getFilter();
            Iterator<InnerElementString> iterCats = filter.getPageTypes().iterator();
            while (iterCats.hasNext()) {
                String cat = iterCats.next().getValue();
                if (!subCats.contains(cat)) {
                    subCats.add(cat);
                }
            }
        }
        List<String> result = new ArrayList<String>(subCats);
        return result;
    }
}
