/*
 * Builds, once at construction, the ordered list of start-screen pages that the installed article
 * catalogue supports. The constructor fetches the resource, customization and XTCI modules (and
 * configuration) from the UI controller's module manager and hands them to init, which brackets
 * the computation with fake module states so setup progress reflects this step.
 * getDefaultCategories asks the ArticleProvider through small has* predicates and appends a
 * PageType for each match; the cases page may also depend on a blocking XTCI URL lookup. The
 * result is kept in a field and served by getStartScreenCategories, which refuses to answer before
 * init has stored it.
 */
package de.brilaro.cewe.cewefotowelt.service;

import android.content.Context;

import de.brilaro.cewe.applib.core.modules.CWMConfiguration;
import de.brilaro.cewe.applib.core.modules.CWMCustomization;
import de.brilaro.cewe.applib.core.ui.task.appsetup.SetupProgress;
import de.brilaro.cewe.applib.core.ui.task.startscreen.model.PageType;
import de.brilaro.cewe.applib.core.utils.Season;
import de.brilaro.cewe.applib.print.util.UtilPrintTypes;
import de.brilaro.cewe.cewefotowelt.ui.UIController;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.core.app.AbsModuleManager;
import de.brilaro.core.lang.Objects;
import de.brilaro.property.DefineCollection;
import de.brilaro.property.Documentation;
import de.brilaro.property.PropertyWrite;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.slf4j.LoggerFactory;

public class ServiceStartScreenCategories
{
	/**
	 * Equals this class's fully qualified name.
	 */
	public static final String ID = "de.brilaro.cewe.cewefotowelt.service.ServiceStartScreenCategories";

	/**
	 * Null until init stores the computed list; getStartScreenCategories hands out this same
	 * ArrayList object, so every caller shares one mutable list.
	 */
	private List<PageType> mStartScreenPages;

	public ServiceStartScreenCategories(UIController uiController)
	{
		Context context = uiController.getContext();

		CWMResources cwmResources = uiController.getCEWE().getModule(CWMResources.class);
		CWMConfiguration cwmConfiguration = uiController.getCEWE().getModule(CWMConfiguration.class);

		CWMCustomization cwmCustomization = uiController.getCEWE().getModule(CWMCustomization.class);
		CWMXTCIService cwmxtciService = uiController.getCEWE().getModule(CWMXTCIService.class);

		init(context, cwmResources, cwmConfiguration, cwmCustomization, cwmxtciService);
	}

	/**
	 * Called from the constructor; the state is UNKOWN before the computation and becomes STARTED
	 * only after getDefaultCategories returns, so an exception there leaves UNKOWN set and the
	 * field null.
	 */
	protected void init(Context context, CWMResources cwmResources, CWMConfiguration cwmConfiguration,
						CWMCustomization cwmCustomization, CWMXTCIService cwmxtciService)
	{
		SetupProgress.setFakeModuleState("ServiceStartScreenCategories", AbsModuleManager.ModuleState.UNKOWN);

		mStartScreenPages = getDefaultCategories(context, cwmCustomization, cwmxtciService, cwmResources);

		SetupProgress.setFakeModuleState("ServiceStartScreenCategories", AbsModuleManager.ModuleState.STARTED);
	}

	/**
	 * List order follows the order of the checks below: WELCOME and BOOK are always first and
	 * second, the rest appear only when their predicate holds. Example: a provider reporting only
	 * Photoprint and Calendar, no instant photos, outside winter, under the Pixum customization,
	 * yields WELCOME, BOOK, FOTO, CALENDAR.
	 */
	private List<PageType> getDefaultCategories(Context context, CWMCustomization cwmCustomization,
												CWMXTCIService cwmxtciService, CWMResources cwmResources)
	{
		final ArticleProvider articleProvider = cwmResources.getFactory().getArticleProvider();

		List<PageType> defaultStartPages = new ArrayList<>();

		// First element is greetings on all variants
		defaultStartPages.add(PageType.WELCOME);

		defaultStartPages.add(PageType.BOOK);
		// One FOTO page covers plain and creative prints; either category is enough.
		if (hasPhotos(articleProvider) || hasCreativePhotos(articleProvider))
		{
			defaultStartPages.add(PageType.FOTO);
		}

		if (hasPhotoScreens(articleProvider) || hasPoster(articleProvider))
		{
			defaultStartPages.add(PageType.WALL_ART);
		}

		if (hasGreetingCards(articleProvider))
		{
			defaultStartPages.add(PageType.GREETING_CARDS);
		}

		if (hasPostcards(articleProvider))
		{
			defaultStartPages.add(PageType.POSTCARD);
		}

		if (hasCalendar(articleProvider))
		{
			defaultStartPages.add(PageType.CALENDAR);

			// Nested inside the calendar check, so the advent page also needs the Calendar
			// category, then winter, a non-single-customer setup and the AdventCalendar category;
			// it always lands directly after CALENDAR.
			if (Season.getCurrentSeason() == Season.WINTER && !cwmCustomization.isSingleCustomer() &&
					hasAdventCalendars(articleProvider))
			{
				defaultStartPages.add(PageType.CALENDAR_ADVENT);
			}
		}

		// hasMobileCases short-circuits, so the blocking URL lookup in hasURLCase runs only when
		// the MobileCase category is absent.
		if (hasMobileCases(articleProvider) || hasURLCase(cwmCustomization, cwmxtciService))
		{
			defaultStartPages.add(PageType.CASES);
		}

		if (hasInstantPhotos(context, articleProvider))
		{
			defaultStartPages.add(PageType.INSTANTPRINT);
		}

		if (hasGifts(articleProvider))
		{
			defaultStartPages.add(PageType.GIFT);
		}

		if (hasEventboxesValentine(articleProvider))
		{
			defaultStartPages.add(PageType.EVENTBOX_VALENTINE);
		}

		if (hasEventboxesEaster(articleProvider))
		{
			defaultStartPages.add(PageType.EVENTBOX_EASTER);
		}

		return defaultStartPages;
	}

	private boolean hasPhotos(ArticleProvider articleProvider)
	{
		return articleProvider.hasCategory(ArticleCategory.Photoprint);
	}

	private boolean hasCreativePhotos(ArticleProvider articleProvider)
	{
		return articleProvider.hasCategory(ArticleCategory.PrintCreative);
	}

	private boolean hasPhotoScreens(ArticleProvider articleProvider)
	{
		return articleProvider.hasCategory(ArticleCategory.Photoscreen);
	}

	private boolean hasPoster(ArticleProvider articleProvider)
	{
		return articleProvider.hasCategory(ArticleCategory.Poster);
	}

	private boolean hasGreetingCards(ArticleProvider articleProvider)
	{
		return articleProvider.hasCategory(ArticleCategory.GreetingCard);
	}

	private boolean hasMobileCases(ArticleProvider articleProvider)
	{
		return articleProvider.hasCategory(ArticleCategory.MobileCase);
	}

	private boolean hasPostcards(ArticleProvider articleProvider)
	{
		// True for one specific article id or for the whole Card category.
		return articleProvider.hasArticle(7026) || articleProvider.hasCategory(ArticleCategory.Card);
	}

	private boolean hasCalendar(ArticleProvider articleProvider)
	{
		return articleProvider.hasCategory(ArticleCategory.Calendar);
	}

	private boolean hasAdventCalendars(ArticleProvider articleProvider)
	{
		return articleProvider.hasCategory(ArticleCategory.AdventCalendar);
	}

	private boolean hasInstantPhotos(Context context, ArticleProvider articleProvider)
	{
		// Both must hold: PhotosSofort support in the provider and at least one supported DFM
		// print article for this context.
		return articleProvider.hasPhotosSofort() &&
				!UtilPrintTypes.getSupportedDfmPrintArticles(context).isEmpty();
	}

	private boolean hasEventboxesValentine(ArticleProvider articleProvider)
	{

		return articleProvider.hasCategory(ArticleCategory.EventBoxValentinesDay);
	}

	private boolean hasEventboxesEaster(ArticleProvider articleProvider)
	{
		return articleProvider.hasCategory(ArticleCategory.EventBoxEaster);
	}

	private boolean hasGifts(ArticleProvider articleProvider)
	{
		return articleProvider.hasCategory(ArticleCategory.Gift);
	}

	/**
	 * Throws InternalError while the field is still null, that is before init has finished.
	 */
	public List<PageType> getStartScreenCategories()
	{
		if (mStartScreenPages == null)
		{
			throw new InternalError("module not yet created");
		}
		return mStartScreenPages;
	}

	/**
	 * Returns false at once for the Pixum and SystemeU customizations without contacting XTCI;
	 * otherwise true only when the smartphone-case URL future yields a non-null string.
	 */
	private boolean hasURLCase(CWMCustomization cwmCustomization, CWMXTCIService cwmxtciService)
	{
		if (cwmCustomization.isCustPixum())
		{
			return false;
		}

		if (cwmCustomization.isCustSystemeU())
		{
			return false;
		}

		// this is a synced get, it blocks here
		try
		{
			// get() waits on the calling thread for the future, so construction of this class can
			// stall here.
			String url = cwmxtciService.getXTCI().getURLSmartphoneCasesAsync().get();
			if (url != null)
			{
				return true;
			}
		} catch (InterruptedException e)
		{
			LoggerFactory.getLogger(ServiceStartScreenCategories.class)
					.warn("failed to retrieve urlCase from persistent Storage", e);
		} catch (ExecutionException e)
		{
			// When Objects.traceContains finds UnknownHostException in the failure, a short
			// warning without the exception is logged; other execution failures log the exception.
			// Every caught failure ends in false.
			if (Objects.traceContains(e, UnknownHostException.class))
			{
				LoggerFactory.getLogger(ServiceStartScreenCategories.class)
						.warn("Can't retrieve urlCase, coz doesn't have inet connection");
			} else
			{
				LoggerFactory.getLogger(ServiceStartScreenCategories.class)
						.warn("failed to retrieve urlCase from persistent Storage", e);
			}
		}

		return false;
	}

	/**
	 * Same pattern as hasURLCase for the XTCI more URL, but only the Pixum customization is
	 * excluded up front.
	 */
	private boolean hasURLMore(CWMCustomization cwmCustomization, CWMXTCIService cwmxtciService)
	{
		if (cwmCustomization.isCustPixum())
		{
			return false;
		}

		// this is a synced get, it blocks here
		try
		{
			String url = cwmxtciService.getXTCI().getURLMoreAsync().get();

			if (url != null)
			{
				return true;
			}
		} catch (InterruptedException e)
		{
			LoggerFactory.getLogger(ServiceStartScreenCategories.class)
					.warn("failed to retrieve urlMore from persistent Storage", e);
		} catch (ExecutionException e)
		{
			if (Objects.traceContains(e, UnknownHostException.class))
			{
				LoggerFactory.getLogger(ServiceStartScreenCategories.class)
						.warn("Can't retrieve more URL, coz doesn't have inet connection");
			} else
			{
				LoggerFactory.getLogger(ServiceStartScreenCategories.class)
						.warn("failed to retrieve urlMore from persistent Storage", e);
			}
		}

		return false;
	}

	/**
	 * This tiny interface defines the configuration for the categories of the start screen
	 */
	public interface CFGStartScreen
	{
		@DefineCollection
		@Documentation("The categories which the startscreen should display. The default values are set at runtime. Defaults are ignored when different values are committed.")
		PropertyWrite<List<PageType>> categories();
	}

}
