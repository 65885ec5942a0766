package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.cards;

import android.content.Context;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.analytics.Tracking;
import de.brilaro.cewe.applib.core.analytics.logging.ActionType;
import de.brilaro.cewe.applib.core.analytics.logging.TrackingAction;
import de.brilaro.cewe.applib.core.ui.Asterisks;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.applib.core.utils.DesignCategory;
import de.brilaro.cewe.applib.core.utils.UtilCustomCopyright;
import de.brilaro.cewe.applib.core.utils.UtilDelivery;
import de.brilaro.cewe.applib.core.utils.UtilDesignCategories;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.card.CWProjectCard;
import de.brilaro.cewe.cewefotowelt.ui.UIController;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.cards.design_chooser.UIS_StyleSelectionCard;
import de.brilaro.cewe.custom_copyrights.CustomCopyright;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.AddonCategory;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.cewe.resources.DesignDefinition;
import de.brilaro.cewe.svg_designs.CardDesign;
import de.brilaro.cewe.svg_designs.Design;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.model.AddOn;
import de.brilaro.cewe.xtci.model.IDObject;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.i18n.Money;
import de.brilaro.core.lang.ComposedProgress;
import de.brilaro.core.lang.ProgressCallback;
import de.brilaro.core.log.Log;
import de.brilaro.projectmanager.meta.DTProjectStatus;

import java.util.Collection;

import std.Result;
import std.datasource.DSErr;

public class UtilCard {



	/**
	 * A card counts as folded unless its article carries the Unfold category. A missing article or
	 * an interruption yields false.
	 */
	private static boolean isFoldedCard(Context context, int articleId) {
		try {
			Collection<ArticleCategory> articleCategories = AbsApplicationCewe.getCeweResources(context).getArticleProvider().getArticleCategories(articleId);
			return !articleCategories.contains(ArticleCategory.Unfold);
		} catch (EntityNotFoundException |InterruptedException e) {
			Log.e(UtilCard.class, e);
			return false;
		}
	}

	public static String getBlankCardPrice(Context context, int articleId) {
		try {
			// An interruption yields an empty string instead of a price.
			return UtilProductInfo.getPrice(articleId, true, context, AbsApplicationCewe.getCeweResources(context).getArticleProvider(), true);
		}catch (InterruptedException e) {
			Log.e(UtilCard.class, e);
			return "";
		}

	}

	/**
	 * Returns the article's base price plus the cheapest design content addon among the category's
	 * price classes, formatted as money. It returns an empty string when no addon matches or a
	 * lookup fails.
	 */
	public static String getDesignCategoryAddonPrice(Context context, DesignCategory designCategory, int articleId) {

		try {
			ArticleProvider articleProvider = AbsApplicationCewe.getCeweResources(context).getArticleProvider();
			Collection<Integer> priceClasses = designCategory.getPriceClasses();

			// cheapest design content addon of the category's price classes that is linked to the article
			Money designCategoryAddOnPrice = null;
			for (Integer priceClass : priceClasses) {
				Integer addonId = null;
				Collection<AddOn> addOns = articleProvider.getAddOnsByArticle(articleId, AddonCategory.DesignContent);
				for (AddOn addOn : addOns) {
					// An addon matches when its product class text equals the price class number
					// and the article is among its linked articles. The first match per price
					// class is taken.
					if (("" + priceClass).equals(addOn.getProductClass())) {
						Collection<IDObject> linkedArticles = addOn.getLinkedArticles().getLinkedArticles();
						for (IDObject linkedArticle : linkedArticles) {
							if (linkedArticle.getId().intValue() == articleId) {
								addonId = addOn.getId();
								break;
							}
						}
					}
					if (addonId != null) {
						break;
					}
				}
				if (addonId != null) {
					// The addon is priced for quantity 1 with the mail order delivery type, or the
					// first available one.
					Money addonPrice = articleProvider.getAddonPrice(articleId, 1, addonId, 1, UtilDelivery.getMailOrderOrFirstAvailableDeliveryType(articleProvider, articleId));
					// Keeps the lowest addon price across price classes. For example, with price
					// classes 1 and 2 whose addons cost 1.50 and 0.99, the 0.99 addon is kept and
					// added to the base price.
					if (designCategoryAddOnPrice == null || addonPrice.getValue() < designCategoryAddOnPrice.getValue()) {
						designCategoryAddOnPrice = addonPrice;
					}
				}
			}
			if (designCategoryAddOnPrice != null) {

				Money price = articleProvider.getArticleBasePrice(articleId).add(designCategoryAddOnPrice);
				return Formatter.formatMoneyOf(context, price, Asterisks.LEVEL_ONE, false, true);
			}
		} catch (EntityNotFoundException | InterruptedException e) {
			Log.e(UtilCard.class, e);
		}
		// Fallback
		return "";
	}

	public static void goToDesignChooser(Context context, DesignCategory designCategory, int articleId) {
		// The controller instance for this context must be the app's own UIController subclass,
		// otherwise the cast fails.
		UIController startTask = (UIController) de.brilaro.cewe.applib.core.ui.UIController.getInstance(context);


		// The style selection screen is built by the supplier only when the controller goes
		// forward.
		startTask.setGoingForward(() -> new UIS_StyleSelectionCard(startTask, articleId, designCategory));
	}

	public static void prefetchDesignCategories(Context context) {
		try {
			ArticleProvider articleProvider = AbsApplicationCewe.getCeweResources(context).getArticleProvider();
			// The loop runs on a forked task, so this method returns before the categories are
			// loaded.
			Forked.forkRun(() -> {
				for (CardFormat.Config config : CardFormat.Config.values()) {
					int artId = config.mArticleId;
					// Skips configs whose article the provider does not have. An interruption ends
					// the whole prefetch.
					if (articleProvider.hasArticle(artId)) {
						try {
							UtilDesignCategories.getDesignCategories(context, artId);
						} catch (InterruptedException ignored) {
							break;
						}
					}
				}
			});
		} catch (RuntimeException | InterruptedException e) {
			Log.e(UtilCard.class, e);
		}
	}

	public interface IProjectDataProvider {
		Result<? extends CWProject, DSErr> createProjectWithDesign(DesignDefinition designDefinition, ProgressCallback<Float> progress);
	}

	public static class DefaultProjectDataProvider implements IProjectDataProvider {

		private final Context mContext;
		private final int mArticleId;

		public DefaultProjectDataProvider(Context context, int articleId) {
			mArticleId = articleId;
			mContext = context;
		}

		/**
		 * Progress is split into three stages: workspace creation up to 0.33, font downloads up to
		 * 0.66 and design creation up to 1.0. Any failure ends in an error result instead of an
		 * exception.
		 */
		@Override
		public Result<? extends CWProject, DSErr> createProjectWithDesign(DesignDefinition designDefinition, ProgressCallback<Float> progressIn) {
			ProgressCallback<Float> progress;
			CWProjectCard cwProjectCard;
			try {
				// Wraps the caller's callback so a null progressIn is accepted; each call is
				// forwarded only when one was given.
				progress = new ProgressCallback<Float>() {
					@Override
					public void notifyProgress(Float aFloat) {
						if (progressIn != null) {
							progressIn.notifyProgress(aFloat);
						}
					}

					@Override
					public void interrupt() {
						if (progressIn != null) {
							progressIn.interrupt();
						}
					}

					@Override
					public boolean isInterrupted() {
						if (progressIn != null) {
							return progressIn.isInterrupted();
						}
						return false;
					}
				};
				ProgressCallback<Float> createProject = ComposedProgress.interval(progress, 0f, 0.33f);
				createProject.notifyProgress(0.0f);
				Result cwProjectCardIWorkspaceErrorResult = AbsApplicationCewe.getWorkspace(mContext).
						create(CWProjectCard.class, UtilProject.getProjectName(mContext), DTProjectStatus.ProjectStatus.Normal);
				createProject.notifyProgress(1.0f);
				// On failure the workspace's error result is returned unchanged.
				if (!cwProjectCardIWorkspaceErrorResult.isOk()) {
					return cwProjectCardIWorkspaceErrorResult;
				}

				cwProjectCard = (CWProjectCard) cwProjectCardIWorkspaceErrorResult.get();
			} catch (InterruptedException e) {
				// An interruption while creating the project becomes an error result.
				return Result.err(DSErr.auto(e));
			}

			try {
				UtilCustomCopyright.getCustomCopyrightIfEnabled(mContext, cwProjectCard.getDSPool()).onPresent(cp -> {
					CustomCopyright.addCustomCopyrightToProject(cwProjectCard.getData(), cp)
							.getOrThrow(dsErr -> new RuntimeException("failed to add custom coyright to calendar project", dsErr.asException()));
				});

				CWResourcesFactory cweResources = AbsApplicationCewe.getCeweResources(mContext);

				Design design = new CardDesign(designDefinition);
				ProgressCallback<Float> fontProgress = ComposedProgress.interval(progress, 0.33f, 0.66f);
				String[] requiredFonts = design.getRequiredFonts();
				// The font stage reports i divided by the font count after each font. With 4 fonts
				// it reports 0.25, 0.5, 0.75 and 1.0; with no fonts it reports nothing.
				int i = 0;
				for (String requiredFont : requiredFonts) {
					// Waits for each font download to finish before starting the next one.
					cweResources.getDlcManager().ensureFont(requiredFont).await();
					fontProgress.notifyProgress(++i / (float) requiredFonts.length);
				}


				ProgressCallback<Float> createWithDesign = ComposedProgress.interval(progress, 0.66f, 1.0f);
				createWithDesign.notifyProgress(0.0f);
				// Builds the card content for the stored article from the design definition. The
				// tracking action is logged only after this step returns.
				cwProjectCard.createWithDesign(cweResources, mArticleId, UtilProject.getProjectName(mContext), designDefinition);
				Tracking.logAction(new TrackingAction("project_created", ActionType.LOG_ONLY, String.format("articleId:%s", mArticleId)));
				createWithDesign.notifyProgress(1.0f);
				return Result.ok(cwProjectCard);
			} catch (Exception e) {
				e.printStackTrace();
				return Result.err(DSErr.auto(e));
			}
		}
	}
}
