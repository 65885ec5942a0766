/*
 * Builds a white two-pane list of wallholder options for the article in the given
 * WallDecoSelection. The list has a fixed "none" entry first, then the article's wallholder
 * add-ons in ascending order of their first base price. Each entry carries a name, a formatted
 * price, description strings and a picture resource derived from its add-on category. The adapter
 * shows name and price on the right, and an image or a text on the left. Choosing an entry writes
 * its category, or null, into the shared selection and forwards it to the callback set by
 * setOnChoice. A wallholder already stored in the selection is preselected at the end of
 * construction.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.wallart.views;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.ui.Asterisks;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.applib.core.ui.task.startscreen.views.ViewItemAndList;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.wallart.WallDecoSelection;
import de.brilaro.cewe.resources.AddonCategory;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.model.AddOn;
import de.brilaro.cewe.xtci.model.Price;
import de.brilaro.core.i18n.Money;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import std.Procedure;

/**
 * Lets the user choose one of the wallholders available for the selected wall art article.
 *
 */
public class ViewChooseWallholder extends FrameLayout
{
	/**
	 * Optional listener; the list handler checks it for null at choice time, so it can be set
	 * after construction.
	 */
	Procedure<AddonCategory> mOnChoice;
	ViewItemAndList<WallholderChoice> mList;
	
	/**
	 * One row of the list; a null category marks the "none" entry.
	 */
	static class WallholderChoice
	{
		String name;
		String priceString;
		AddonCategory category;
		
		/**
		 * Drawable resource for the left pane, or -1 when the row has no category and the left
		 * pane shows text instead.
		 */
		int bitmapRes;
		
		//description strings
		String descriptionHeader;
		String descriptionText;
	}
	/**
	 * Filled once in the constructor and only read afterwards by the adapter, hasChoices and the
	 * preselection loop.
	 */
	WallholderChoice[] mChoices;

	public ViewChooseWallholder(final Context context, final ArticleProvider provider, final WallDecoSelection userChoices){

		super(context);
		
		mList=new ViewItemAndList<WallholderChoice>(context);
		addView(mList);
		
		setBackgroundColor(0xffffffff);
		
		try
		{
			List<WallholderChoice> choiceList = new ArrayList<WallholderChoice>(64);
			
			//add no wallholder choice
			{
				WallholderChoice whChoice = new WallholderChoice();
				whChoice.priceString="-";
				whChoice.name=context.getResources().getString(R.string.wall_holder_none);
				whChoice.category=null;
				// A null category yields -1 here, so getLeftViewFor shows the "none" text for this
				// row.
				whChoice.bitmapRes=getBitmapResForWallholder(whChoice.category);
				choiceList.add(whChoice);
			}
			
			//add the article's wallholder choices
			AddOn[] wallHolders=getWallHoldersFor(provider, userChoices.getArticleId());
			for (AddOn addOn : wallHolders)
			{
				// Add-ons of this product class are skipped entirely, so they never appear in
				// mChoices.
				if("WH3".equals(addOn.getProductClass()))
				{
					//WH3 wallholders are not offered
					continue;
				}
				WallholderChoice whChoice = new WallholderChoice();
				
				// Takes the first wallholder category of the add-on; if there is none, category
				// stays null, giving bitmap -1 and empty description strings.
				AddonCategory category=null;
				Iterable<AddonCategory> addonCategories = provider.getAddonCategories(addOn.getId());
				for (AddonCategory aCategory : addonCategories)
				{
					if(AddonCategory.isWallHolder(aCategory))
					{
						category=aCategory;
						break;
					}
				}
				
				whChoice.category=category;
				whChoice.bitmapRes=getBitmapResForWallholder(category);
				whChoice.name = getStringForWallholder(context, addOn);
				whChoice.descriptionHeader = getDescriptionHeaderForWallholder(category,context);
				whChoice.descriptionText = getDescriptionTextForWallholder(category,context);
				// Uses the first base price, the same value getWallHoldersFor sorts by.
				final Price price = addOn.getBasePrices().getPrices().get(0);
				Money m = Money.moneyOf(provider.getCurrency(), price.getPrice());
				whChoice.priceString=Formatter.formatMoney(context, m, Asterisks.LEVEL_ONE, true);
				choiceList.add(whChoice);
			}
			
			mChoices=choiceList.toArray(new WallholderChoice[choiceList.size()]);
		}
		catch (EntityNotFoundException e)
		{
			// A lookup failure here aborts construction with an unchecked exception rather than
			// showing a partial list.
			throw new RuntimeException(e);
		}
		
		mList.setAdapter(new ViewItemAndList.Adapter<WallholderChoice>()
		{

			@Override
			public int getCount()
			{
				return mChoices.length;
			}

			@Override
			public WallholderChoice getItem(int position)
			{
				return mChoices[position];
			}

			@Override
			public View getRightViewFor(View recylableView, final int position)
			{
				// Passes a factory for a padded ViewItemAndPrice and a binder that writes the
				// row's name and price into it.
				return Common.createListItemWithSeparator(context,recylableView,
						new ViewCreator()
				{
					
					@Override
					public View createView()
					{
						ViewItemAndPrice viewItem=new ViewItemAndPrice(context);
						// Horizontal padding is padding plus margin; vertical padding is padding
						// only.
						viewItem.setPadding(UIProperties.GetPadding()+UIProperties.GetMargin(), UIProperties.GetPadding(), UIProperties.GetPadding()+UIProperties.GetMargin(), UIProperties.GetPadding());
						viewItem.setBackgroundResource(R.drawable.list_item_background);
						return viewItem;
					}
				},new ViewBinder<ViewItemAndPrice>()
				{
					
					@Override
					public void onBindView(ViewItemAndPrice view)
					{
						WallholderChoice whChoice = mChoices[position];
						
						view.setContent(whChoice.name, whChoice.priceString);
						
					}
				});
			}

			@Override
			public View getRightHeader()
			{
				return null;
			}

			@Override
			public View getRightFooter()
			{
				return PriceDisclaimer.createPricedisclaimerFootnoteView(context,userChoices.getMaterial());
			}

			@Override
			public View getLeftViewForNothing(View recylableView)
			{
	    		TextView txtNoselection;
	    		
	    		// A recycled view is reused only if it is already a TextView; otherwise a new one
	    		// is built and styled, with the larger gray style on tablets.
	    		if(recylableView instanceof TextView)
	    		{
	    			txtNoselection=(TextView)recylableView;
	    		}
	    		else
	    		{
			    	txtNoselection = new TextView(context);
					txtNoselection.setBackgroundColor(ViewChooseWallholder.this.getContext().getResources().getColor(R.color.size_visualization_bg));
					int padding = UIProperties.dipToPix(20);
			    	txtNoselection.setPadding(padding, padding,	padding, padding);
			    	txtNoselection.setGravity(Gravity.CENTER);
			    	txtNoselection.setTextAppearance(ViewChooseWallholder.this.getContext(), (UIProperties.IsScreenTablet() ?					R.style.TextAppearance_LargeGray : R.style.TextAppearance_MediumGray));	    		
					
	    		}
				txtNoselection.setText(R.string.pl_product_photoscreen_dialog_wall_mount_please_choose);
				return txtNoselection;

			}

			@Override
			public View getLeftViewFor(View recylableView, int position)
			{
				View reuse=recylableView;
				
				WallholderChoice[] choices = mChoices;
				
				// The -1 marker set for rows without a category selects the text branch below.
				if(choices[position].bitmapRes!=-1)
				{
					WallholderChoice choice = choices[position];
					
					RelativeLayout view;
					if(reuse instanceof RelativeLayout)
					{
						view=(RelativeLayout)reuse;
					}
					else
					{
						LayoutInflater inflater = LayoutInflater.from(getContext());
						// Inflated without a parent; the view is reused on later calls while the
						// recycled view is a RelativeLayout.
						view=(RelativeLayout)inflater.inflate(R.layout.choose_wallholder, null);
					}
					
					ImageView image = (ImageView)view.findViewById(R.id.image);
					image.setImageResource(choice.bitmapRes);
					
					return view;

				}
				else
				{
		    		TextView txtNoselection;
		    		
		    		if(reuse instanceof TextView)
		    		{
		    			txtNoselection=(TextView)reuse;
		    		}
		    		else
		    		{
				    	txtNoselection = new TextView(context);
						txtNoselection.setBackgroundColor(ViewChooseWallholder.this.getContext().getResources().getColor(R.color.size_visualization_bg));
						int padding = UIProperties.dipToPix(20);
				    	txtNoselection.setPadding(padding, padding,	padding, padding);
				    	txtNoselection.setGravity(Gravity.CENTER);
				    	txtNoselection.setTextAppearance(context, R.style.TextAppearance_MediumGray);	    		
						
		    		}
					txtNoselection.setText(R.string.wall_holder_none);
					return txtNoselection;
				}

			}
			
		});
		
		mList.setOnChoice(new ViewItemAndList.OnChoice<ViewChooseWallholder.WallholderChoice>()
		{
			@Override
			public void onChoice(WallholderChoice choice)
			{
				// A null choice means nothing is selected, so the stored wallholder is cleared and
				// null is forwarded, the same as picking "none".
				if(choice!=null)
				{
					userChoices.setWallholder(choice.category);
					if(mOnChoice!=null)
					{
						
						mOnChoice.apply(choice.category);
					}
				}else{				
					userChoices.setWallholder(null);
					if(mOnChoice!=null)
					{
						mOnChoice.apply(null);
					}
				}
			}
		});
		
		// Match is by category identity. The "none" row is never preselected because a null
		// wallholder skips the loop. If no row matches, nothing is selected.
		if(userChoices.getWallholder()!=null)
		{
			for (WallholderChoice choice : mChoices)
			{
				if(choice.category==userChoices.getWallholder())
				{
					mList.setSelectedItem(choice);
					break;
				}
			}
		}	
	}

	
	/**
	 * Returns the article's add-ons that have a wallholder category, cheapest first. If the
	 * provider throws, the stack trace is printed and the add-ons gathered so far are returned,
	 * possibly none. The "none" row is not part of this result.
	 */
	public static AddOn[] getWallHoldersFor(final ArticleProvider provider, int articleId){
		List<AddOn> wallHolders=new ArrayList<AddOn>();
		try
		{
			List<AddOn> addOnsForWallart= provider.getAddOnByArticle(articleId);
			
			for (AddOn addOn : addOnsForWallart)
			{
				Iterable<AddonCategory> addonCategories = provider.getAddonCategories(addOn.getId());
				for (AddonCategory category : addonCategories)
				{
					if(AddonCategory.isWallHolder(category))
					{
						wallHolders.add(addOn);
					}
				}
			}
		}
		catch (EntityNotFoundException e)
		{
			e.printStackTrace();
		}
		
		// Ascending by first base price. For example, add-ons priced 500 and 300 come out as 300,
		// then 500.
		Collections.sort(wallHolders, new Comparator<AddOn>()
		{
			@Override
			public int compare(AddOn op1, AddOn op2)
			{
				Integer a = op1.getBasePrices().getPrices().get(0).getPrice();
				Integer b = op2.getBasePrices().getPrices().get(0).getPrice();
				return a.compareTo(b);
			}
		});
		
		return wallHolders.toArray(new AddOn[wallHolders.size()]);
	}
	
	/**
	 * Maps known product classes to localized names, with several classes sharing the aluminium
	 * name. Any other class falls back to the add-on's editor name.
	 */
	private static String getStringForWallholder(final Context c, final AddOn add)
	{
		String s;
		final String productClass = add.getProductClass();
		switch(productClass)
		{
			case "WH6":
			case "WH16":
			case "WH17":
			case "WH18":
			case "WH19":	
				s = c.getString(R.string.wall_holder_alu);
				break;
			case "WH2":
				s = c.getString(R.string.wall_holder_bored);
				break;
			case "WH12":
				s = c.getString(R.string.wall_holder_edgewise);
				break;
			case "WH3":
				s = c.getString(R.string.wall_holder_metal_plate);
				break;
			default: 
				s = add.getEditorName();	
				break;
		}
		return s;
	}
	
   	/**
   	 * A null category or one not listed yields an empty header.
   	 */
   	private static String getDescriptionHeaderForWallholder(final AddonCategory cat, final Context c)
   	{
   		if(cat==null)
		{
			return "";
		}
		switch (cat)
		{
			case WallHolderEdgeWise:		return c.getString(R.string.pl_product_photoscreen_dialog_wall_mount_clamp_title);
			case WallHolderBored:			return c.getString(R.string.pl_product_photoscreen_dialog_wall_mount_drill_title);
			case WallHolderAluminium: 		return c.getString(R.string.pl_product_photoscreen_dialog_wall_mount_aluminium_bars_title);
			case WallHolderMetalPlate: 		return c.getString(R.string.pl_product_photoscreen_dialog_wall_mount_mirror_plates_title);
			default: return "";
		}
   	}
   	/**
   	 * A null category or one not listed yields an empty text.
   	 */
   	private static String getDescriptionTextForWallholder(final AddonCategory cat, final Context c)
   	{
   		if(cat==null)
		{
			return "";
		}
		switch (cat)
		{
			case WallHolderEdgeWise:		return c.getString(R.string.pl_product_photoscreen_dialog_wall_mount_clamp_description);
			case WallHolderBored:			return c.getString(R.string.pl_product_photoscreen_dialog_wall_mount_drill_description);
			case WallHolderAluminium: 		return c.getString(R.string.pl_product_photoscreen_dialog_wall_mount_aluminium_bars_description);
			case WallHolderMetalPlate: 		return c.getString(R.string.pl_product_photoscreen_dialog_wall_mount_mirror_plates_description);
			default: return "";
		}
   	}
	
	public void setOnChoice(Procedure<AddonCategory> onChoice)
	{
		mOnChoice=onChoice;
	}

	/**
	 * Returns null both when nothing is selected and when the "none" row is selected.
	 */
	public AddonCategory getSelection()
	{
		WallholderChoice item=mList.getSelectedItem();
		if(item!=null){
			return item.category;
		}
		return null;
	}
	
    /** Returns true if there is more than one choice, i.e. more than the "none" entry.*/
    public boolean hasChoices(){
    	// mChoices always starts with the "none" row, so a length of 1 means the article offers no
    	// wallholder.
    	return mChoices.length>1;
    }
    
	/**
	 * Returns -1 for null, a category-specific drawable for the five listed categories, and a
	 * generic drawable for any other category.
	 */
	public static int getBitmapResForWallholder(final AddonCategory cat)
	{
		if(cat==null)
		{
			return -1;
		}
		switch (cat)
		{
			case WallHolderBored:			return R.drawable.prod_wb_whalt_schraub;
			case WallHolderMetalPlate: 		return R.drawable.prod_wb_whalt_blech;
			case WallHolderAluminium: 		return R.drawable.prod_wb_whalt_schiene;
			case WallHolderSingleRail: 		return R.drawable.prod_wb_whalt_schiene_single;
			case WallHolderEdgeWise:		return R.drawable.prod_wb_whalt_klemm;
			default: return R.drawable.ic_clear_black_48dp;
		}
	}

};
