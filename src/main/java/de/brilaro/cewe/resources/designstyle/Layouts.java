/*
 * Maps a layouts XML document into nested lists: a variants list of plain strings and a pages
 * element holding page sets. Each page set carries its own optional filter plus pages, and each
 * page pairs a LayoutFilter with a layout name. The classes only hold parsed data and expose it
 * through getters.
 */
package de.brilaro.cewe.resources.designstyle;

import de.brilaro.cewe.xtci.model.InnerElementString;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.util.List;

@Root(name = "Layouts")
public class Layouts {
  @Root(name = "Pages")
  public static class Pages {
    @Root(name = "page_set")
    public static class PageSet {
      @Root(name = "page")
      public static class Page {
        @Element(name = "filter")
        LayoutFilter filter;
        @Element(name = "layout")
        InnerElementString layout;

        /**
         * An absent and an empty layout element both give null, so one null check covers both.
         */
        public String getLayout() {
          if (layout != null && !layout.getValue().isEmpty()) {
            return layout.getValue();
          }
          return null;
        }

        public LayoutFilter getFilter() {
          return filter;
        }
      }

      @ElementList(entry = "page")
      List<Page> pages;

      public List<Page> getPages() {
        return pages;
      }

      // Filter of Page_Set
      @Element(name = "filter")
      LayoutFilter filter;

      /**
       * Filter for the whole page set, separate from the filter that each Page returns from
       * getFilter.
       */
      public LayoutFilter getFilter() {
        return filter;
      }
    }

    public List<PageSet> getPageSets() {
      return pageSets;
    }

    // PageSets
    @ElementList(entry = "page_set")
    List<PageSet> pageSets;
  }

  @Root(name = "variants")
  public static class Variants {
    @ElementList(entry = "variant")
    List<InnerElementString> variants;

    public List<InnerElementString> getVariants() {
      return variants;
    }
  }

  public Variants getVariants() {
    return variants;
  }

  public Pages getPages() {
    return pages;
  }

  @Element(name = "variants")
  Variants variants;
  @Element(name = "pages")
  Pages       pages;
}
