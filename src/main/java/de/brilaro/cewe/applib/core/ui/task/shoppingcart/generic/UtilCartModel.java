/*
 * Builds a display model of a calculated shopping cart: the gross total, delivery type, summed
 * coupon refunds per code, photopack usage and one ModelProject per calculated order. For each
 * order it reads the project's entry from the workspace index, tries to load a teaser preview, and
 * takes the title from the display name or a localized "unnamed" string. The project type then
 * picks which private builder turns the order parts into localized price lines, using names and
 * currency from the article provider. Photopack models come from the user response and gather used
 * units across the orders in the order the calculation returns them.
 */
package de.brilaro.cewe.applib.core.ui.task.shoppingcart.generic;

import android.content.Context;

import com.brilaro.wdg.IBitmap;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.project.PhotoworldProjectType;
import de.brilaro.cewe.applib.core.ui.Asterisks;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.ModelCart;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.ModelPhotopack;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.ModelProject;
import de.brilaro.cewe.cart.CEWECartProperties;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.enums.DeliveryType;
import de.brilaro.cewe.xtci.model.Photopack;
import de.brilaro.cewe.xtci.model.UserResponse;
import de.brilaro.core.i18n.Money;
import de.brilaro.core.lang.Pair;
import de.brilaro.core.text.UtilText;
import de.brilaro.projectmanager.meta.DTProjectType;
import de.brilaro.shoppingcart.CartOrderpartsCalculations;
import de.brilaro.shoppingcart.CostType;
import de.brilaro.shoppingcart.OrderPartCalculation;
import de.brilaro.shoppingcart.OrderWithPartsCalculation;
import de.brilaro.wdg.android.AndroidBitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.LoggerFactory;

import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.Id;

/**
 * Purpose: Create a CartModel for internal display purposes and
 * price info for CartOrderParts
 */
public class UtilCartModel {

	/**
	 * Preview loading is the only step guarded against failure; index lookups and a missing
	 * project type propagate out and abort the whole model. Photopack usage accumulates across
	 * iterations, so the per-pack totals depend on every order being processed in this one call.
	 */
	@SuppressWarnings("unchecked")
	public static ModelCart createModel(Context context, CWResources resources, CWWorkspace workspace, CartOrderpartsCalculations calc, UserResponse userResponse, boolean preferShortDescription) throws Exception {

		List<OrderWithPartsCalculation> ordersCalculated;
		DeliveryType deliveryType = new CEWECartProperties(calc.getProperties()).getDeliveryType();
		ModelCart cart = new ModelCart();
		cart.setTotal(calc.getCost(CostType.TOTAL).getGross());
		cart.setDeliveryType(deliveryType);
        cart.setCalculatedCart(calc);


		// Each occurrence of a code adds the aggregated gross again, so a code listed twice with
		// 5.00 aggregated ends at 10.00; the first occurrence seeds a zero amount in the article
		// provider's currency.
		Map<String, Money> allCouponRefunds = new HashMap<>();
		for (String couponCode : calc.getAllCouponCodes()) {
			if (allCouponRefunds.get(couponCode) == null) {
				allCouponRefunds.put(couponCode, Money.moneyOf(resources.getArticleProvider().getCurrency(), 0L));
			}
			Money previousValue = allCouponRefunds.get(couponCode);
			Money costToAdd = calc.getAggregatedGrossForCouponCode(couponCode);
			Money newValue = previousValue.add(costToAdd);
			// A null sum from Money.add is replaced by zero in the article currency, so the map
			// never holds null for a listed code.
			if (newValue == null) {
				newValue = Money.moneyOf(resources.getArticleProvider().getCurrency(), 0L);
			}
			allCouponRefunds.put(couponCode, newValue);
		}
		cart.setTotalCouponRefund(allCouponRefunds);

		ordersCalculated = calc.getOrders();

		cart.setPhotopackModels(new ArrayList<ModelPhotopack>());
		Map<Integer, ModelPhotopack> mapId2PhotopackModel = new HashMap<>();

		// Packs are seeded only when the response, its content and its photopacks are all present;
		// otherwise the list stays empty and the usage loop below does nothing.
		if (userResponse != null && userResponse.getContent() != null && userResponse.getContent().getPhotopacks() != null) {
			for (Photopack pack : userResponse.getContent().getPhotopacks().getPhotopacks()) {
				ModelPhotopack packModel = new ModelPhotopack(resources.getArticleProvider().getCurrency());
				packModel.setArtId(pack.getArtId());
				packModel.setAmountBeforeOrdering(pack.getResidualAmount());
				// Usage starts at zero here and is only raised by matching order parts further
				// down.
				packModel.setUsedUnitsOfPhotopack(0);
				cart.getPhotopackModels().add(packModel);
				mapId2PhotopackModel.put(pack.getArtId(), packModel);
			}
		}


		for (OrderWithPartsCalculation orderWithParts : ordersCalculated) {


			ModelProject project = new ModelProject();
			project.setProjectId(orderWithParts.getContentId());

			DTO dtoProject = getDTOForProject(workspace, orderWithParts.getContentId());
			project.setProjectSummary(dtoProject);

			project.setShippingGroup(calc.getShippingGroupOfContent(orderWithParts.getContentId()));

			// Any failure to load the project or its teaser image leaves the preview unset and
			// only logs a warning, so one broken project does not stop the cart model.
			try {
				CWProject projCopy;
				Result<CWProject, ?> loadResult = workspace.load(project.getProjectId());
				if (loadResult.isOk()) {
					projCopy = loadResult.get();
					Result<IBitmap, Exception> bitmapResult = projCopy.loadExtraImage(CWProject.EXTRA_IMAGE_TEASER_ID);
					if (bitmapResult.isOk()) {
						project.setPreview(AndroidBitmap.createAndroidBitmap(bitmapResult.get()).unwrap());
					} else {
						LoggerFactory.getLogger(UtilCartModel.class).warn("not able to load preview for " + project.getProjectId());
					}
				} else {
					LoggerFactory.getLogger(UtilCartModel.class).warn("not able to load preview for " + project.getProjectId());
				}
			} catch (Exception ignored) {
				LoggerFactory.getLogger(UtilCartModel.class).warn("not able to load preview for " + project.getProjectId(), ignored);
			}

			String projectTitle;
			DTO dto = getDTOForProject(workspace, project.getProjectId());
			// A missing DTO, an error reading the display name or a blank name all fall back to
			// the localized "unnamed project" string.
			if (dto == null) {
				projectTitle = context.getString(R.string.as_title_project_unnamed);
			} else {
				Result<String, DSErr> res = dto.get(DTDisplayName.class);
				if (res.hasErr() || UtilText.isBlank(res.get())) {
					projectTitle = context.getString(R.string.as_title_project_unnamed);
				} else {
					projectTitle = res.get();
				}
			}


			project.setQuantity(orderWithParts.getCount());

			project.setCartOrder(orderWithParts.getOrder());

			// The project type must be present in the index entry; without it an InternalError
			// ends the whole build.
			Result<String, DSErr> projectType = dto.get(DTProjectType.class);
			if (!projectType.isOk()) {
				throw new InternalError();
			}
			project.setType(PhotoworldProjectType.fromId(projectType.get()));
			// Quantity is hidden only for types returned by getProjectTypesWithInvisibleCount,
			// which at present is just POSTCARD.
			project.setQuantityShouldBeShown(!getProjectTypesWithInvisibleCount().contains(PhotoworldProjectType.fromId(projectType.get())));
			// Descriptions use SHORT or LONG according to preferShortDescription, while titles
			// always use the NAME variant. Only PHOTODESK_OMS passes the project title into the
			// photo builder; PHOTODESK_XTCI passes null, so its description has no name prefix.
			// Only book types ask for page-based pricing, and only in the description. Types not
			// listed get an empty description and the project title.
			switch (project.getType()) {
				case PHOTODESK_XTCI:
				case PHOTODESK_OMS:
					project.setDescription(createDescriptionPhotos(context, resources, orderWithParts, preferShortDescription ? MODEL_DESCRIPTION_TYPE.SHORT : MODEL_DESCRIPTION_TYPE.LONG, project.getType() == PhotoworldProjectType.PHOTODESK_OMS ? projectTitle : null));
					project.setTitle(createDescriptionPhotos(context, resources, orderWithParts, MODEL_DESCRIPTION_TYPE.NAME, project.getType() == PhotoworldProjectType.PHOTODESK_OMS ? projectTitle : null));
                    break;
                case PRINTCREATIVE:
                    project.setDescription(createDescriptionPrintCreative(context, resources, orderWithParts, preferShortDescription ? MODEL_DESCRIPTION_TYPE.SHORT : MODEL_DESCRIPTION_TYPE.LONG, projectTitle));
                    project.setTitle(createDescriptionPrintCreative(context, resources, orderWithParts, MODEL_DESCRIPTION_TYPE.NAME, projectTitle));
                    break;
                case CASES:
                    project.setDescription(createDescriptionOther(context, resources, orderWithParts, false, preferShortDescription ? MODEL_DESCRIPTION_TYPE.SHORT : MODEL_DESCRIPTION_TYPE.LONG, projectTitle));
                    project.setTitle(createCaseTitle(context, orderWithParts));
                    break;
                case POSTCARD:
                    project.setDescription(createDescriptionOther(context, resources, orderWithParts, false, preferShortDescription ? MODEL_DESCRIPTION_TYPE.SHORT : MODEL_DESCRIPTION_TYPE.LONG, projectTitle));
                    project.setTitle(createDescriptionOther(context, resources, orderWithParts, false, MODEL_DESCRIPTION_TYPE.NAME, projectTitle));
                    break;
                case PHOTOBOOK:
                case PUREBOOK:
                    project.setDescription(createDescriptionOther(context, resources, orderWithParts, true, preferShortDescription ? MODEL_DESCRIPTION_TYPE.SHORT : MODEL_DESCRIPTION_TYPE.LONG, projectTitle));
                    project.setTitle(createDescriptionOther(context, resources, orderWithParts, false, MODEL_DESCRIPTION_TYPE.NAME, projectTitle));
                    break;
                case CALENDAR:
                    project.setDescription(createDescriptionOther(context, resources, orderWithParts, false, preferShortDescription ? MODEL_DESCRIPTION_TYPE.SHORT : MODEL_DESCRIPTION_TYPE.LONG, projectTitle));
                    project.setTitle(createDescriptionOther(context, resources, orderWithParts, false, MODEL_DESCRIPTION_TYPE.NAME, projectTitle));
                    break;
                case WALLDECO:
                case PHOTOSCREEN:
                case POSTER:
                case ADVENT_CALENDAR:
                case EVENTBOX:
                case GREETING_CARD:
                    project.setDescription(createDescriptionOther(context, resources, orderWithParts, false, preferShortDescription ? MODEL_DESCRIPTION_TYPE.SHORT : MODEL_DESCRIPTION_TYPE.LONG, projectTitle));
                    project.setTitle(createDescriptionOther(context, resources, orderWithParts, false, MODEL_DESCRIPTION_TYPE.NAME, projectTitle));
                    break;
                default:
                    project.setDescription("");
                    project.setTitle(projectTitle);
            }

            // A fresh Money is built from the order's gross total and stored as the project's
            // total price.
            Money sum = Money.moneyOf(orderWithParts.getTotal().getGross().getCurrency(),
                    orderWithParts.getTotal().getGross().getSubunit(),
                    orderWithParts.getTotal().getGross().getValue());

            // count how many units of each photopack this order uses
            for (ModelPhotopack packModel : cart.getPhotopackModels()) {
                int artIdPhotopack = packModel.getArtId();

                int orderPartsOfPhotopackInCart = 0;

                List<OrderPartCalculation> parts = orderWithParts.getParts();

                for (OrderPartCalculation part : parts) {
                    // The part's content id is compared with the decimal text of the pack's
                    // article id, so article 123 matches only content id "123".
                    if (part.getContentId().equals(artIdPhotopack + "")) {
                        orderPartsOfPhotopackInCart += part.getQuantity();
                    }
                }

                if (orderPartsOfPhotopackInCart > 0) {
                    String artName = resources.getArticleProvider().getName(artIdPhotopack);
                    // The name is looked up each time a pack is used but stored only on first use.
                    if (packModel.getArtName() == null) {
                        packModel.setArtName(artName);
                    }
                    // Usage is capped at the residual amount: with 10 left, 8 already counted and
                    // 5 more in this order, min(13, 10) gives 10. The shipping group is
                    // overwritten by each later order that uses the pack, so the last one wins.
                    packModel.setUsedUnitsOfPhotopack(Math.min(packModel.getUsedUnitsOfPhotopack() + orderPartsOfPhotopackInCart, packModel.getAmountBeforeOrdering()));
                    packModel.setShippingGroup(project.getShippingGroup());
                }
            }

            project.setTotalPriceMoney(sum);
			cart.getProjects().add(project);
		}

		return cart;
	}

	/**
	 * Waits for the workspace index, then reads the entry whose Id combines the index's id with
	 * the project id; createModel calls this twice per order.
	 */
	public static DTO getDTOForProject(CWWorkspace workspace, String projectId) {
		DataSource index = workspace.getIndexAsync().await().assertOk().get();
		return DS.get(index, Id.create(index.getId(), projectId)).assertOk().get();
	}

	/**
	 * NAME returns the localized photos label. SHORT returns the project name, or an empty string
	 * when it is null. LONG adds a newline, then one line per part, priced from the part's gross
	 * value rebuilt in the article provider's currency.
	 */
	private static String createDescriptionPhotos(Context context, CWResources resources, OrderWithPartsCalculation order, MODEL_DESCRIPTION_TYPE type, String projectName) throws EntityNotFoundException {
		StringBuilder b = new StringBuilder();

		if (type == MODEL_DESCRIPTION_TYPE.NAME) {
			return b.append(context.getResources().getString(R.string.fotos)).toString();
		}

		if (projectName != null) {
			b.append(projectName);
		}
        if (type == MODEL_DESCRIPTION_TYPE.SHORT) {
            return b.toString();
        }
		b.append("\n");
		List<OrderPartCalculation> parts = order.getParts();


		for (int i = 0; i < parts.size(); i++) {
			OrderPartCalculation part = parts.get(i);
			String name = resources.getArticleProvider().getName(Integer.valueOf(part.getContentId()));
			String price = Formatter.formatMoney(context, Money.moneyOf(resources.getArticleProvider().getCurrency(),
					part.getCost().getGross().getValue()), Asterisks.LEVEL_NONE);
			// Parts that may be multiplied show quantity, name and price; the rest show only name
			// and price.
			String result = part.isAllowedToBeMultiplied() ?
					context.getString(R.string.basic_price_addon, part.getQuantity(), name, price) :
					context.getString(R.string.basic_price_product_a, name, price);
			b.append(result);
			// The separator is added only between part lines, so the text has no trailing newline.
			if (i < parts.size() - 1) {
				b.append("\n");
			}
		}
		return b.toString();
	}

	/**
	 * Same NAME, SHORT and LONG structure as the photo builder, but LONG merges parts of the same
	 * article into one line. projectName is appended without a null check.
	 */
	private static String createDescriptionPrintCreative(Context context, CWResources resources, OrderWithPartsCalculation order, MODEL_DESCRIPTION_TYPE type, String projectName) throws EntityNotFoundException {
        StringBuilder b = new StringBuilder();

        if (type == MODEL_DESCRIPTION_TYPE.NAME) {
            return b.append(context.getResources().getString(R.string.pl_product_creative_photos)).toString();
        }

        b.append(projectName);

        if (type == MODEL_DESCRIPTION_TYPE.SHORT) {
            return b.toString();
        }

        b.append("\n");
        List<OrderPartCalculation> parts = order.getParts();

        // sums up the quantities per article, keeping the first part's price
        Map<String, Pair<Integer, Money>> simplifiedMap = new TreeMap<>();
        for (OrderPartCalculation part : parts) {
            Pair<Integer, Money> info = simplifiedMap.get(part.getContentId());
            if (info != null) {
                int formerCount = info.getFirst();
                int res = formerCount + part.getQuantity();
                Pair<Integer, Money> result = new Pair<>(res, info.getSecond());
                simplifiedMap.put(part.getContentId(), result);
            } else {
                Pair<Integer, Money> result = new Pair<>(part.getQuantity(), part.getCost().getGross());
                simplifiedMap.put(part.getContentId(), result);
            }
        }

        int length = simplifiedMap.keySet().size();


        int i = 0;
        // Lines follow the TreeMap's string ordering of content ids, so "100" comes before "20".
        for (String contentId : simplifiedMap.keySet()) {
            int intContentId = Integer.parseInt(contentId);
            String name = resources.getArticleProvider().getName(intContentId);
            Pair<Integer, Money> info = simplifiedMap.get(contentId);

            // The summed quantity is divided by the order count using integer division to give a
            // per-copy figure: 6 units over 3 copies shows 2, and 7 over 3 also shows 2. A count
            // of zero would throw ArithmeticException.
            String result = context.getResources().getString(R.string.basic_price_addon, info.getFirst() / order.getCount(), name, Formatter.formatMoney(context, info.getSecond(), Asterisks.LEVEL_NONE));
            b.append(result);
            if (i < length - 1) {
                b.append("\n");
            }

            i++;
        }
        return b.toString();
    }

	/**
	 * Each loop pass overwrites the title, so the result is the article title of the last part, or
	 * an empty string when the order has no parts.
	 */
	private static String createCaseTitle(Context context, OrderWithPartsCalculation order) {
		String projectName = "";

		for (OrderPartCalculation part : order.getParts()) {
			projectName = ProjectSpecifics.getArticleTitle(context, Integer.parseInt(part.getContentId()));
		}

		return projectName;
	}

	/**
	 * singleTitle is false only for LONG descriptions of orders whose part count is not one. In
	 * single-title mode the method returns at the first valid part: the article name for NAME,
	 * otherwise the project name. For example, SHORT with three parts or LONG with one part both
	 * yield just the project name. In multi-line mode every line ends with a newline, so the text
	 * keeps a trailing newline.
	 */
	private static String createDescriptionOther(Context context, CWResources resources, OrderWithPartsCalculation order, boolean preferPagesAsQuantity, MODEL_DESCRIPTION_TYPE type, String projectname) throws EntityNotFoundException {
		StringBuilder b = new StringBuilder();

		boolean singleTitle = !(order.getParts().size() != 1 && type == MODEL_DESCRIPTION_TYPE.LONG);

		List<OrderPartCalculation> parts = order.getParts();


		for (OrderPartCalculation part : parts) {
			int intContentId = Integer.parseInt(part.getContentId());
			String name = resources.getArticleProvider().getName(intContentId);
			boolean article = resources.getArticleProvider().hasArticle(intContentId);
			boolean addon = resources.getArticleProvider().hasAddon(intContentId);

			if (article || addon) {

				if (article && addon) {
					// An id registered as both article and addon is treated as inconsistent data
					// and aborts the build.
					throw new InternalError(intContentId + " is article AND addon at the same time");
				} else {
					if (singleTitle) {
						if (type == MODEL_DESCRIPTION_TYPE.NAME) {
							b.append(name);
						} else {
							b.append(projectname);
						}
						return b.toString();
					}


					// Article parts add the project name and a base price line; addon parts add a
					// quantity, name and price line.
					if (article) {
						b.append(projectname);
						b.append("\n");
						Integer pagesCount = null;
						if (preferPagesAsQuantity) {
							// fixed page count for the basic price
							pagesCount = 26;
						}

						// Without a page count the plain base price string is used; book types
						// instead get basic_price_for with the fixed count.
						if (pagesCount == null) {
							b.append(context.getResources().getString(R.string.basic_price_a, Formatter.formatMoney(context, part.getCost().getGross(), Asterisks.LEVEL_NONE)));
						} else {
							b.append(context.getResources().getString(R.string.basic_price_for, pagesCount, Formatter.formatMoney(context, part.getCost().getGross(), Asterisks.LEVEL_NONE)));
						}
						b.append("\n");
					} else {
						b.append(context.getResources().getString(R.string.basic_price_addon, part.getQuantity(), name, Formatter.formatMoney(context, part.getCost().getGross(),
								Asterisks.LEVEL_NONE)));
						b.append("\n");
					}
				}
			} else {
				// A part that is neither a known article nor a known addon aborts with
				// InternalError instead of being skipped.
				throw new InternalError("you have to check and repair using cartmanager.scrubForCalculation");
			}

		}
		return b.toString();
	}

	/**
	 * Project Types, where the quantity should not be shown
	 */
	public static List<PhotoworldProjectType> getProjectTypesWithInvisibleCount() {
		// Arrays.asList returns a new fixed-size list on each call, so callers cannot add types to
		// it.
		return Arrays.asList(PhotoworldProjectType.POSTCARD);
	}

	/**
	 * NAME selects the title text, SHORT the condensed description and LONG the description with
	 * per-part price lines.
	 */
	private enum MODEL_DESCRIPTION_TYPE {
		SHORT, LONG, NAME
	}

	private static class PhotoInfo {
		int count;
		Money cost, costSingle;
		String artId;
	}
}
