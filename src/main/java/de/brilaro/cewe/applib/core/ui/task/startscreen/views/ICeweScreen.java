/*
 * Defines what a start-screen host must provide to the views it contains. TopView uses it for the
 * context and activity, the UI controller and its customization module, margins and text sizes,
 * button styling, async loading of start-screen bitmaps, and the goDown navigation.
 */
package de.brilaro.cewe.applib.core.ui.task.startscreen.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;

import com.brilaro.wdg.IBitmap;

import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.applib.core.ui.task.startscreen.model.PageType;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.core.concurrent.ListenableFuture;

import java.util.List;

import std.datasource.DTO;

public interface ICeweScreen {
	Activity getActivity();

	/**
	 * TopView's go-down button calls this when it is clicked.
	 */
	void goDown();

	void goUp();

	int getXScrollPosition();

	Context getContext();

	void openProject(DTO dtoProject);

	void openProjects();

	void openPriceList(List<PriceListCategories> categoryObjs, ArticleCategory formatCat);

	Bitmap getStartScreenBitmap(String catImgID);

	/**
	 * TopView passes the returned future straight to ViewImage.setBitmap and does not wait on it.
	 */
	ListenableFuture<IBitmap> getStartScreenBitmapAsync(String catImgID);

	<UICtrl extends UIController> UICtrl getUIController();

	void closeKeyboard();

	String getLowestPrice(List<Integer> articleIDs);

	String getLowestPrice(ArticleCategory category);

	void initStyleTile(View viewPrice);

	void initStyleButton(View mBtnStartPrint);

	/**
	 * TopView passes this as the unit argument of TextView.setTextSize, so the getTextSize values
	 * are read in this unit.
	 */
	int getTextSizeType();

	float getTextSizeMed();

	float getTextSizeBig();

	float getTextSizeSmall();

	int getMarginBig();

	int getMarginSmall();

	int getMarginMed();

	String getPrice(int price, int amount, boolean showDesignServiceTag, boolean inverted);

	String getPrice(int priceCent, boolean isUploadPrice);

	ListenableFuture<Void> saveDataTransient(String key, Object datum);

	ListenableFuture<Object> loadDataTransient(String key);

	RectF getBackgroundRect();

	void goToPage(PageType transitionType);

	void onGoingDown();

	void onGoingUp();

	String getShippingType();

	void refreshActionBar();

	void initStyleTileBackground(View view, IBitmap background);
}
