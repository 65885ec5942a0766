package de.brilaro.cewe.applib.core.ui.task.startscreen.views.viewproduct;

import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleCover;
import de.brilaro.cewe.resources.ArticlePaper;
import de.brilaro.core.i18n.Money;

/**
 * One variant of a product as the start screen's product info lists it: title and subtitle, its
 * cover and paper (or paper-and-print category), the most pages, the delivery time in days and the
 * base price, formatted and as money.
 */
public class SubProductInfo {
	private String mTitle;
	private String mSubTitle;
	private ArticleCover mCover;
	private ArticlePaper mPaper;
	private ArticleCategory mPaperAndPrintCategory;
	private int mMaxPages;
	private String mDeliveryInDays;
	private String mPrice;
	private Money mMoney;

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getSubTitle() {
		return mSubTitle;
	}

	public void setSubTitle(String subTitle) {
		mSubTitle = subTitle;
	}

	public ArticleCover getCover() {
		return mCover;
	}

	public void setCover(ArticleCover cover) {
		mCover = cover;
	}

	public ArticlePaper getPaper() {
		return mPaper;
	}

	public void setPaper(ArticlePaper paper) {
		mPaper = paper;
	}

	public ArticleCategory getPaperAndPrintCategory() {
		return mPaperAndPrintCategory;
	}

	public void setPaperAndPrintCategory(ArticleCategory paperAndPrintCategory) {
		mPaperAndPrintCategory = paperAndPrintCategory;
	}

	/** 0 when the product has no page count. */
	public int getMaxPages() {
		return mMaxPages;
	}

	public void setMaxPages(int maxPages) {
		mMaxPages = maxPages;
	}

	/** e.g. "3-5", or null when unknown. */
	public String getDeliveryInDays() {
		return mDeliveryInDays;
	}

	public void setDeliveryInDays(String deliveryInDays) {
		mDeliveryInDays = deliveryInDays;
	}

	public String getPrice() {
		return mPrice;
	}

	public void setPrice(String price) {
		mPrice = price;
	}

	public Money getMoney() {
		return mMoney;
	}

	public void setMoney(Money money) {
		mMoney = money;
	}
}
