/*
 * Interprets deep-link URIs for the app and then moves the user interface to the screen they name.
 * dataParametersValid runs first: it clears the stored results, checks scheme and host, and keeps
 * a project URI, an article ID with optional JSON content or a start-screen page type, or
 * registers a switcher for the transfer-complete host. switchUIStateFromIntentUri then reads those
 * stored fields, so it relies on dataParametersValid having run for the same URI.
 */
package de.brilaro.cewe.cewefotowelt.modules;

import android.net.Uri;

import de.brilaro.android.core.app2.service.ServiceActivityEvents;
import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.lifecycle.AbsUserInterfaceState;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.android.core.ui.lifecycle.UIViewGroup;
import de.brilaro.cewe.applib.core.AbsActivityCewe;
import de.brilaro.cewe.applib.core.analytics.Tracking;
import de.brilaro.cewe.applib.core.analytics.logging.ActionType;
import de.brilaro.cewe.applib.core.analytics.logging.TrackingAction;
import de.brilaro.cewe.applib.core.analytics.logging.actions.StartAction;
import de.brilaro.cewe.applib.core.modules.CeweUriParser;
import de.brilaro.cewe.applib.core.modules.moduriparse.ModUriAdditionalProjectContent;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.locfinder.UtilStoreLocation;
import de.brilaro.cewe.applib.core.ui.task.startscreen.model.PageType;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.service.ServiceStartScreenCategories;
import de.brilaro.cewe.cewefotowelt.ui.task.project_download.UIS_WaitForDownload;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.UIS_MainStart;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.photos.UtilPhoto;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.eclipse.jetty.util.log.Log;
import org.eclipse.jetty.util.log.Logger;
import org.json.JSONException;

public class CeweUriParserFotowelt extends CeweUriParser {

	private final Logger mLogger = Log.getLogger(CeweUriParserFotowelt.class.getName());
	/**
	 * Results of the last dataParametersValid call, read later by switchUIStateFromIntentUri,
	 * which checks projectUri, then mGotoPageType, then articleId and acts on the first one that
	 * is not null.
	 */
	private PageType mGotoPageType;
	private ModUriAdditionalProjectContent additionalProjectContent;
	private URI projectUri;
	private String articleId;

	/**
	 * Candidate page types for plain links; dataParametersValid walks them in insertion order and
	 * takes the first whose URI name occurs in the path, so the order decides between overlapping
	 * names.
	 */
	private List<PageType> mValidStartscreenSubpages = new ArrayList<>();

	public CeweUriParserFotowelt(final ServiceActivityEvents<AbsActivityCewe> service) {
		super(service);
		mValidStartscreenSubpages.add(PageType.BOOK);
		mValidStartscreenSubpages.add(PageType.CALENDAR);
		mValidStartscreenSubpages.add(PageType.WALL_ART);
		mValidStartscreenSubpages.add(PageType.FOTO);
		mValidStartscreenSubpages.add(PageType.CASES);
		mValidStartscreenSubpages.add(PageType.GIFT);
		mValidStartscreenSubpages.add(PageType.BOOK);
		mValidStartscreenSubpages.add(PageType.INSTANTPRINT);
		mValidStartscreenSubpages.add(PageType.POSTCARD);
	}

	/**
	 * Handles the editor host. With no path segments the project_android query must hold a URI;
	 * with exactly one segment, that segment becomes the article ID and the content query must
	 * parse as JSON. Any other segment count, a missing query value or a parse failure returns
	 * false.
	 */
	private boolean parseHostEditor(Uri uri) {
		final List<String> pathSegments = uri.getPathSegments();
		if (pathSegments == null) {
			return false;
		}
		if (pathSegments.size() == 0) {
			// project url given as query parameter
			final String projectUriRaw = uri.getQueryParameter("project_android");
			if (projectUriRaw == null) {
				mLogger.debug("unknown query: " + uri.getQuery());
				return false;
			}
			try {
				// URI.create throws IllegalArgumentException on a syntax error, which is caught
				// below and makes the link invalid.
				projectUri = URI.create(projectUriRaw);
			} catch (IllegalArgumentException e) {
				mLogger.debug("invalid uri: " + projectUriRaw, e);
				return false;
			}
		}
		else if (pathSegments.size() == 1) {
			// article id as path segment with json content as query parameter
			final String content = uri.getQueryParameter("content");
			if (content == null) {
				mLogger.debug("unknown query: " + uri.getQuery());
				return false;
			}
			try {
				additionalProjectContent = new ModUriAdditionalProjectContent(content);
			} catch (JSONException e) {
				mLogger.debug("malformed json content: " + content, e);
				return false;
			}
			// Set only after the content parsed, so a malformed query leaves articleId null.
			articleId = pathSegments.get(0);
		}
		else {
			mLogger.debug("invalid intent-uri: " + uri.toString());
			return false;
		}
		return true;
	}

	private boolean parseHostTransferComplete(Uri uri) {
		// Both flags default to false when their query parameter is absent.
		final boolean goToPhotoSelection = uri.getBooleanQueryParameter("go_to_photoselection", false);
		final boolean goToLastUis = uri.getBooleanQueryParameter("go_to_last_uis", false);
		// The switcher runs later with a direction and controller, so the flags are captured now.
		// Photo selection wins over going back, and with neither flag the back stack is cleared
		// and the start screen shown.
		setCurrentUIStateSwitcher((direction, controller) -> {
			if (goToPhotoSelection) {
				Stack backStack = controller.getBackStack();
				// Leaving only UIS_MainStart on the back stack makes back from photo selection
				// land on the start screen.
				backStack.clear();
				backStack.add(new UIViewGroup.StackEntry(UIS_MainStart.class, null));
				UtilPhoto.goToInstantPrintPhotoselection(getActivity(),
					UtilStoreLocation.loadLastStoreLocation(controller.getContext()));
			}
			else if (goToLastUis) {
				AbsUserInterfaceState currentUIS = controller.getCurrentUIS();
				currentUIS.dispatchBackButtonClick();
			}
			else {
				controller.getBackStack().clear();
				controller.switchToUIStateStart(direction);
			}
		});
		// Always true: the host alone makes the link valid, whatever its flags.
		return true;
	}

	@Override
	public boolean dataParametersValid(final Uri uri) {


		// Cleared first so values from an earlier URI cannot carry over into the next
		// switchUIStateFromIntentUri call.
		mGotoPageType = null;
		projectUri = null;
		articleId = null;
		additionalProjectContent = null;

		mLogger.info("ModPath: " + uri.toString());

		String scheme = getActivity().getString(R.string.app_uri_scheme);
		String hostTransferComplete = getActivity().getString(R.string.app_uri_host_transfer_complete);

		// Under the app's own scheme only the editor and transfer-complete hosts are accepted; any
		// other host returns false.
		if (scheme.equals(uri.getScheme())) {
			if ("editor".equals(uri.getHost())) {
				return parseHostEditor(uri);
			}
			else if (hostTransferComplete.equals(uri.getHost())) {
				return parseHostTransferComplete(uri);
			}
			else {
				return false;
			}

		}
		else if (uri.toString().contains("editor")) {
			// path holds the article id, optional json content follows "?content="
			articleId = uri.getPath().substring(1, uri.getPath().length());
			// The article ID above drops the path's first character, so a path of /12345 yields
			// 12345; it is only checked as a number in switchUIStateFromIntentUri.
			mLogger.info("ModUriProductId: " + articleId);

			if (uri.toString().contains("?content=")) {
				// indexOf finds the first '=' in the whole URI string, and everything after it is
				// URL-decoded and parsed as JSON; a query of content=%7B%7D gives the text {}.
				int startContent = uri.toString().indexOf('=');
				String sContent = uri.toString().substring(startContent + 1);
				sContent = Uri.decode(sContent);
				try {
					additionalProjectContent = new ModUriAdditionalProjectContent(sContent);
				} catch (JSONException e) {
					// A malformed JSON payload makes the whole link invalid, even though articleId
					// was already stored above.
					e.printStackTrace();
					return false;
				}
			}
			return true;

		}
		else {
			// Any other URI is matched against the page types by substring of its path; a path
			// matching none of them falls through to false.
			for (PageType pagetype : mValidStartscreenSubpages) {
				if (uri.getPath().contains(pagetype.getUriName())) {
					mGotoPageType = pagetype;
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void switchUIStateFromIntentUri(final UIStates.UIDirection direction, final UIController controller) {
		// Expected to run off the main thread, which this call checks before anything else.
		main.assertNotInMain();
		super.switchUIStateFromIntentUri(direction, controller);

		mLogger.info("ModUriArticleId: " + articleId);

		// A project URI takes priority; the start is tracked as a project start before the
		// download state is queued.
		if (projectUri != null) {
			Tracking.logAction(new TrackingAction(StartAction.PROJECT.name(), ActionType.LOG_ONLY));
			UIStates.setGoing(direction, controller,
				() -> new UIS_WaitForDownload<>(controller, projectUri));
		}
		else if (mGotoPageType != null) {
			Tracking.logAction(new TrackingAction(StartAction.DEEPLINK.name(), ActionType.LOG_ONLY));
			// When the current state's class passes the check against UIS_MainStart, it is cast
			// and switched to the page directly; otherwise the start screen categories are loaded
			// through ServiceStartScreenCategories and a new UIS_MainStart opens on that page.
			if (controller.getCurrentUIS() != null && controller.getCurrentUIS().getClass().isAssignableFrom(UIS_MainStart.class)) {
				((UIS_MainStart)controller.getCurrentUIS()).goToPage(mGotoPageType, true);
			}
			else {
				UIStates.setGoingForward(controller, ServiceStartScreenCategories.class,
					categories -> new UIS_MainStart((de.brilaro.cewe.cewefotowelt.ui.UIController) controller, "User started app by intent and is going to page" + mGotoPageType, mGotoPageType, categories));
			}
		}
		else if (articleId != null) {
			final Integer parsedArticleId;
			try {
				// A non-numeric ID such as abc, or one beyond int range, lands in the catch and
				// sends the user to the start screen instead of the editor.
				parsedArticleId = Integer.valueOf(articleId);
			} catch (NumberFormatException e) {
				mLogger.debug("invalid articleId: " + articleId, e);
				controller.switchToUIStateStart(direction);
				return;
			}
			Tracking.logAction(new TrackingAction(StartAction.EDITOR.name(), ActionType.LOG_ONLY));
			// additionalProjectContent is null here when the link carried no content query.
			ProjectSpecifics.switchToUIS(direction, controller, "Editor started by intent with articleId " + articleId, parsedArticleId, false, additionalProjectContent);
		}
	}

}
