/*
 * Tracks a user's path through the calendar product choices on the start screen as a flat list of
 * article categories, and turns that path into next choices, back steps, titles and tiles. A
 * static table of flows, each a sequence of option levels, describes every allowed path; a path is
 * read by walking one flow's levels and consuming each matched option's categories in turn.
 * getChoices extends the current path by each next option that has articles, priced through the
 * article provider, and wraps each in a new state, while prevChoice trims the last matched option.
 * choose changes this instance, whereas the other steps return new states or null.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.calendar;

import android.content.Context;
import android.view.View;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.DisclaimerConfig;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ISelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.Product;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.AbsViewStart;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.IParentScrollController;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateChoicePage;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateFullChoicePage;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.i18n.Money;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.TextList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SelectionStateCalendar implements ISelectionState
{
	/**
	 * Defaults to the calendar product; only a non-empty name passed to the String constructor
	 * replaces it.
	 */
	private Product mProduct = Product.CALENDAR;
	/**
	 * Categories picked so far, in path order; each matched option adds all its categories, so a
	 * size option such as A4 portrait adds two entries.
	 */
	ArticleCategory[] mChoicesMade = new ArticleCategory[0];
	/**
	 * When set, stepping back to an empty path yields null instead of a root state, as prevChoice
	 * shows.
	 */
	private boolean mIsProductOnFirstStartscreenPage = false;
	
	@Override
	public Product getProduct()
	{
		return mProduct;
	}
	
	/**
	 * Used for derived states; Arrays.copyOf gives the new state its own array, so it does not
	 * share the caller's.
	 */
	private SelectionStateCalendar(boolean isProductOnFirstStartscreenPage, ArticleCategory[] categories, Product product)
	{
		mChoicesMade = Arrays.copyOf(categories, categories.length);
		mIsProductOnFirstStartscreenPage = isProductOnFirstStartscreenPage;
		this.mProduct = product;
	}
	
	public SelectionStateCalendar(String productName)
	{
		/*
		 * A non-empty name replaces the product; if it resolves to the calendar,
		 * the calendar is treated as shown on the first start screen page.
		 */
		if (!productName.isEmpty())
		{
			Product tmp = Product.fromName(productName);
			mProduct = tmp;
			
			if (tmp != null && tmp.equals(Product.CALENDAR))
			{
				mIsProductOnFirstStartscreenPage = true;
			}
		}
	}
	
	/**
	 * Appends to this state in place, unlike getChoices, which builds new states.
	 */
	public void choose(ArticleCategory... categories)
	{
		mChoicesMade = de.brilaro.core.collections.Arrays.cow(mChoicesMade, target -> target.addAll(Arrays.asList(categories)));
	}
	
	@Override
	public SelectionStateCalendar nextChoice()
	{
		// Null means no flow matches the path; an empty array means every matching flow has
		// consumed all its levels, so both end the choice sequence.
		Option[] options = sPossibleFlows.getOptions(mChoicesMade);
		if (options == null || options.length == 0)
			return null;
		return this;
	}
	
	@Override
	public ISelectionState prevChoice()
	{
		// An empty path has no earlier step.
		if (mChoicesMade.length == 0)
			return null;
		
		// A one-category advent path is only the shared top tile, so there is no earlier step for
		// this product.
		if (getProduct() == Product.CALENDAR_ADVENT && mChoicesMade.length == 1)
			return null;
		
		Option option = sPossibleFlows.getLastMatchedOption(mChoicesMade);
		// Thrown when the path does not end exactly on an option boundary in any flow.
		if (option == null)
			throw new IllegalStateException("should not happen");
		
		// Drops the categories of the last option, e.g. [WallCalendar, SizeA4, Portrait] loses the
		// two-category A4 portrait option and becomes [WallCalendar].
		ArticleCategory[] copy = Arrays.copyOf(mChoicesMade, mChoicesMade.length - option.categories.length);
		// The product already sits on the first start screen page, so no separate root state is
		// returned.
		if (copy.length == 0 && mIsProductOnFirstStartscreenPage)
			return null;
		
		return new SelectionStateCalendar(mIsProductOnFirstStartscreenPage, copy, mProduct);
	}
	
	/**
	 * Copies the path through the private constructor, so choose on the clone leaves this state
	 * unchanged.
	 */
	@Override
	public SelectionStateCalendar clone()
	{
		return new SelectionStateCalendar(mIsProductOnFirstStartscreenPage, mChoicesMade, mProduct);
	}
	
	@Override
	public String getActionBarTitle(ViewContext context)
	{
		// Null when no choice is made yet, in which case the product title is used.
		Option opt = getOptionSelectedLast();
		if (opt != null)
			return context.getContext().getResources().getString(opt.title);
		return getProduct().getTitle(context);
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SelectionStateCalendar other = (SelectionStateCalendar) obj;
		// The product is not compared; only the flag and the category path decide equality.
		if (mIsProductOnFirstStartscreenPage != other.mIsProductOnFirstStartscreenPage)
			return false;
		if (!Arrays.equals(mChoicesMade, other.mChoicesMade))
			return false;
		return true;
	}
	
	@Override
	public String getPageTitle(ViewContext context)
	{
		return getActionBarTitle(context);
	}
	
	@Override
	public AbsViewStart createTileView(ViewContext context, ViewSelStateChoicePage.ListenerSwitchToNextState listener)
	{
		// Needs at least one choice: an empty path matches no option and throws below.
		Option option = sPossibleFlows.getLastMatchedOption(mChoicesMade);
		if (option == null)
			throw new IllegalStateException();
		return new CalendarTile(context, this, listener, option);
	}
	
	@Override
	public AbsViewStart createFullView(ViewContext context, int viewNr)
	{
		return new ViewSelStateFullChoicePage(context, this, viewNr);
	}
	
	@Override
	public DisclaimerConfig getDisclaimerConfig(ViewContext context)
	{
		return new DisclaimerConfig(PriceDisclaimer.DisclaimerType.NORMAL, ArticleCategory.Calendar, PriceListCategories.allCategories());
	}
	
	/**
	 * Pairs a candidate next option with the extended category path and the lowest price found for
	 * it, so getChoices can drop duplicates and sort.
	 */
	class OptionEntry implements Comparable<OptionEntry>
	{
		/**
		 * Set when no article matches the extended path; getChoices leaves such entries out.
		 */
		boolean empty;
		Option option;
		float price;
		/**
		 * Current path followed by this option's categories, filled by fetchData.
		 */
		ArticleCategory[] categories;
		
		public OptionEntry(Option option)
		{
			this.option = option;
		}
		
		/**
		 * Must run before categories, price or empty are read; queries the article provider once
		 * per matching article.
		 */
		public void fetchData(Context context)
		{
			categories = de.brilaro.core.collections.Arrays.cow(mChoicesMade, target -> target.addAll(Arrays.asList(option.categories)));
			
			ArticleProvider provider = AbsApplicationCewe.getCeweResourcesInMain(context).getArticleProvider();
			List<Integer> ids = provider.getArticlesByCategories(categories);
			
			if (ids.isEmpty())
			{
				empty = true;
				price = 0;
			} else
			{
				// Starts at the largest float so the first real price replaces it; the result is
				// the cheapest lowest price among all matching articles.
				price = Float.MAX_VALUE;
				for (int id : ids)
				{
					try
					{
						Money mon = UtilProductInfo.getLowestPrice(provider.getArticleById(id), provider, false);
						price = Math.min(price, mon.floatValue());
					} catch (EntityNotFoundException ea)
					{
						// One listed id that cannot be loaded aborts the whole choice list as an
						// unchecked exception.
						throw new RuntimeException(ea);
					}
				}
			}
		}
		
		@Override
		public int compareTo(OptionEntry another)
		{
			// Ascending by price, so the cheapest option comes first after sorting.
			return Float.valueOf(price).compareTo(another.price);
		}
		
		@Override
		public boolean equals(Object o)
		{
			if (!(o instanceof OptionEntry))
				return super.equals(o);
			// Entries with the same category array count as equal, which lets getChoices drop the
			// advent top tile that three flows share.
			return option.canJoin(((OptionEntry) o).option);
		}
		
	}
	
	@Override
	public List<ISelectionState> getChoices(ViewContext context)
	{
		ArrayList<OptionEntry> choiceLayer = new ArrayList<>();
		// Needs a path that some flow still matches; getOptions returns null otherwise.
		for (Option option : sPossibleFlows.getOptions(mChoicesMade))
		{
			OptionEntry o = new OptionEntry(option);
			// ArrayList.contains calls the new entry's equals, so options with equal categories
			// are fetched and added once, the first one kept.
			if (!choiceLayer.contains(o))
			{
				o.fetchData(context.getContext());
				if (!o.empty)
					choiceLayer.add(o);
			}
		}
		
		// The root level and the wall and advent paths keep table order; other paths, such as
		// table calendars, are sorted by price.
		if (mChoicesMade.length > 0 && mChoicesMade[0] != ArticleCategory.AdventCalendar && mChoicesMade[0] != ArticleCategory.WallCalendar)
			Collections.sort(choiceLayer);
		
		// Each choice becomes a new state whose path is the entry's extended categories, keeping
		// product and flag.
		return std.Collections.map(choiceLayer, (OptionEntry e) -> new SelectionStateCalendar(mIsProductOnFirstStartscreenPage, e.categories, mProduct));
	}
	
	@Override
	public View createFooter(ViewContext context)
	{
		return null;
	}
	
	/**
	 * Flows are searched in table order, so when several match the same path the first one
	 * supplies the last matched option.
	 */
	static class Flows
	{
		Flow[] flows;
		
		public Flows(Flow... flows)
		{
			this.flows = flows;
		}
		
		public Option getLastMatchedOption(ArticleCategory[] choices)
		{
			for (Flow f : flows)
			{
				Option o = f.getLastMatchedOption(choices);
				if (o != null)
					return o;
			}
			return null;
		}
		
		/**
		 * Joins the next options of every flow still matching the path; for an empty path that is
		 * each flow's first level, e.g. wall, three copies of the advent tile and table.
		 */
		public Option[] getOptions(ArticleCategory[] choices)
		{
			ArrayList<Option> ret = new ArrayList<>(8);
			boolean empty = true;
			for (Flow f : flows)
			{
				Option[] opts = f.getNextOptions(choices);
				if (opts != null)
				{
					ret.addAll(Arrays.asList(opts));
					// A fully matched flow gives an empty array but still counts, so the result is
					// then empty rather than null.
					empty = false;
				}
			}
			if (empty)
				return null;
			return ret.toArray(new Option[ret.size()]);
		}
	}
	
	/**
	 * One linear path: level i offers the options that may follow the categories matched by the
	 * levels before it.
	 */
	static class Flow
	{
		Options[] choices;
		
		public Flow(Options... choices)
		{
			if (choices == null)
				throw new IllegalArgumentException();
			this.choices = choices;
		}
		
		/**
		 * Returns the option whose match ends exactly at the end of test. Example:
		 * [AdventCalendar, ChocoKinder, SizeA4, Landscape] in the Kinder flow reaches offsets 1,
		 * 2, then 4 and returns the A4 landscape option.
		 */
		public Option getLastMatchedOption(ArticleCategory[] test)
		{
			Option tmp = null;
			int offset = 0;
			for (Options o : choices)
			{
				tmp = o.getMatchingOption(test, offset);
				if (tmp == null)
					break;
				// offset counts the categories consumed by earlier levels, so the next level
				// matches from there.
				offset += tmp.categories.length;
				if (offset == test.length)
					return tmp;
			}
			// Reached when the levels run out or one fails; for an empty test the first level
			// fails at offset 0, so tmp is null.
			if (offset == test.length)
				return tmp;
			return null;
		}
		
		/**
		 * The level reached exactly at the path's end supplies the next options. Example:
		 * [WallCalendar] matches level 0, reaches index 1 and returns the six wall sizes.
		 */
		public Option[] getNextOptions(ArticleCategory[] choices)
		{
			// A null path means nothing is chosen yet, so the first level is offered.
			if (choices == null)
				return this.choices[0].options;
			
			int index = 0;
			for (Options options : this.choices)
			{
				if (index > choices.length)
					return null;
				
				if (index == choices.length)
					return options.options;
				Option matching = options.getMatchingOption(choices, index);
				if (matching == null)
					return null;
				index += matching.categories.length;
			}
			// Every level matched: the flow is complete and offers nothing further.
			return new Option[0];
		}
	}
	
	static class Options
	{
		Option[] options;
		
		public Options(Option... options)
		{
			if (options == null)
				throw new IllegalArgumentException();
			this.options = options;
		}
		
		/**
		 * The first option in declaration order that fits at offset wins.
		 */
		public Option getMatchingOption(ArticleCategory[] test, int offset)
		{
			
			for (Option option : options)
			{
				if (option.matches(test, offset) >= 0)
					return option;
			}
			return null;
		}
	}
	
	public Option getOptionSelectedLast()
	{
		return SelectionStateCalendar.sPossibleFlows.getLastMatchedOption(mChoicesMade);
	}
	/**
	 * The annotations map the fields to an XML option element for the serializer, with categories
	 * as a list of category entries.
	 */
	@Root(name = "option")
	static class Option
	{
		/**
		 * Android resource ids for the tile's picture and texts; title is read through getString
		 * in getActionBarTitle.
		 */
		@Attribute
		int image, title, subtext, infoText;
		@Attribute
		boolean showPrice,useSubProductInfo;
		@TextList(entry="category")
		ArticleCategory[] categories = null;
		
		/**
		 * Leaves categories null; matches needs them filled before use.
		 */
		public Option()
		{	
		}
		
		/**
		 * useSubproductInfo comes before showPrice here, although the fields are set in a
		 * different order; the table passes them in this parameter order.
		 */
		public Option(int image, int title, int subtext,int infoText,boolean useSubproductInfo, boolean showPrice, ArticleCategory... categories)
		{
			if (categories == null)
				throw new IllegalArgumentException();
			this.image = image;
			this.title = title;
			this.subtext = subtext;
			this.showPrice = showPrice;
			this.categories = categories;
			this.useSubProductInfo = useSubproductInfo;
			this.infoText = infoText;
		}
		
		/**
		 * Returns how many categories this option consumes at offset, or -1. Example: [SizeA4,
		 * Portrait] against [WallCalendar, SizeA4, Portrait] at offset 1 returns 2.
		 */
		public int matches(ArticleCategory[] test, int offset)
		{
			// The bounds check comes first, so the loop never indexes past the end of test.
			if (categories.length + offset > test.length)
				return -1;
			
			for (ArticleCategory category : categories)
			{
				if (category != test[offset++])
					return -1;
			}
			return categories.length;
		}
		
		public boolean canJoin(Option other)
		{
			return Arrays.equals(categories, other.categories);
		}
		
		@Override
		public boolean equals(Object o)
		{
			if (o instanceof Option)
				return Arrays.equals(((Option) o).categories, categories);
			return super.equals(o);
		}
	}
	
	@Override
	public View createTeaser(ViewContext context, IParentScrollController scroller)
	{
		return null;
	}
	
	/**
	 * Declared before sPossibleFlows because static fields initialize in textual order; the three
	 * advent flows share this instance as their first level.
	 */
	static Option sAdventcalendarTopTile = new Option(R.drawable.start_cat_calendar_adv, R.string.pl_product_adventcalendar, R.string.st_tile_cal_advent_category_teaser,0,false, true, ArticleCategory.AdventCalendar);
	
	/**
	 * Five flows: wall, three advent variants sharing one top tile, and table calendars; each path
	 * starts with a category naming the calendar type.
	 */
	static Flows sPossibleFlows = new Flows(//
			// wall calendars
			new Flow(
			new Options(//
			//@formatter:off
				new Option(R.drawable.cat_calendar_wall_wi, 		R.string.pl_product_wall_calendars, 		R.string.st_tile_cal_wall_category_teaser,0,false, 	true, ArticleCategory.WallCalendar))
				//@formatter:on
			,
			new Options(//
			//@formatter:off
					new Option(R.drawable.prod_kal_hoch_a4_01, R.string.pl_product_calendar_a4,
							R.string.st_tile_subtitle_a4,0,true, true, ArticleCategory.SizeA4, ArticleCategory.Portrait)
			,
					new Option(R.drawable.prod_kal_pano_a4_01, R.string.pl_product_calendar_a4across,
							R.string.st_tile_subtitle_a4across,0,true, true, ArticleCategory.SizeA4, ArticleCategory.Landscape)
			,
					new Option(R.drawable.prod_kal_hoch_a3_01, R.string.pl_product_calendar_a3,
							R.string.st_tile_subtitle_a3,0,true, true, ArticleCategory.SizeA3, ArticleCategory.Portrait)
			,
					new Option(R.drawable.prod_kal_pano_a3_01, R.string.pl_product_calendar_a3across,
							R.string.st_tile_subtitle_a3across,0,true, true, ArticleCategory.SizeA3, ArticleCategory.Landscape)
			,
					new Option(R.drawable.prod_kal_quad_xl_01, 	 	R.string.pl_product_calendar_30_quad,
							R.string.st_tile_cal_wall_30x30_teaser,0,true, true, ArticleCategory.Size30x30)
			,
					new Option(R.drawable.prod_kal_quad_xxl_01, R.string.pl_product_calendar_45_quad, 
							R.string.st_tile_cal_wall_45x45_teaser,0,true, true, ArticleCategory.Size45x45)
					//@formatter:on
			)
			,
			new Options(//
			//@formatter:off
					new Option(R.drawable.prod_kal_paper_digi_matt_01, 		R.string.as_paper_print, 			0,0,false, true, ArticleCategory.NormalPrint)
			,
					new Option(R.drawable.prod_kal_paper_digi_prem_matt_01, R.string.as_paper_print_premium,  0,0,false, true, ArticleCategory.MatPrint)
			,
					new Option(R.drawable.prod_kal_paper_digi_glanz_01, 	R.string.as_paper_print_glossy, 	0,0,false, true, ArticleCategory.GlossyPrint)
			,
					new Option(R.drawable.prod_kal_paper_fp_glanz_01,R.string.as_paper_photopaper_glossy, 		0,0,false, true, ArticleCategory.FotoPaperPrint)
					//@formatter:on
			)
			)
			,
			// advent calendar with Kinder chocolate
			new Flow(
			new Options(//
			//@formatter:off
					sAdventcalendarTopTile)
			,
			new Options(//
				new Option(R.drawable.cat_adv_kinder, 	 	R.string.st_tile_cal_advent_kinder_category_title,  R.string.st_tile_cal_advent_kinder_category_teaser,		0,	false, true, ArticleCategory.ChocoKinder)
			)
			,
			new Options(//
				new Option(R.drawable.adv_kinder_landscape, 		R.string.st_tile_cal_advent_kinder_title, 			R.string.st_tile_cal_advent_kinder_teaser,				R.string.st_tile_cal_advent_kinder_infotext	   		,false,	true, ArticleCategory.SizeA4, ArticleCategory.Landscape)
			,
				new Option(R.drawable.kinder_xxl_landscape,	R.string.st_tile_cal_advent_kinder_xxl_title, 		R.string.st_tile_cal_advent_kinder_xxl_teaser,			R.string.st_tile_cal_advent_kinder_xxl_infotext		,false,	true, ArticleCategory.SizeA3, ArticleCategory.Landscape)
			,
				new Option(R.drawable.adv_kinder_portrait, 	R.string.st_tile_cal_advent_kinder_upright_title,	R.string.st_tile_cal_advent_kinder_upright_teaser,		R.string.st_tile_cal_advent_kinder_infotext			,false,	true, ArticleCategory.SizeA4, ArticleCategory.Portrait)
			,
				new Option(R.drawable.kinder_xxl_portrait, 		R.string.st_tile_cal_advent_kinder_xxl_upright_title, R.string.st_tile_cal_advent_kinder_xxl_upright_teaser,R.string.st_tile_cal_advent_kinder_xxl_infotext	,false,	true, ArticleCategory.SizeA3, ArticleCategory.Portrait)
					//@formatter:on
			)
			)
			,
			// advent calendar with Ferrero pralines
			new Flow(
			new Options(//
			//@formatter:off
					sAdventcalendarTopTile)
			,
			new Options(//
				new Option(R.drawable.cat_adv_praline, 		R.string.st_tile_cal_advent_ferrero_category_title,  		R.string.st_tile_cal_advent_ferrero_category_teaser, 	0,false, true, ArticleCategory.ChocoFerrero)
			)
			,
			new Options(//
					new Option(R.drawable.adv_praline_landscape, 		R.string.st_tile_cal_advent_ferrero_title,  		R.string.st_tile_cal_advent_ferrero_teaser,			R.string.st_tile_cal_advent_ferrero_infotext,false,	true, ArticleCategory.SizeA4, ArticleCategory.Landscape),
					new Option(R.drawable.adv_praline_xxl_landscape,	R.string.st_tile_cal_advent_ferrero_xxl_title,  	R.string.st_tile_cal_advent_ferrero_xxl_teaser,		R.string.st_tile_cal_advent_ferrero_xxl_infotext,false,	true, ArticleCategory.SizeA3, ArticleCategory.Landscape),
					new Option(R.drawable.adv_praline_portrait, 		R.string.st_tile_cal_advent_ferrero_upright_title,  	R.string.st_tile_cal_advent_ferrero_upright_teaser,			R.string.st_tile_cal_advent_ferrero_infotext,false,	true, ArticleCategory.SizeA4, ArticleCategory.Portrait),
					new Option(R.drawable.adv_praline_xxl_portrait,	R.string.st_tile_cal_advent_ferrero_xxl_upright_title,  	R.string.st_tile_cal_advent_ferrero_xxl_upright_teaser,		R.string.st_tile_cal_advent_ferrero_xxl_infotext,false,	true, ArticleCategory.SizeA3, ArticleCategory.Portrait)
					//@formatter:on
			)
			)
			,
			// self-filled advent calendar
			new Flow(
			new Options(//
			//@formatter:off
					sAdventcalendarTopTile)
			,
			new Options(//
				new Option(R.drawable.cat_adv_self, 		R.string.st_tile_cal_advent_self_filling_category_title,  		R.string.st_tile_cal_advent_self_filling_category_teaser,	0,false, true, ArticleCategory.ChocoSelfFilling)
			)
			,
			new Options(//
					new Option(R.drawable.adv_self_landscape, 		R.string.st_tile_cal_advent_15_self_filling_title,  R.string.st_tile_cal_advent_15_self_filling_teaser,	R.string.st_tile_cal_advent_self_filling_category_infotext,false,true, ArticleCategory.Landscape),
					new Option(R.drawable.adv_self_portrait, 		R.string.st_tile_cal_advent_22_self_filling_title,  R.string.st_tile_cal_advent_22_self_filling_teaser,	R.string.st_tile_cal_advent_self_filling_category_infotext_upright,false,true, ArticleCategory.Portrait)
					//@formatter:on
			)
			)
			,
			// table calendars
			new Flow(
			new Options(//
			//@formatter:off
					new Option(R.drawable.cat_calendar_desktop,R.string.pl_product_table_calendars,	R.string.st_tile_cal_desktop_category_teaser,0,				false, true, ArticleCategory.TableCalendar))
			,
			new Options(//
					new Option(R.drawable.prod_kal_tisch_quad_01,		R.string.pl_product_calendar_table_planer_quad,R.string.st_tile_subtitle_cal_table_planner_quad,		0,true, true, ArticleCategory.Size14x14),
					new Option(R.drawable.prod_kal_tisch_quad_big_01,	R.string.pl_product_calendar_table_planer_big, R.string.st_tile_subtitle_cal_table_planner_big,		0,true, true, ArticleCategory.Size21x21)
					//@formatter:on
			)
			)
	);
}
