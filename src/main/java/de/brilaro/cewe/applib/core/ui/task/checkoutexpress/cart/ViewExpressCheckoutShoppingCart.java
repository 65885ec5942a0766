/*
 * Builds the express-checkout cart summary as one vertical list. setModel clears the view, merges
 * PHOTODESK_XTCI projects and sorts the projects by id. It then renders each shipping group in
 * first-seen order: a heading, the project entries, used photo packs, delivery cost, estimated
 * shipping time and non-zero extra fees. All groups go into one shared holder, followed by a
 * coupon view and a total-and-terms view. Coupon changes and deletions call
 * ExpressCheckout.update. getViewTotal and enableBtnBuy only reach a view after setModel has run
 * with a non-null model.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.cart;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.project.PhotoworldProjectType;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.ExpressCheckout;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.ModelCart;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.ModelPhotopack;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.ModelProject;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.couponDelivery.ViewControllerCoupon;
import de.brilaro.cewe.applib.core.utils.Compat;
import de.brilaro.cewe.cart.CEWECartProperties;
import de.brilaro.cewe.xtci.model.CouponData;
import de.brilaro.core.i18n.Money;
import de.brilaro.projectmanager.meta.DTProjectType;
import de.brilaro.shoppingcart.CostType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ViewExpressCheckoutShoppingCart extends LinearLayout
{

	private UIController mController;
	private ExpressCheckout mExpressCheckout;
	/**
	 * Created anew by each setModel call with a non-null model and null before that, so
	 * getViewTotal and enableBtnBuy depend on setModel having run.
	 */
	private ViewTotalNTerms mViewTotal;
	private ViewControllerCoupon mViewCoupon;
	/**
	 * When true, the terms view always gets disableTerms(false), whatever input source, delivery
	 * type and payment method the cart holds.
	 */
	private boolean mOrderAtHomeIsBinding;

	/**
	 * Stores the collaborators only; no child views exist until setModel is called.
	 */
	public ViewExpressCheckoutShoppingCart(UIController c, ExpressCheckout expressCheckout, boolean orderAtHomeIsBinding)
	{
		super(c.getContext());
		mController = c;
		mExpressCheckout = expressCheckout;
		mOrderAtHomeIsBinding = orderAtHomeIsBinding;
	}



	/**
	 * Returns a new list and leaves the input untouched. Two or more PHOTODESK_XTCI projects are
	 * replaced by one entry whose price is their sum and whose description is their descriptions
	 * joined with no separator, for example prices 2.00 and 3.50 giving one entry of 5.50. With
	 * zero or one such project the result is a plain copy.
	 */
	private List<ModelProject> summarizePhotoProjects(List<ModelProject> projects)
	{
		List<ModelProject> summarized = new ArrayList<>(projects);

		List<ModelProject> pageworldProjects = new ArrayList<>();
		for(ModelProject p : projects)
		{
			if(p.getType().equals(PhotoworldProjectType.PHOTODESK_XTCI))
			{
				pageworldProjects.add(p);
			}
		}

		if(pageworldProjects.size() > 1)
		{
			summarized.removeAll(pageworldProjects);

			ModelProject pageworldProject = null;
			for(ModelProject project : pageworldProjects)
			{
				if(pageworldProject == null)
				{
					// Accumulates into a new ModelProject built from the first match, so the
					// setters below act on that object rather than on a project held in the list.
					pageworldProject = new ModelProject(project);
				}
				else
				{
					pageworldProject.setTotalPriceMoney(pageworldProject.getTotalPriceMoney().add(project.getTotalPriceMoney()));
					pageworldProject.setDescription(pageworldProject.getDescription() + project.getDescription());
				}
			}
			summarized.add(pageworldProject);
		}

		return summarized;
	}


	public void setModel(ModelCart model, ViewTotalNTerms.TermsAndBuyListener aListener)
	{
		// Clearing first lets repeated calls rebuild the whole view; a null model leaves it empty.
		this.removeAllViews();

		setOrientation(VERTICAL);
		if(model == null)
		{
			return;
		}
		LinearLayout llProjectHolder = null;

		ArrayList<String> shippingGroups = new ArrayList<>();

		List<ModelProject> modelProjects = summarizePhotoProjects(model.getProjects());

		// Orders by project id; if either side or its id is null the pair counts as equal and
		// keeps no defined order.
		Collections.sort(modelProjects, (lhs, rhs) -> {
			if(lhs != null && lhs.getProjectId() != null && rhs != null && rhs.getProjectId() != null)
			{
				return lhs.getProjectId().compareTo(rhs.getProjectId());
			}
			return 0;
		});

		// Collects each distinct non-null shipping group in the order first met after sorting, and
		// that order sets the order of the group sections.
		for(int j = 0; j < modelProjects.size(); j++)
		{
			String sString = modelProjects.get(j).getShippingGroup();
			if(sString != null && !shippingGroups.contains(sString))
			{
				shippingGroups.add(sString);
			}
		}

		int nHorizontalMarginSide;
		// Tablets get twice the standard side margin; this value is reused as padding and margin
		// for the rows below.
		if(UIProperties.IsScreenTablet())
		{
			nHorizontalMarginSide = UIProperties.GetMargin() * 2;
		}
		else
		{
			nHorizontalMarginSide = UIProperties.GetMargin();
		}

		//hier werden die tabellen gesetzt von den ShippingGroups
		for(int nGr = 0; nGr < shippingGroups.size(); nGr++)
		{
			//get the number shippingGroup
			String shippingGroup = shippingGroups.get(nGr);

			//set ID or ShippingNumer text
			boolean shippingGroupNotSet = true;
			// Goes through every project for each group, so a project is shown only under its own
			// group. A project with a null group matches no group and is not shown.
			for(int i = 0; i < modelProjects.size(); i++)
			{
				final ModelProject currentProject = modelProjects.get(i);
				//loop projects
				if(shippingGroup.equals(currentProject.getShippingGroup()))
				{
					// One holder is shared by all groups and created at the first matching
					// project. Each group was taken from some project, so the holder is always set
					// before it is used after this loop.
					if(llProjectHolder == null)
					{
						llProjectHolder = new LinearLayout(getContext());
						llProjectHolder.setOrientation(LinearLayout.VERTICAL);
					}

					if(shippingGroupNotSet)
					{
						//show title of shippingGroup:
						RelativeLayout previewHolder = new RelativeLayout(this.mController.getContext());
						final TextView tvHeading = new TextView(this.mController.getContext());
						// The group key must parse as a decimal integer, or Integer.valueOf throws
						// NumberFormatException. Group 0 gets the generic products heading; any
						// other group is titled by the type of the first project met in it.
						int n = Integer.valueOf(shippingGroup);
						if(n == 0)
						{
							tvHeading.setText(R.string.ec_summary_products);
						}
						else
						{
							String projectType = currentProject.getProjectSummary().getAbstraction(DTProjectType.class).assertOk().get().getValue();
							tvHeading.setText(mapProjectManagerIdToString(projectType, mController.getContext()));
						}

						tvHeading.setTextSize(16);
						RelativeLayout.LayoutParams tvLabelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						tvLabelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						tvLabelParams.setMargins(nHorizontalMarginSide, 0, 0, 0);
						previewHolder.addView(tvHeading, tvLabelParams);

						final LinearLayout.LayoutParams params = createListParams(MARGIN.SMALL);

						llProjectHolder.addView(previewHolder, params);

						shippingGroupNotSet = false;
					}


					// createEntry is the single point where a project becomes a view, so a
					// subclass can override it to change every entry.
					final View view = createEntry(currentProject);
					view.setBackgroundColor(getContext().getResources().getColor(R.color.light_background));
					int nHorizontalMargin = nHorizontalMarginSide;
					int nVerticalMargin = UIProperties.GetMargin();
					view.setPadding(nHorizontalMargin, nVerticalMargin, nHorizontalMargin, nVerticalMargin);

					LinearLayout.LayoutParams paramsProject = createListParams(MARGIN.SMALL);
					llProjectHolder.addView(view, paramsProject);
				}
			}
			// Holds this group's photo packs, delivery cost, shipping time and fees, placed after
			// the group's project entries.
			LinearLayout ll = new LinearLayout(getContext());
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setBackgroundColor(getContext().getResources().getColor(R.color.light_background));
			LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			llProjectHolder.addView(ll, llParams);

			//adding photofcikages into list
			List<ModelPhotopack> itemsModels = model.getPhotopackModels();
			if(itemsModels != null && itemsModels.size() > 0)
			{
				for(ModelPhotopack photopack : itemsModels)
				{
					// A pack is shown only if it has used units and belongs to this group.
					// Example: 3 used of 10 gives "3×" and the description arguments art name,
					// "7", "10". Math.max keeps the remaining count at 0 when more are used than
					// were held.
					if(photopack.getUsedUnitsOfPhotopack() > 0)
					{
						if(shippingGroup.equals(photopack.getShippingGroup()))
						{
							String number = photopack.getUsedUnitsOfPhotopack()+"" + "\u00d7";
							String packDescription = getContext().getString(R.string.product_pack_short,
									photopack.getArtName(),
									Math.max(0, photopack.getAmountBeforeOrdering() - photopack.getUsedUnitsOfPhotopack())+"", photopack.getAmountBeforeOrdering()+"");

							// The saving is shown with a leading minus.
							String photoSaved = "-" + Formatter.formatMoney(getContext(), photopack.getSavedMoney());

							RelativeLayout previewHolder = new RelativeLayout(this.mController.getContext());
							TextView tvNumberOfProducts = new TextView(this.mController.getContext());
							// Generated ids let the RelativeLayout rules place the description
							// right of the count.
							final int nNumberId = Compat.generateViewId();
							tvNumberOfProducts.setId(nNumberId);
							tvNumberOfProducts.setText(number);

							tvNumberOfProducts.setTextSize(16);
							RelativeLayout.LayoutParams tvLabelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							tvLabelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
							tvLabelParams.setMargins(nHorizontalMarginSide, nHorizontalMarginSide, 0, 0);
							previewHolder.addView(tvNumberOfProducts, tvLabelParams);

							final TextView tvLabel = new TextView(this.mController.getContext());
							tvLabel.setText(packDescription);
							tvLabel.setTextSize(16);
							RelativeLayout.LayoutParams tvLabelParamsPackagename = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							tvLabelParamsPackagename.addRule(RelativeLayout.RIGHT_OF, tvNumberOfProducts.getId());
							tvLabelParamsPackagename.setMargins(UIProperties.GetPadding(), nHorizontalMarginSide, nHorizontalMarginSide, 0);
							previewHolder.addView(tvLabel, tvLabelParamsPackagename);

							final TextView tvSaved = new TextView(getContext());

							final int saveId = Compat.generateViewId();
							tvSaved.setId(saveId);
							tvSaved.setSingleLine(true);
							tvSaved.setSelected(true);
							tvSaved.setTextSize(16);
							tvSaved.setText(photoSaved);
							RelativeLayout.LayoutParams tvLabelParamsSaved = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							tvLabelParamsSaved.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							tvLabelParamsSaved.addRule(RelativeLayout.ALIGN_PARENT_TOP);
							tvLabelParamsSaved.setMargins(0, nHorizontalMarginSide, nHorizontalMarginSide, 0);
							previewHolder.addView(tvSaved, tvLabelParamsSaved);

							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							params.bottomMargin = nHorizontalMarginSide;
							ll.addView(previewHolder, params);
						}
					}
				}
			}
			// The delivery row needs cost data for the group and the show_shipping_costs flag. It
			// shows the gross of the SHIPPING cost.
			if(model.getCalculatedCart().getShippingGroupCosts(shippingGroup) != null)
			{
				String deliverPrice = Formatter.formatMoney(this.mController.getContext(), model.getCalculatedCart().getShippingGroupCosts(shippingGroup).getCost(CostType.SHIPPING).getGross());
				if(deliverPrice != null)
				{
					if(getContext().getResources().getBoolean(R.bool.show_shipping_costs))
					{

						RelativeLayout previewHolder = new RelativeLayout(this.mController.getContext());
						final TextView tvLabel = new TextView(this.mController.getContext());
						tvLabel.setText(this.mController.getContext().getString(R.string.libcewe1_priceview_title_delivery));
						tvLabel.setTextSize(16);
						RelativeLayout.LayoutParams tvLabelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						tvLabelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						tvLabelParams.setMargins(nHorizontalMarginSide, nHorizontalMarginSide, 0, 0);
						previewHolder.addView(tvLabel, tvLabelParams);

						final TextView tvProductPrice = new TextView(getContext());

						final int priceId = Compat.generateViewId();
						tvProductPrice.setId(priceId);
						tvProductPrice.setTextSize(16);
						tvProductPrice.setSingleLine(true);
						tvProductPrice.setSelected(true);
						tvProductPrice.setText(deliverPrice);
						RelativeLayout.LayoutParams tvLabelParamsPrice = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						tvLabelParamsPrice.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						tvLabelParamsPrice.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						tvLabelParamsPrice.setMargins(0, nHorizontalMarginSide, nHorizontalMarginSide, 0);
						previewHolder.addView(tvProductPrice, tvLabelParamsPrice);
						llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						ll.addView(previewHolder, llParams);
					}
				}
			}

			if(model.getCalculatedCart().getShippingTimes() != null)
			{
				String time = model.getCalculatedCart().getShippingTimes().get(shippingGroup);
				if(time != null)
				{

					RelativeLayout rlShipTime = new RelativeLayout(this.mController.getContext());

					final TextView tvLabel = new TextView(this.mController.getContext());
					tvLabel.setTextColor(getContext().getResources().getColor(R.color.textGray));
					tvLabel.setAlpha(0.7f);
					tvLabel.setText(getContext().getString(R.string.cart_estimatedshipping, time));
					RelativeLayout.LayoutParams tvLabelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					tvLabelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					// The top margin is 0 when show_shipping_costs is true and a full side margin
					// otherwise. Only the flag is checked, not whether a delivery row was really
					// added.
					tvLabelParams.setMargins(nHorizontalMarginSide, getContext().getResources().getBoolean(R.bool.show_shipping_costs) ? 0 : nHorizontalMarginSide, 0, 0);
					rlShipTime.addView(tvLabel, tvLabelParams);

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
					params.bottomMargin = nHorizontalMarginSide;
					ll.addView(rlShipTime, params);
				}
			}

			// Without cost data for the group, the fee rows are skipped and the loop moves to the
			// next group.
			if(model.getCalculatedCart().getShippingGroupCosts(shippingGroup) == null)
			{
				continue;
			}

			//Payment Fee
			String deliverPrice = Formatter.formatMoney(this.mController.getContext(), model.getCalculatedCart().getShippingGroupCosts(shippingGroup).getCost(CostType.PAYMENT_FEE).getGross());
			// Each fee row appears only when its gross value is non-zero. Payment fee, shipment
			// fee, sales tax and provincial sales tax are added in that order.
			if(deliverPrice != null && model.getCalculatedCart().getShippingGroupCosts(shippingGroup).getCost(CostType.PAYMENT_FEE).getGross().getValue() != 0)
			{
				addExtraCostsView(R.string.c_price_paymethod_fee, 16, nHorizontalMarginSide, deliverPrice, ll);
			}

			//Shipment Fee
			deliverPrice = Formatter.formatMoney(this.mController.getContext(), model.getCalculatedCart().getShippingGroupCosts(shippingGroup).getCost(CostType.SHIPMENT_FEE).getGross());
			if(deliverPrice != null && model.getCalculatedCart().getShippingGroupCosts(shippingGroup).getCost(CostType.SHIPMENT_FEE).getGross().getValue() != 0)
			{
				addExtraCostsView(R.string.c_price_shipment_method_fee, 16, nHorizontalMarginSide, deliverPrice, ll);
			}

			//Sales Tax
			deliverPrice = Formatter.formatMoney(this.mController.getContext(), model.getCalculatedCart().getShippingGroupCosts(shippingGroup).getCost(CostType.SALES_TAX).getGross());
			if(deliverPrice != null && model.getCalculatedCart().getShippingGroupCosts(shippingGroup).getCost(CostType.SALES_TAX).getGross().getValue() != 0)
			{
				addExtraCostsView(R.string.c_price_sales_tax, 16, nHorizontalMarginSide, deliverPrice, ll);
			}

			//Provincial Sales Tax
			deliverPrice = Formatter.formatMoney(this.mController.getContext(), model.getCalculatedCart().getShippingGroupCosts(shippingGroup).getCost(CostType.PROVINCIAL_SALES_TAX).getGross());
			if(deliverPrice != null && model.getCalculatedCart().getShippingGroupCosts(shippingGroup).getCost(CostType.PROVINCIAL_SALES_TAX).getGross().getValue() != 0)
			{
				addExtraCostsView(R.string.c_price_provincial_sales_tax, 16, nHorizontalMarginSide, deliverPrice, ll);
			}
		}

		// The holder stays null when no shipping group was found, for example with an empty
		// project list or only null groups.
		if(llProjectHolder != null)
		{
			this.addView(llProjectHolder, createListParams(MARGIN.BIG));
		}

		// Recreated on each setModel call, so the listener below always refers to the current
		// ExpressCheckout.
		mViewCoupon = new ViewControllerCoupon(getContext());

		mViewCoupon.setListener(new ViewControllerCoupon.IViewCoupon()
		{
			@Override
			public void onChangeCoupon()
			{
				mExpressCheckout.update();
			}

			@Override
			public void onDeleteCoupon(String aCode)
			{
				// Removes only the first coupon whose campaign code equals aCode and writes the
				// list back with setCouponData. The checkout is then updated whether or not a
				// coupon matched.
				CWMCart mModuleCart = mController.getCEWE().getModule(CWMCart.class);
				CEWECartProperties prop = mModuleCart.getProperties();

				if(prop.getCouponData() != null)
				{
					for(CouponData couponData : prop.getCouponData())
					{
						if(couponData.getCampaign().getCode().equals(aCode))
						{
							ArrayList<CouponData> coupons = prop.getCouponData();
							coupons.remove(couponData);
							prop.setCouponData(coupons);
							break;
						}
					}
				}
				mExpressCheckout.update();
			}
		});
		this.addView(mViewCoupon, createListParams(MARGIN.BIG));

		//Coupon Refund
		Map<String, Money> price = model.getTotalCouponRefund();
		// Coupon refund amounts are passed to the coupon view as the model returns them.
		mViewCoupon.setPrice(price);

		//Total & Terms
		mViewTotal = new ViewTotalNTerms(mController, 16);
		mViewTotal.setModel(model.getTotal());

		// Input source, delivery type and payment method are read through a CEWECartProperties
		// built over the calculated cart's properties.
		CEWECartProperties prop = new CEWECartProperties(model.getCalculatedCart().getProperties());
		//missing input source, delivery type or payment method, or binding order at home
		if(prop.getInputSource() == null || prop.getDeliveryType() == null || prop.getPaymentMethod() == null || mOrderAtHomeIsBinding)
		{
			// The null checks come first, so the getId calls in the next branch never see null. A
			// binding order at home also lands here.
			mViewTotal.disableTerms(false);
		}
		// input source 0, delivery type 2 and payment method 0
		else if((prop.getInputSource().getId() == 0) && (prop.getDeliveryType().getId() == 2) && (prop.getPaymentMethod().getId() == 0))
		{
			// Only the exact combination of ids 0, 2 and 0 passes true; every other combination
			// passes false.
			mViewTotal.disableTerms(true);
		}
		//some other combinations
		else
		{
			mViewTotal.disableTerms(false);
		}

		mViewTotal.setListener(aListener);
		this.addView(mViewTotal, createListParams(ViewExpressCheckoutShoppingCart.MARGIN.NONE));

	}

	/**
	 * Bottom spacing chosen by createListParams: NONE adds none, SMALL adds 1 dp and BIG adds the
	 * minimum margin.
	 */
	public enum MARGIN
	{
		NONE,
		SMALL,
		BIG
	}

	/**
	 * Appends one row to llExtraInfo, with the string resource as a label at left and the price at
	 * top right. aNumber serves as the left, top and right inset of the texts and as the row's
	 * bottom margin.
	 */
	private void addExtraCostsView(int stringID, float textSize, int aNumber, String deliverPrice, ViewGroup llExtraInfo){

		RelativeLayout previewHolder = new RelativeLayout(this.mController.getContext());
		final TextView tvLabel = new TextView(this.mController.getContext());
		tvLabel.setText(getContext().getString(stringID));
		tvLabel.setTextSize(textSize);
		RelativeLayout.LayoutParams tvLabelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tvLabelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		tvLabelParams.setMargins(aNumber, aNumber, 0, 0);
		previewHolder.addView(tvLabel, tvLabelParams);

		final TextView tvProductPrice = new TextView(getContext());

		final int priceId = Compat.generateViewId();
		tvProductPrice.setId(priceId);
		tvProductPrice.setSingleLine(true);
		tvProductPrice.setSelected(true);
		tvProductPrice.setTextSize(textSize);
		tvProductPrice.setText(deliverPrice);
		RelativeLayout.LayoutParams tvLabelParamsPrice = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tvLabelParamsPrice.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		tvLabelParamsPrice.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		tvLabelParamsPrice.setMargins(0, aNumber,aNumber, 0);
		previewHolder.addView(tvProductPrice, tvLabelParamsPrice);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		params.bottomMargin = aNumber;
		llExtraInfo.addView(previewHolder, params);
	}

	/**
	 * Returns null until setModel has run with a non-null model.
	 */
	public ViewTotalNTerms getViewTotal()
	{
		return mViewTotal;
	}

	/**
	 * Maps a project type key to a display label by exact, case-sensitive match. Several keys
	 * share a label: three map to photoscreens, three to photos and two to calendars. Any unknown
	 * key yields the more-products label, and a null key throws on equals.
	 */
	public static String mapProjectManagerIdToString(String projectType, Context context)
	{
		if(projectType.equals("cwbook"))
		{
			return context.getString(R.string.pl_product_photobook);
		}
		else if(projectType.equals("cwpurebook"))
		{
			return context.getString(R.string.pl_product_photobook_pure);
		}
		else if(projectType.equals("cwphotoscreen"))
		{
			return context.getString(R.string.st_tile_title_photoscreens);
		}
		else if(projectType.equals("cwwalldeco"))
		{
			return context.getString(R.string.st_tile_title_photoscreens);
		}
		else if(projectType.equals("cwcalendar"))
		{
			return context.getString(R.string.calendars);
		}
		else if(projectType.equals("cwpostcard"))
		{
			return context.getString(R.string.postcard);
		}
		else if(projectType.equals("cwposter"))
		{
			return context.getString(R.string.st_tile_title_photoscreens);
		}
		else if(projectType.equals("cwprintcreative"))
		{
			return context.getString(R.string.fotos);
		}
		else if (projectType.equals("PHOTO_DESK_OMS"))
		{
			return context.getString(R.string.fotos);
		}
		else if (projectType.equals("PHOTO_DESK_XTCI"))
		{
			return context.getString(R.string.fotos);
		}
		else if(projectType.equals("cwadventcalendar"))
		{
			return context.getString(R.string.calendars);
		}
		else if(projectType.equals("cwcard"))
		{
			return context.getString(R.string.pl_product_greetingcards);
		}
		else if(projectType.equals("cwcases"))
		{
			return context.getString(R.string.startscreen_tile_mobilecases);
		}
		else if(projectType.equals("cweventbox"))
		{
			return context.getString(R.string.productgroup_eventbox);
		}
		else if(projectType.equals("cwgift"))
		{
			return context.getString(R.string.startscreen_tile_photo_gifts);
		}
		else
		{
			return context.getString(R.string.productgroup_more);
		}
	}


	/**
	 * Adds nothing to LinearLayout's own measuring.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}


	/**
	 * Every row fills the width and wraps its height; a null argument falls into the else branch
	 * and gets the BIG margin.
	 */
	private LinearLayout.LayoutParams createListParams(ViewExpressCheckoutShoppingCart.MARGIN aBottomMargin)
	{
		LinearLayout.LayoutParams projectItemParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		if(aBottomMargin == MARGIN.NONE)
		{
			projectItemParams.setMargins(0, 0, 0, 0);
		}
		else if(aBottomMargin == MARGIN.SMALL)
		{
			projectItemParams.setMargins(0, 0, 0, UIProperties.dipToPix(1));
		}
		else
		{
			projectItemParams.setMargins(0, 0, 0, UIProperties.GetMarginMin());
		}
		return projectItemParams;
	}

	protected ViewOrderProject createEntry(ModelProject aProject)
	{
		ViewOrderProject item = new ViewOrderProject(getContext());
		item.setModel(aProject);
		return item;
	}


	/**
	 * Wraps the cart's calculated order parts in a coupon refund tile.
	 */
	protected View getViewDeliveryAndCoupon(ModelCart modelCart)
	{
		ViewOrderDeliveryNCoupon v = new ViewOrderDeliveryNCoupon(getContext(), modelCart.getCalculatedCart());
		return v;

	}

	/**
	 * Forwards to the total view, which exists only after setModel has run with a non-null model.
	 */
	public void enableBtnBuy()
	{
		mViewTotal.enableBtnBuy();
	}
}
