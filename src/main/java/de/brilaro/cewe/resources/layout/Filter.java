/*
 * Collects filter values from a filter XML element into nine lists, each filled by the serializer
 * from one repeated child tag through ElementList. join merges another filter into this one list
 * by list, creating a list here only when the source has one and skipping entries this list
 * already contains. The copy constructor is join applied to an empty filter. Merged entries are
 * new InnerElementString objects built from each value, while the getters and setters hand out and
 * take the list objects themselves.
 */
package de.brilaro.cewe.resources.layout;

import de.brilaro.cewe.xtci.model.InnerElementString;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Filter values parsed from xml. Each list holds the entries of one
 * filter tag.
 */
@Root(name = "filter")
public class Filter implements Serializable{
	@ElementList(entry = "theme")
	private List<InnerElementString> themes;

	@ElementList(entry = "type")
	private List<InnerElementString> types;

	@ElementList(entry = "orientation")
	private List<InnerElementString> orientations;

	@ElementList(entry = "pagetype")
	private List<InnerElementString> pageTypes;

	@ElementList(entry = "subcategory")
	private List<InnerElementString> subCategories;

	@ElementList(entry = "product")
	private List<InnerElementString> products;

	/**
	 * The entry tag is spelled intendetAlignment, and the XML must use that exact spelling to fill
	 * this list.
	 */
	@ElementList(entry = "intendetAlignment")
	private List<InnerElementString> intendedAlignments;
	
	@ElementList(entry = "style")
	private List<InnerElementString> styles;

	@ElementList(entry = "ratio")
	private List<InnerElementString> ratios;
	

	/**
	 * @return the themes
	 */
	public List<InnerElementString> getThemes() {
		// Returns the live list, which may be null when the XML had no such tags; changes made
		// through it change this filter.
		return themes;
	}

	/**
	 * @param themes
	 *            the themes to set
	 */
	public void setThemes(List<InnerElementString> themes) {
		this.themes = themes;
	}

	/**
	 * @return the list of types
	 */
	public List<InnerElementString> getTypes() {
		return types;
	}

	/**
	 * @param types
	 *            the types to set
	 */
	public void setTypes(List<InnerElementString> types) {
		this.types = types;
	}

	/**
	 * @return the orientations
	 */
	public List<InnerElementString> getOrientations() {
		return orientations;
	}

	/**
	 * @param orientations
	 *            the orientations to set
	 */
	public void setOrientations(List<InnerElementString> orientations) {
		this.orientations = orientations;
	}

	/**
	 * @return the pageTypes
	 */
	public List<InnerElementString> getPageTypes() {
		return pageTypes;
	}

	/**
	 * @param pageTypes
	 *            the pageTypes to set
	 */
	public void setPageTypes(List<InnerElementString> pageTypes) {
		this.pageTypes = pageTypes;
	}

	/**
	 * @return the subCategories
	 */
	public List<InnerElementString> getSubCategories() {
		return subCategories;
	}

	/**
	 * @param subCategories
	 *            the subCategories to set
	 */
	public void setSubCategories(List<InnerElementString> subCategories) {
		this.subCategories = subCategories;
	}

	/**
	 * @return the products
	 */
	public List<InnerElementString> getProducts() {
		return products;
	}

	/**
	 * @param products
	 *            the products to set
	 */
	public void setProducts(List<InnerElementString> products) {
		this.products = products;
	}

	/**
	 * @return the intendedAlignments
	 */
	public List<InnerElementString> getIntendedAlignments() {
		return intendedAlignments;
	}

	/**
	 * @param intendedAlignments
	 *            the intendedAlignments to set
	 */
	public void setIntendedAlignments(List<InnerElementString> intendedAlignments) {
		this.intendedAlignments = intendedAlignments;
	}
	
	public void setStyles(List<InnerElementString> styles) {
    this.styles = styles;
  }

  public List<InnerElementString> getStyles() {
    return styles;
  }

  public List<InnerElementString> getRatios() {
    return ratios;
  }

  public void setRatios(List<InnerElementString> ratios) {
    this.ratios = ratios;
  }
	
	/**
	 * Default constructor
	 */
	public Filter() {
		// nothing to do
	}

	/**
	 * Copy constructor.
	 * 
	 * @param filter
	 */
	public Filter(Filter filter) {
		// Every list starts null, so join creates each list the source has and fills it with
		// copies; a null argument throws NullPointerException at the synchronized block.
		join(filter);
	}

	/**
	 * Add all filters from the given filter into this filter object
	 * 
	 * @param filter
	 */
	public void join(Filter filter){
		// Taking the class lock first lets only one join run at a time, so a.join(b) and b.join(a)
		// on two threads cannot deadlock on the inner this and argument locks taken in opposite
		// order.
		synchronized (Filter.class) {
		synchronized (this) {
		synchronized (filter) {
			// Each category follows the same steps: a null source list leaves this list untouched,
			// even if it is null; otherwise this list is created if needed and each source entry
			// is added unless contains finds an equal entry here.
			if (filter.getTypes() != null) {
				if (types == null) {
					types = new ArrayList<InnerElementString>();
				}
				for (InnerElementString type : filter.getTypes()) {
					// The check runs against this list as it grows, including copies added earlier
					// in this call, and new entries are appended after the existing ones in source
					// order.
					if (types.contains(type))
						continue;

					// A fresh object is added rather than the source entry, so this filter holds
					// its own entry objects.
					types.add(new InnerElementString(type.getValue()));
				}
			}

			if (filter.getOrientations() != null) {
				if (orientations == null) {
					orientations = new ArrayList<InnerElementString>();
				}
				for (InnerElementString orientation : filter
						.getOrientations()) {
					if (orientations.contains(orientation))
						continue;

					orientations.add(new InnerElementString(
							orientation.getValue()));
				}
			}

			if (filter.getPageTypes() != null) {
				if (pageTypes == null) {
					pageTypes = new ArrayList<InnerElementString>();
				}
				for (InnerElementString pageType : filter.getPageTypes()) {
					if (pageTypes.contains(pageType))
						continue;

					pageTypes
							.add(new InnerElementString(pageType.getValue()));
				}
			}

			if (filter.getSubCategories() != null) {
				if (subCategories == null) {
					subCategories = new ArrayList<InnerElementString>();
				}
				for (InnerElementString subCategory : filter.getSubCategories()) {
					if (subCategories.contains(subCategory))
						continue;

					subCategories.add(new InnerElementString(subCategory
							.getValue()));
				}
			}

			if (filter.getProducts() != null) {
				if (products == null) {
					products = new ArrayList<InnerElementString>();
				}
				for (InnerElementString product : filter.getProducts()) {
					if (products.contains(product))
						continue;

					products.add(new InnerElementString(product.getValue()));
				}
			}

			if (filter.getIntendedAlignments() != null) {
				if (intendedAlignments == null) {
					intendedAlignments = new ArrayList<InnerElementString>();
				}
				for (InnerElementString intendedAlignment : filter
						.getIntendedAlignments()) {
					if (intendedAlignments.contains(intendedAlignment))
						continue;

					intendedAlignments
							.add(new InnerElementString(intendedAlignment.getValue()));
				}
			}

			if (filter.getThemes() != null) {
				if (themes == null) {
					themes = new ArrayList<InnerElementString>();
				}
				for (InnerElementString theme : filter.getThemes()) {
					if (themes.contains(theme))
						continue;

					themes.add(new InnerElementString(theme.getValue()));
				}
			}
			
			if (filter.getStyles() != null) {
        if (styles == null) {
          styles = new ArrayList<InnerElementString>();
        }
        for (InnerElementString style : filter.getStyles()) {
          if (styles.contains(style))
            continue;

          styles.add(new InnerElementString(style.getValue()));
        }
      }
			
			// Ratios, the last category, follow the same null-skip, lazy-create and contains-check
			// rule as the others.
			if(filter.getRatios() != null) {
			  if (ratios == null) {
			    ratios = new ArrayList<InnerElementString>();
	      }
	      for (InnerElementString ratio : filter.getRatios()) {
          if(ratios.contains(ratio)) {
            continue;
          }
          
          ratios.add(new InnerElementString(ratio.getValue()));
        }
			}
		}
		}
		}

	}
}
