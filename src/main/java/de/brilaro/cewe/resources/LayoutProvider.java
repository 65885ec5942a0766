package de.brilaro.cewe.resources;

import de.brilaro.cewe.resources.internal.LayoutRefs;
import de.brilaro.cewe.resources.layout.FilterEnum;
import de.brilaro.cewe.resources.layout.Template;
import de.brilaro.cewe.xtci.EntityNotFoundException;

import java.util.List;

/**
 * Looks up layout templates by lists of filters; lookups that cannot be satisfied throw
 * EntityNotFoundException.
 */
public interface LayoutProvider
{
	/**
	 * Handle returned by loadLayoutFilters; drop releases whatever it holds.
	 */
	abstract public interface LayoutFilterRef
	{
		public abstract void drop();
	}

	/**
	 * A single type and value pair; the subclasses pass null as the value and keep their data in
	 * their own fields.
	 */
	public class Filter
	{
		private final FilterEnum type;
		private final String value;

		public Filter(final FilterEnum type, final String value)
		{
			this.type = type;
			this.value = value;
		}

		public FilterEnum getType()
		{
			return type;
		}

		public String getValue()
		{
			return value;
		}
	}

	/**
	 * Filter matching any of several values of one filter type.
	 */
	public class FilterOR extends Filter
	{
		/**
		 * Holds the caller's array itself, not a copy, so later changes to that array are visible
		 * here.
		 */
		String[] values;

		public FilterOR(final FilterEnum fe, final String... values)
		{
			// The value is null; read getValues instead.
			super(fe, null);
			this.values = values;
		}

		public FilterOR(final FilterEnum fe, final List<String> list)
		{
			super(fe, null);
			// Copies the list into a new array, so later changes to the list are not seen.
			values = list.toArray(new String[list.size()]);
		}

		public String[] getValues()
		{
			return values;
		}
	}

	/**
	 * Filter matching a range between min and max.
	 */
	public class FilterBetween extends Filter
	{
		/**
		 * The constructor does not check that min is at most max.
		 */
		int min;
		int max;

		public FilterBetween(final FilterEnum fe, final int min, final int max)
		{
			// The value is null; read getMin and getMax instead.
			super(fe, null);
			this.min = min;
			this.max = max;
		}

		public int getMin()
		{
			return min;
		}

		public int getMax()
		{
			return max;
		}
	}

	/**
	 * With names, only the named filters are loaded; the no-argument overload takes none.
	 */
	LayoutFilterRef loadLayoutFilters(String... names);

	LayoutFilterRef loadLayoutFilters();

	void setLayouts(String basePath, LayoutRefs.ILayouts layouts);

	/**
	 * Return template ids.
	 *
	 * @param filters
	 */
	List<String> getTemplateIds(List<Filter> filters) throws EntityNotFoundException;

	/**
	 * Return templates.
	 *
	 * @param filters
	 */
	List<Template> getTemplates(List<Filter> filters) throws EntityNotFoundException;

	/**
	 * if templateId is not available throw exception
	 *
	 * @param templateId
	 */
	Template getTemplateById(String templateId) throws EntityNotFoundException;

	/**
	 * Return count templates.
	 *
	 * @param filters
	 */
	int getTemplateCount(List<Filter> filters) throws EntityNotFoundException;

	/**
	 * Return subcategories.
	 *
	 * @param filters
	 */
	List<String> getSubCategories(List<Filter> filters) throws EntityNotFoundException;

	/**
	 * Return template ids.
	 *
	 * @param filters
	 */
	List<String> getTemplateIdsByFilter(List<Filter> filters) throws EntityNotFoundException;

	/**
	 * Return templates.
	 *
	 * @param filters
	 */
	List<Template> getTemplatesByFilter(List<Filter> filters) throws EntityNotFoundException;

	List<Template> getTemplatesByFilter(List<Filter> filters, LayoutFilterRef layoutFilterRef) throws EntityNotFoundException;

	/**
	 * Return templates.
	 *
	 * @param listFilter
	 * @param layoutFilterRef
	 */
	List<Template> getTemplates(List<Filter> listFilter, LayoutFilterRef layoutFilterRef) throws EntityNotFoundException;

	/**
	 * if templateId is not available throw exception
	 *
	 * @param templateId
	 * @param layoutFilterRef
	 */
	Template getTemplateById(String templateId, LayoutFilterRef layoutFilterRef) throws EntityNotFoundException;

	/**
	 * Return template ids.
	 *
	 * @param filters
	 * @param layoutFilterRef
	 */
	List<String> getTemplateIdsByFilter(List<Filter> filters, LayoutFilterRef layoutFilterRef) throws EntityNotFoundException;

	/**
	 * Return count templates.
	 *
	 * @param filters
	 */
	int getTemplateCountByFilter(List<Filter> filters) throws EntityNotFoundException;

	/**
	 * Return subcategories.
	 *
	 * @param filters
	 * @param layoutFilterRef
	 */
	List<String> getSubCategories(List<Filter> filters, LayoutFilterRef layoutFilterRef) throws EntityNotFoundException;

	/**
	 * Return possible photos per page.
	 *
	 * @param filters
	 */
	List<Integer> getLayoutPhotosPerPageCombinations(List<Filter> filters) throws EntityNotFoundException;

	/**
	 * Return possible photos per page.
	 *
	 * @param filter
	 * @param layoutFilterRef
	 */
	List<Integer> getLayoutPhotosPerPageCombinations(List<Filter> filter, LayoutFilterRef layoutFilterRef) throws EntityNotFoundException;
}
