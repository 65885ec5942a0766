/*
 * Lists what the start screen needs from its article support: flags for whether calendars,
 * landscape A3/A4 calendars, advent calendars and greeting cards are available, and a deferred
 * lookup that takes those flags and yields a Result holding sub-product info for a category. It
 * also provides the ArticleProvider and a factory that builds an AdapterScreen for a PageType
 * around a sub-screen.
 */
package de.brilaro.cewe.applib.core.ui.task.startscreen.views.pagerhor;

import android.content.Context;

import de.brilaro.cewe.applib.core.ui.task.startscreen.model.PageType;
import de.brilaro.cewe.applib.core.ui.task.startscreen.views.ICeweScreen;
import de.brilaro.cewe.applib.core.ui.task.startscreen.views.pagerver.AdapterScreen;
import de.brilaro.cewe.applib.core.ui.task.startscreen.views.viewproduct.SubProductInfo;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleProvider;

import java.util.List;

import std.Callable;
import std.Err;
import std.Result;

public interface ISupportArticleController {
    boolean hasCalendar();
    boolean hasCalendarA3Quer();
    boolean hasCalendarA4Quer();
    boolean hasAdventCalendars();
    boolean hasGreetingCards();
    Callable<Result<List<SubProductInfo>,? extends Err<?>>> getSubProductInfo(Context context, ArticleCategory category, boolean hasAdventCalendars, boolean hasCalendar, boolean hasCalendarA3Q, boolean hasCalendarA4Q, boolean hasGreetingCards);

    ArticleProvider getArticleProvider();

    AdapterScreen createScreen(PageType pageType, ICeweScreen subScreen);
}
