/*
 * Registers a cloud photo source under the key "cwcloud" and runs its whole login flow: refreshing
 * a cached token, showing a login form when that fails, showing error dialogs chosen by error
 * type, plus registration, password reset and account reactivation. loginInternal tries the cached
 * token first and, on an error, calls authenticate, which shows a login view through a
 * CmpLoginCreator and blocks on a SettableFuture until the UI sets it. loginAndHandleError then
 * either caches the new token and returns the session, or maps the failure to a DlgType and calls
 * authenticate again. Static helpers reach the API through getCMPApi, which uses the static API
 * resource, so a constructor must have run before any of them. Dialog code is posted to the main
 * thread, while network calls run in background Tasks or GCD jobs whose results come back through
 * futures.
 */
package de.brilaro.cewe.applib.core.sources;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.UserManager;
import android.util.Log;
import android.view.View;

import com.brilaro.datasource.androidresource.DataSourceAndroidRes;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilderFactory;
import de.brilaro.android.core.ui.dialogs.DialogBuilderMessage;
import de.brilaro.android.core.ui.dialogs.DialogMessage;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.androidstandard.progress.ViewProgressTaskList;
import de.brilaro.android.core.ui.dialogs.fullscreendialog.FullscreenDialog;
import de.brilaro.android.sourcemanager.AuthCacheProvider;
import de.brilaro.android.sourcemanager.BaseSource;
import de.brilaro.android.sourcemanager.BaseViewSettings;
import de.brilaro.android.sourcemanager.ContextProvider;
import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SM;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.android.sourcemanager.TokenCaches.TokenCacheAuthData;
import de.brilaro.cewe.app.CWConfigAbstraction;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.ShareableTextDialog;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.dialog.UtilDialog;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.Credentials;
import de.brilaro.cewe.applib.core.ui.task.workspace.ViewCmpLogin;
import de.brilaro.cewe.applib.core.ui.task.workspace.ViewCmpRegister;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.applib.core.utils.AuthContextProvider;
import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.CWVersion;
import de.brilaro.cewe.cmp2.Client;
import de.brilaro.cewe.cmp2.account.cmpLocales.CMPLocale;
import de.brilaro.cewe.cmp2.account.session.CMPSession;
import de.brilaro.cewe.cmp2.account.sso.connect.CMPSSOConnected;
import de.brilaro.cewe.cmp2.account.sso.session.CMPXTCILogin;
import de.brilaro.cewe.cmp2.account.user.CMPNewUser;
import de.brilaro.cewe.cmp2.compat.CompatSession;
import de.brilaro.cewe.cmp2.compat.ISession;
import de.brilaro.cewe.cmp2.errors.APIError;
import de.brilaro.cewe.cmp2.exceptions.SessionRestrictedException;
import de.brilaro.cewe.cmp2.textResources.formattedTexts.CMPFormattedText;
import de.brilaro.cewe.cmp2.textResources.formattedTexts.FormattedTextsEndpoint;
import de.brilaro.cewe.cmp2.textResources.userConfigTextResources.CMPTextResourceSalutation;
import de.brilaro.cewe.cmp2.tradingPartners.CMPTradingPartner;
import de.brilaro.cewe.xtci.CWCXTCIService;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.model.ServiceApiResource;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.core.concurrent.SettableFuture;
import de.brilaro.core.json.JSONObject;
import de.brilaro.core.lang.NotYetImplementedException;
import de.brilaro.core.lang.Objects;
import de.brilaro.core.lang.RefObject;
import de.brilaro.ds.cmp.DataSourceCeweMyPhotos;
import de.brilaro.ds.cmp.DataSourceCeweMyPhotosConfig;
import de.brilaro.ds.cmp.DataSourceCeweMyPhotosConfig.Folder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import kotlin.collections.CollectionsKt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import std.Err;
import std.Lang;
import std.None;
import std.Optional;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.ds.DSAuthenticationToken;
import std.datasource.abstractions.ds.DSLogout;

/**
 * A source for ceweMyPhotos.
 * There are login methods and uiDialogs.
 */
@SuppressWarnings("unused")
public class SourceCWCloud extends BaseSource<DataSourceCeweMyPhotos> {

	/**
	 * Key the source manager uses to look this source up; the static helpers return null or false
	 * when no source is registered under it.
	 */
	public static final String ID = "SourceCWCloud";
	/**
	 * Static, so the folder layout from the most recent constructor call is what createDataSource
	 * and getRootElements read; it is null until an instance has been built.
	 */
	private static DataSourceCeweMyPhotosConfig mMyPhotosConfig;
	/**
	 * Static API resource whose key is decrypted for every auth request and for building the API
	 * lazily in getCMPApi; every static helper that talks to the server depends on a constructor
	 * having set it.
	 */
	private static ServiceApiResource mApiResource;
	private static boolean mUseDebugLogin;
	private static Logger logger = LoggerFactory.getLogger(SourceCWCloud.class);
	private Context mAppContext;

	/**
	 * Passes the key "cwcloud" and the display name, icon and description resources to BaseSource,
	 * then builds three folders (timeline, events, collections) and stores them as the static
	 * config. Each folder has a localized title, a localized description and one drawable resource
	 * id as its representative.
	 */
	public SourceCWCloud(Context appContext, ServiceApiResource apiResource) {
		super("cwcloud", R.string.vfs_cwcloud,
				R.drawable.ico_myphotos,
				R.string.vfs_cmp_description);

		mAppContext = appContext;

		// Overwrites the static resource shared by all static helpers, so the last constructed
		// instance decides which API key is used.
		mApiResource = apiResource;

		// A fresh list is created for each folder, so the three folders never share one
		// representatives list.
		List<Id> itemIds;
		itemIds = new ArrayList<>();
		itemIds.add(DataSourceAndroidRes.createResId("drawable",R.drawable.ic_navi_photos_mc));

		Folder folder;
		// Timeline
		folder = new Folder(appContext.getString(R.string.cmp_timeline), itemIds, appContext.getString(R.string.cmp_timeline_description));
		Folder timelineFolder = folder;
		// Events
		itemIds = new ArrayList<>();
		itemIds.add(DataSourceAndroidRes.createResId("drawable",R.drawable.ic_navi_events_mc));
		folder = new Folder(appContext.getString(R.string.cmp_events), itemIds, appContext.getString(R.string.cmp_events_description));
		Folder eventFolder = folder;
		// Collections
		itemIds = new ArrayList<>();
		itemIds.add(DataSourceAndroidRes.createResId("drawable",R.drawable.ic_navi_album_mc));
		folder = new Folder(appContext.getString(R.string.cmp_collections), itemIds, appContext.getString(R.string.cmp_collections_description));
		Folder collectionsFolder = folder;
		// all together
		mMyPhotosConfig = new DataSourceCeweMyPhotosConfig(timelineFolder,
				eventFolder,
				collectionsFolder);
	}

	@Override
	public String getId() {
		return ID;
	}

	public void setIsDebug(boolean isDebug) {
		mUseDebugLogin = isDebug;
	}

	@Override
	public boolean hasMetaDataAPI() {
		return true;
	}

	@Override
	public boolean isIconForbiddenToBeColored() {
		return true;
	}

	@Override
	public int getPreferredLocation() {
		return 3;
	}

	@Override
	public boolean isOnlineSource() {
		return true;
	}

	/**
	 * Works in two stages. First, one transaction refreshes the cached token with
	 * updateAuthentication and writes the refreshed token back to the cache. Any error from that
	 * stage reaches flatMapErr, which opens the fullscreen login form with empty fields and that
	 * error. The login then succeeds only if authenticate returns a session.
	 */
	@Override
	public Result<None, DSErr> loginInternal(ContextProvider contextProvider) {
		return getDataSource().execute(DataSource.IsolationLevel.None, transaction -> {
					DSAuthenticationToken mDsAuthenticationToken = transaction.getAbstraction(DSAuthenticationToken.class).get();
					TokenCacheAuthData tokenCacheAuthData = getTokenCache(contextProvider);
					DSAuthenticationToken.AuthDataToken token = tokenCacheAuthData.get();
					// With no cached token there is nothing to refresh, so AuthenticationDenied is
					// returned at once, which sends the flow to the login form below.
					if (token == null) {
						return Result.err(new DSErr(DSErr.DSErrType.AuthenticationDenied));
					}

					// The refreshed token replaces the cached one, so the next refresh starts from
					// the newest value.
					return mDsAuthenticationToken.updateAuthentication(token, true).map(authDataToken -> {
						tokenCacheAuthData.put(authDataToken);
						return None.NIL;
					}).onErr(e -> Lang.matchTrace(e,
							Lang.unmatched(o -> None.NIL),
							Lang.is(DSErr.class, DSErr.DSErrType.AuthenticationDenied, o -> {
								// if auth was denied, clear the token and start over
								tokenCacheAuthData.remove();
								return None.NIL;
							})
					));
				}
		).flatMapErr(dsErr -> { //launches the login form
			boolean prefill = false;
			String user = prefill ? "test.user@mail.example" : "";
			String password = prefill ? "<password>" : "";
			// Default options have retry on and upload-only sessions off. The form therefore loops
			// through loginAndHandleError until a session is obtained, the user backs out, or an
			// error type is reached that ends the flow.
			AuthOptions authOptions = new AuthOptions();
			Result<CMPSession, DSErr> rSession = authenticate(contextProvider.getContext(), getDataSource(),
					DlgType.LOGIN, user, password, dsErr, getFullscreenViewCmpLoginCreator(contextProvider.getContext(), authOptions), authOptions);
			// Callers only need success or failure, so the session itself is mapped away.
			return rSession.map(it -> None.NIL);
		});
	}

	/**
	 * Exchanges a login token given as JSON for a root authentication, sending the same client
	 * description as the password login. Unlike loginAndHandleError, it does not write the
	 * resulting token into a TokenCacheAuthData; the token is handed back to the caller in the
	 * Result.
	 */
	public Result<DSAuthenticationToken.AuthDataToken, DSErr> authenticate(Context context, JSONObject loginToken) {
		CWConfigAbstraction xtciCfg = AbsApplicationCewe.getInstance(context).getConfiguration();

		// Client description sent with the request: the decrypted API key, a fixed client name,
		// the device name from getPhoneName, the parsed app version, and the key account id from
		// config turned into a string by concatenation.
		Map<String, String> authInfo = new HashMap<>();
		authInfo.put("AUTH_API_KEY", Credentials.decrypt(mApiResource.getApiKey()));
		authInfo.put("AUTH_LOCALIZED_CLIENT_NAME", "Android MPS");
		authInfo.put("AUTH_DEVICE_NAME", getPhoneName(context));
		authInfo.put("AUTH_VERSION", CWVersion.parse(AbsApplicationCewe.getInstance(context).getCEWEVersionName()).toString());
		authInfo.put("AUTH_TRADING_PARTNER_ID", "" + xtciCfg.getEntry(CWCXTCIService.XTCI_KEYACCOUNT_ID).getInteger(0));

		return getDataSource().execute(DataSource.IsolationLevel.None, transaction -> {
			DSAuthenticationToken mDsAuthenticationToken = transaction.getAbstraction(DSAuthenticationToken.class).get();
			return mDsAuthenticationToken.updateRootAuthentication(loginToken, authInfo);
		});
	}

	/**
	 * Shows a login view of the given type and blocks the calling thread on its future until the
	 * dialog code sets it. A null view means the user backed out or a final error dialog was
	 * shown, and the result is an Interrupted error. With a view, an upload-only session is
	 * accepted directly when the options allow it. Otherwise the credentials go to
	 * loginAndHandleError when retry is on; with retry off the result is also Interrupted.
	 */
	public static Result<CMPSession, DSErr> authenticate(
			Context context,
			DataSourceCeweMyPhotos ds,
			DlgType startDialogType,
			String user,
			String pwd,
			DSErr dsErr,
			CmpLoginCreator cmpLoginCreator,
			AuthOptions authOptions
	) {
		IViewCMPLogin viewLogin = null;
		try {
			// get() waits until a login button, a back press or an error branch of createUI sets
			// the future; any exception thrown while waiting becomes the returned DSErr.
			viewLogin = createUI(context, user, pwd, dsErr, cmpLoginCreator, startDialogType).get();
		} catch (Exception e) {
			return Result.err(DSErr.auto(e));
		}

		if (viewLogin != null) {
			// Checked before retry, so a registration that produced an upload-only session ends
			// here without a password login; the register path hands back a stub view whose only
			// meaningful value is that session.
			if(authOptions.acceptUploadOnlySession && viewLogin.getUploadOnlySession() != null) {
				return Result.ok(viewLogin.getUploadOnlySession()); //accept upload only
			}
			if (authOptions.retry) {
				return loginAndHandleError(context, ds, viewLogin, cmpLoginCreator, authOptions);
			}
		}

		// otherwise just fail as interrupted
		return Result.err(DSErr.auto(new Err.ErrException(new AsyncErr(AsyncErr.AsyncErrType.Interrupted), 0)));
	}

	/**
	 * Performs the password login in one transaction. On failure it decides by error type what
	 * happens next. For a required or wrong second factor, an unknown host, or wrong credentials,
	 * it reopens the prefilled login form through authenticate. For an expired account, it offers
	 * reactivation and retries. For the remaining types, it shows a final message and returns
	 * Interrupted. The mutual calls with authenticate continue until a session is returned or a
	 * branch ends the flow.
	 */
	public static Result<CMPSession, DSErr> loginAndHandleError(
			Context context,
			DataSourceCeweMyPhotos ds,
			IViewCMPLogin viewLogin,
			CmpLoginCreator cmpLoginCreator,
			AuthOptions authOptions
	) {
		try {


			// Cache provider for the token cache written on success, so a later loginInternal or
			// isOnlineInternal finds the fresh token.
			AuthContextProvider authCacheProvider = new AuthContextProvider(context);

			CWConfigAbstraction xtciCfg = AbsApplicationCewe
					.getMConfiguration(context)
					.getConfiguration();

			Result<CMPSession, DSErr> rAuth = ds.execute(DataSource.IsolationLevel.None, transaction -> {
				DSAuthenticationToken mDsAuthenticationToken = transaction.getAbstraction(DSAuthenticationToken.class).get();

				Map<String, String> authInfo = new HashMap<>();
				authInfo.put("AUTH_API_KEY", Credentials.decrypt(mApiResource.getApiKey()));
				authInfo.put("AUTH_LOCALIZED_CLIENT_NAME", "Android MPS");
				authInfo.put("AUTH_DEVICE_NAME", getPhoneName(context));
				authInfo.put("AUTH_VERSION", CWVersion.parse(AbsApplicationCewe.getInstance(context).getCEWEVersionName()).toString());
				authInfo.put("AUTH_TRADING_PARTNER_ID", "" + xtciCfg.getEntry(CWCXTCIService.XTCI_KEYACCOUNT_ID).getInteger(0));

				// The second factor is added only when the view holds a non-empty value; a null or
				// empty field leaves AUTH_2FA out of the request.
				String secondFactor =  viewLogin.getSecondFactor();
				if (secondFactor != null && !secondFactor.isEmpty()) {
					authInfo.put("AUTH_2FA", secondFactor);
				}

				// On success the token is cached at once and the API's current session becomes the
				// transaction result; on failure the map is skipped and the DSErr is kept.
				return mDsAuthenticationToken.updateRootAuthentication(viewLogin.getUser(), viewLogin.getPwd(), authInfo).map(authDataToken -> {
					TokenCacheAuthData tc = new TokenCacheAuthData(authCacheProvider, ds);
					tc.put(authDataToken); //immediately update the access token
					return  ds.getApi().getSession(); // returns the current session
				});
			});

			if (rAuth.isOk()) {
				return Result.ok(rAuth.get());
			} else {
				rAuth.logErr();
				Logger logger = LoggerFactory.getLogger(SourceCWCloud.class);
				logger.warn("failed to authenticate, Err: " + rAuth.getErr().getType());

				// Order matters. checkCause needs type ProtocolError plus a matching cause. The
				// 2FA check runs first, and the other cause checks run only after ChannelError,
				// ServiceUnavailable, UnsupportedProtocolVersion, AccountExpired and the two
				// denial types have been ruled out.
				if (checkCause(rAuth, APIError.Cause.TWOFA_REQUIRED)) {
					return authenticate(context, ds, DlgType.TWOFA_REQUIRED, viewLogin.getUser(), viewLogin.getPwd(), rAuth.getErr(), cmpLoginCreator, authOptions);
				} else
				if (rAuth.getErr().getType() == DSErr.DSErrType.ChannelError) {
					// A channel error shows the unknown-host message with OK and open-settings
					// buttons; both buttons reopen the form with the user and password that were
					// typed.
					return authenticate(context, ds, DlgType.NO_HOST, viewLogin.getUser(), viewLogin.getPwd(), rAuth.getErr(), cmpLoginCreator, authOptions);
				} else if (rAuth.getErr().getType() == DSErr.DSErrType.ServiceUnavailable) {
					// Throttling is a ServiceUnavailable whose cause has type Throttle and gets
					// its own too-many-requests message. Both service-unavailable branches show
					// their message without waiting on it and end with Interrupted, so no new
					// login form follows.
					if (rAuth.getErr().getCauseErr().isPresent() && rAuth.getErr().getCauseErr().get().getType() == DSErr.DSDownErrType.Throttle) {
						createUI(context, viewLogin.getUser(), viewLogin.getPwd(), rAuth.getErr(), cmpLoginCreator, DlgType.TOO_MANY_REQUESTS);
						return Result.err(DSErr.channelIoErr(new AsyncErr(AsyncErr.AsyncErrType.Interrupted)));
					}
					createUI(context, viewLogin.getUser(), viewLogin.getPwd(), rAuth.getErr(), cmpLoginCreator, DlgType.SERVICE_UNAVAILABLE);
					return Result.err(DSErr.channelIoErr(new AsyncErr(AsyncErr.AsyncErrType.Interrupted)));
				} else if (rAuth.getErr().getType() == DSErr.DSErrType.UnsupportedProtocolVersion) {
					// A rejected protocol version shows the API-deactivated message and ends the
					// flow instead of retrying.
					createUI(context, viewLogin.getUser(), viewLogin.getPwd(), rAuth.getErr(), cmpLoginCreator, DlgType.API_DEACTIVATED);
					return Result.err(DSErr.channelIoErr(new AsyncErr(AsyncErr.AsyncErrType.Interrupted)));
				} else if (rAuth.getErr().getType() == DSErr.DSErrType.AccountExpired) {
					try {
						// Blocks until the user answers the expired-account dialog. Retry (true)
						// repeats the same credentials through loginAndHandleError without showing
						// the form again; close or cancel (false) ends with Interrupted.
						if (createUIAccountExpired(context, rAuth.getErr()).get()) {
							return loginAndHandleError(context, ds, viewLogin, cmpLoginCreator, authOptions);
						} else {
							return Result.err(DSErr.channelIoErr(new AsyncErr(AsyncErr.AsyncErrType.Interrupted)));
						}
					} catch (Exception e1) {
						return Result.err(DSErr.auto(e1));
					}
				} else if (rAuth.getErr().getType() == DSErr.DSErrType.PermissionDenied ||
						rAuth.getErr().getType() == DSErr.DSErrType.AuthenticationDenied){
					// Both PermissionDenied and AuthenticationDenied show the invalid-credentials
					// message, and the form reopens prefilled once that message is dismissed.
					return authenticate(context, ds, DlgType.WRONG_CREDENTIALS, viewLogin.getUser(), viewLogin.getPwd(), rAuth.getErr(), cmpLoginCreator, authOptions);
				} else if (checkCause(rAuth, APIError.Cause.MAIL_NOT_CONFIRMED)){
					// Registration-type causes (unconfirmed mail, invalid mail, taken mail or
					// name, weak password) show a message and end the flow through
					// createUIForProtocolError.
					return createUIForProtocolError(context, viewLogin, rAuth, DlgType.LOGIN_NOT_CONFIRMED, cmpLoginCreator);
				} else if (checkCause(rAuth,  APIError.Cause.INVALID_MAIL)){
					return createUIForProtocolError(context, viewLogin, rAuth, DlgType.EMAIL_INVALID, cmpLoginCreator);
				} else if (checkCause(rAuth,  APIError.Cause.MAIL_TAKEN)){
					return createUIForProtocolError(context, viewLogin, rAuth, DlgType.LOGIN_ALREADY_TAKEN, cmpLoginCreator);
				} else if (checkCause(rAuth,  APIError.Cause.NAME_TAKEN)){
					return createUIForProtocolError(context, viewLogin, rAuth, DlgType.NICKNAME_ALREADY_TAKEN, cmpLoginCreator);
				} else if (checkCause(rAuth,  APIError.Cause.PASSWORD_WEAK)){
					return createUIForProtocolError(context, viewLogin, rAuth, DlgType.PASSWORD_TOO_WEAK, cmpLoginCreator);
				} else if (checkCause(rAuth, APIError.Cause.TWOFA_WRONG)) {
					return authenticate(context, ds, DlgType.TWOFA_WRONG, viewLogin.getUser(), viewLogin.getPwd(), rAuth.getErr(), cmpLoginCreator, authOptions);
				}
				else {
					// Any other error goes to createUI's fallback branch. That branch shows an
					// exception dialog or a generic message and sets the future to null, so
					// authenticate returns Interrupted rather than reopening the form.
					return authenticate(context, ds, DlgType.OTHER_ERROR, viewLogin.getUser(), viewLogin.getPwd(), rAuth.getErr(), cmpLoginCreator, authOptions);
				}
			}

		} catch (InterruptedException e) {
			return Result.err(DSErr.auto(e));
		}

	}

	/**
	 * True only for a ProtocolError whose direct cause has the given API cause type. For any other
	 * type, or when the cause is absent, the && chain stops early and the cause is never read.
	 */
	private static boolean checkCause(Result<CMPSession, DSErr> rAuth, APIError.Cause cause){
		return rAuth.getErr().getType() == DSErr.DSErrType.ProtocolError && rAuth.getErr().getCauseErr().isPresent()
				&& rAuth.getErr().getCauseErr().get().getType() == cause;
	}

	/**
	 * Shows the message for the given type and waits for createUI's future; these types set it to
	 * null right after showing the message. It then returns Interrupted. If the wait itself fails,
	 * that exception becomes the DSErr instead.
	 */
	private static Result<CMPSession, DSErr> createUIForProtocolError(Context context,
																	  IViewCMPLogin viewLogin,
																	  Result<?, DSErr> rAuth,
																	  DlgType dialogType,
																	  CmpLoginCreator cmpLoginCreator){
		try {
			createUI(context, viewLogin.getUser(), viewLogin.getPwd(), rAuth.getErr(), cmpLoginCreator, dialogType).get();
			return Result.err(DSErr.channelIoErr(new AsyncErr(AsyncErr.AsyncErrType.Interrupted)));
		} catch (Exception e1) {
			return Result.err(DSErr.auto(e1));
		}
	}

	/**
	 * @return "username manufacturer model"
	 */
	public static String getPhoneName(Context context){
		// If reading the user name throws, for example because a permission is missing, the name
		// becomes empty. The result then starts with a space: manufacturer "Acme" and model "X1"
		// give " Acme X1".
		String userName;
		try {
			UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
			userName = um.getUserName();
		} catch (Exception e) {
			Log.e(SourceCWCloud.class.getSimpleName(), "No MANAGE_USERS-permission!");
			userName = "";
		}
		return userName + " " + Build.MANUFACTURER + " " + Build.MODEL;
	}

	/**
	 * Requests the tradingPartners.
	 * @return null if tradingPartner request failed
	 */
	public static List<CMPTradingPartner> getTradingPartnersList(Context context){
		// Runs the request on a GCD job and blocks on it. It returns null when the source is not
		// registered, no API is available, the request fails, or the wait is interrupted or
		// throws.
		if (SM.get().getSourceBySourceId(ID).isPresent()) {
			try {
				return GCD.submit("get tradingpartners", () -> {
					Optional<API> apiOpt = getCMPApi(context);

					if (!apiOpt.isPresent()) {
						return null;
					}
					Result<List<CMPTradingPartner>, Err> rTP = apiOpt.get().tradingPartners.get().logErr();
					if (rTP.hasErr()) {
						return null;
					}
					return rTP.get();
				}).get();
			} catch (InterruptedException | ExecutionException e) {
				Log.e(SourceCWCloud.class.getSimpleName(), "Failed to get tradingPartners");
			}
		}

		return null;
	}

	/**
	 * @return true if the user is connected to the given xtci session
	 */
	public static boolean isUserConnectedViaXTCISession(Context context, String sessionNetId) {
		// Same submit-and-wait pattern as getTradingPartnersList; it yields true only when the
		// connect call succeeds and reports a non-null connected value, and false when the source
		// is not registered or the wait throws.
		if (SM.get().getSourceBySourceId(ID).isPresent()) {
			try {
				return GCD.submit("check user connected to xtci", () -> {
					Optional<API> apiOpt = getCMPApi(context);

					if (!apiOpt.isPresent()) {
						return null;
					}
					Result<CMPSSOConnected, Err> rSession = apiOpt.get().account.sso.connect(sessionNetId).get(false);
					return rSession.isOk() && (rSession.get().getConnected() != null);
				}).get();
			} catch (InterruptedException | ExecutionException e) {
				Log.e(SourceCWCloud.class.getSimpleName(), "Failed to get session", e);
			}
		}

		return false;
	}

	/**
	 * Background task that posts a password-reset request for the given email. A missing API
	 * yields NoData, and the API error is converted by CompatSession.mapErr.
	 */
	private static Task<None> resetPassword(Context context, String email) {
		return Task.create(Exec.inBackground(), () -> {
			try {
				Optional<API> apiOptional = getCMPApi(context);
				if (!apiOptional.isPresent()) {
					return Result.err(new DSErr(DSErr.DSErrType.NoData));
				}

				API api = apiOptional.get();
				Result<None, Err> rReset = api.account.user.resetPassword.post(email);
				return CompatSession.mapErr(rReset);
			} catch (InterruptedException e) {
				return Result.err(DSErr.auto(e));
			}
		});
	}

	/**
	 * Returns the available locales for cmp and their salutations
	 */
	public static Task<Map<CMPLocale, List<CMPTextResourceSalutation>>> getAvailableLocales(Context context){

		// Fetches the supported locales, then sends one salutation request per locale. The
		// LinkedHashMap keeps the locales in the server's order. A locale whose salutation request
		// fails is left out, so five locales with one failure give four entries. Only a failure of
		// the locale list itself fails the task.
		return Task.create(Exec.inBackground(), () -> {
			try {
				Map<CMPLocale, List<CMPTextResourceSalutation>> map = new LinkedHashMap<>();
				Optional<API> apiOptional = getCMPApi(context);
				if (!apiOptional.isPresent()) {
					return Result.err(new DSErr(DSErr.DSErrType.NoData));
				}

				API api = apiOptional.get();
				Result<List<CMPLocale>, Err> rSupportedLanguages = api.account.cmpLocales.get();
				if (rSupportedLanguages.isOk()) {
					for (CMPLocale cmpLocale : rSupportedLanguages.get()) {
						Result<List<CMPTextResourceSalutation>, Err> rSalutation = api.textResources.userConfigTextResources.get(cmpLocale.getLocale());
						if (rSalutation.isOk()) {
							map.put(cmpLocale, rSalutation.get());
						}
					}
					return Result.ok(map);
				} else {
					return Result.err(DSErr.auto(rSupportedLanguages.getErr().asException()));
				}

			} catch (InterruptedException e) {
				return Result.err(DSErr.auto(e));
			}
		});
	}

	/**
	 * Background task that registers a new user and yields the new session on success; the Client
	 * is built only to supply the device name that getPhoneName produces for the new-user record.
	 */
	private static Task<CMPSession> register(Context context,
											 String localeTag,
											 String salutation,
											 String name, //firstname
											 String lastname,
											 String email, //login
											 String password) {
		return Task.create(Exec.inBackground(), () -> {
			try {
				CWConfigAbstraction xtciCfg = AbsApplicationCewe
						.getMConfiguration(context)
						.getConfiguration();

				// Built from the same values as the auth info map in the login methods; only
				// getDeviceName is read from it here.
				Client mClient = new Client(Credentials.decrypt(mApiResource.getApiKey()),
						"Android MPS",
						CWVersion.parse(AbsApplicationCewe.getInstance(context).getCEWEVersionName()),
						getPhoneName(context),
						xtciCfg.getEntry(CWCXTCIService.XTCI_KEYACCOUNT_ID).getInteger(0));

				Optional<API> apiOptional = getCMPApi(context);
				if (!apiOptional.isPresent()) {
					return Result.err(new DSErr(DSErr.DSErrType.NoData));
				}
				API api = apiOptional.get();

				CMPNewUser cmpUser = new CMPNewUser(
						localeTag,
						salutation,
						name,
						lastname,
						email,
						password,
						mClient.getDeviceName(),
						true,
						null
				);
				Result<CMPSession, Err> rRegister = api.account.user.post(cmpUser);
				return CompatSession.mapErr(rRegister);
			} catch (InterruptedException e) {
				// Interruption is reported here as an AsyncErr of type Interrupted, while the
				// other tasks in this class convert it with DSErr.auto.
				return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Interrupted, e));
			}
		});
	}

	/**
	 * Posts an SSO session login for the given session net id on a GCD job and blocks on it. It
	 * returns the raw JSON of the created session, or null when the source is absent, no API
	 * exists, the call fails, or the wait throws.
	 */
	public static JSONObject getCMPRefreshTokenViaXTCISession(Context context, String sessionNetId) {
		if (SM.get().getSourceBySourceId(ID).isPresent()) {
			try {
				return GCD.submit("get refresh token via xtci", () -> {

					CWConfigAbstraction xtciCfg = AbsApplicationCewe
							.getMConfiguration(context)
							.getConfiguration();

					Client mClient = new Client(Credentials.decrypt(mApiResource.getApiKey()),
							"Android MPS",
							CWVersion.parse(AbsApplicationCewe.getInstance(context).getCEWEVersionName()),
							getPhoneName(context),
							xtciCfg.getEntry(CWCXTCIService.XTCI_KEYACCOUNT_ID).getInteger(0));

					Optional<API> apiOpt = getCMPApi(context);

					if (!apiOpt.isPresent()) {
						return null;
					}

					API api = apiOpt.get();

					CMPXTCILogin cmpxtciLogin = new CMPXTCILogin(mClient.getDeviceName());
					Result<CMPSession, Err> rxtciSession = api.account.sso.session(sessionNetId).post(cmpxtciLogin);

					if (rxtciSession.isOk()) {
						return rxtciSession.get().getRawJSON();
					} else {
						return null;
					}
				}).get();
			} catch (InterruptedException | ExecutionException e) {
				Log.e(SourceCWCloud.class.getSimpleName(), "Failed to get tradingPartners");
			}
		}

		return null;
	}

	/**
	 * Turns the reactivation task into a boolean future: true when the user chose retry, false
	 * when the dialog was closed or cancelled. The future is completed on the main thread.
	 */
	private static ListenableFuture<Boolean> createUIAccountExpired(Context context, DSErr err) {
		SettableFuture<Boolean> future = SettableFuture.create();
		sreactivateExpiredAccount(context, err).whenDone(Exec.inMain(), result -> {
			if (result.isOk()) {
				future.set(true);
			} else {
				future.set(false); // not reactivated
			}
			return Result.none();
		});
		return future;
	}

	/**
	 * Creates a prompt dialog for login.
	 * Optionally showing retry prompt (maybe pre filled with last credentials) or choose empty credentials.
	 * @return future with the login view, or null if no login follows
	 */
	private static ListenableFuture<IViewCMPLogin> createUI(Context context,
															String user,
															String pwd,
															DSErr err,
															CmpLoginCreator cmpLoginCreator,
															DlgType dlgType) { // show with fields filled
		// The returned future is the handshake between the UI and the blocking caller. For LOGIN
		// and TWOFA_REQUIRED, and for the types that reopen the form after a message (NO_HOST,
		// WRONG_CREDENTIALS, TWOFA_WRONG), the login view sets it later. Most other types set it
		// to null right after showing their message.
		final SettableFuture<IViewCMPLogin> ret = SettableFuture.create();
		// The dialog code is posted to the main thread when needed, so the future may still be
		// unset when it is returned.
		UIProperties.postIfNeeded(() -> {
			if (dlgType == DlgType.LOGIN || dlgType == DlgType.TWOFA_REQUIRED) {
				showLoginDialog(ret, user, pwd, cmpLoginCreator, dlgType == DlgType.TWOFA_REQUIRED);
			} else {
				if (dlgType == DlgType.NO_HOST) {
					Dlg.buildMessage(context)
							.setTitle(TextRes.from(R.string.login))
							.setMessage(TextRes.from(R.string.libcewe_error_unkownhost))
							.addButtonOk(dialog -> {
								dialog.dismiss();
								showLoginDialog(ret, user, pwd, cmpLoginCreator);
							})
							.addButton(TextRes.from(R.string.button_opensettings), dialog -> {
								dialog.dismiss();
								// The settings screen is opened and the form is shown again right
								// away, so the user comes back to a prefilled form.
								UIController.openNetworkSettings(context);
								showLoginDialog(ret, user, pwd, cmpLoginCreator);
							})
							.create()
							.show();
				} else if (dlgType == DlgType.WRONG_CREDENTIALS) {

					Dialog errorDlg = DialogBuilderFactory.showMessageDialog(context, TextRes.from(R.string.login), TextRes.from(R.string.form_login_user_password_invalid));
					// The form reopens on any dismissal, because the listener ignores the
					// cancelled flag.
					errorDlg.setOnDismissListener((dialog, cancelled) -> showLoginDialog(ret, user, pwd, cmpLoginCreator)); // open login form after OK
				} else if (dlgType == DlgType.TWOFA_WRONG) {
					Dialog errorDlg = DialogBuilderFactory.showMessageDialog(context, TextRes.from(R.string.login), TextRes.from(R.string.cmp_login_second_factor_error));
					// The form reopens with the second-factor field requested again, so the user
					// can retype the code without re-entering credentials.
					errorDlg.setOnDismissListener((dialog, cancelled) -> showLoginDialog(ret, user, pwd, cmpLoginCreator, true)); // open login form after OK
				} else if (dlgType == DlgType.API_DEACTIVATED) {

					DialogBuilderFactory.showMessageDialog(context, TextRes.from(R.string.say_error), TextRes.from(R.string.error_cmp_api_deactivated));
					ret.set(null);
				} else if (dlgType == DlgType.TOO_MANY_REQUESTS) {

					DialogBuilderFactory.showMessageDialog(context, TextRes.from(R.string.say_error), TextRes.from(R.string.error_cmp_too_many_login_requests));
					ret.set(null);
				} else if (dlgType == DlgType.SERVICE_UNAVAILABLE) {
					// When matchTrace matches a DSDownErr of type TemporarilyUnavailable, the
					// no-servers message is shown; any other error goes through Dlg.fixShowError.
					Lang.matchTrace(err, Lang.unmatched(o -> {
						Dlg.fixShowError(context, err, Optional.none());
						return Result.none();
					}), Lang.is(DSErr.DSDownErr.class, DSErr.DSDownErrType.TemporarilyUnavailable, o -> {
						DialogBuilderFactory.showMessageDialog(context,
								TextRes.from(R.string.error_noservers_title),
								TextRes.from(R.string.error_noservers_generic));
						return Result.none();
					}));

					ret.set(null); //show exception, no new login
				} else if (dlgType == DlgType.ACCOUNT_EXPIRED) {
					// no dialog for this type, the future stays unset
				} else if(dlgType == DlgType.LOGIN_NOT_CONFIRMED){
					DialogBuilderFactory.showMessageDialog(context, TextRes.from(R.string.say_error), TextRes.from(R.string.cmp_login_error_unconfirmed));
					ret.set(null);
				} else if(dlgType == DlgType.PASSWORD_TOO_WEAK){
					DialogBuilderFactory.showMessageDialog(context, TextRes.from(R.string.say_error), TextRes.from(R.string.cmp_password_too_short));
					ret.set(null);
				} else if(dlgType == DlgType.LOGIN_ALREADY_TAKEN){
					DialogBuilderFactory.showMessageDialog(context, TextRes.from(R.string.say_error), TextRes.from(R.string.cmp_login_already_taken));
					ret.set(null);
				} else if(dlgType == DlgType.NICKNAME_ALREADY_TAKEN){
					DialogBuilderFactory.showMessageDialog(context, TextRes.from(R.string.say_error), TextRes.from(R.string.cmp_nickname_already_taken));
					ret.set(null);
				} else if(dlgType == DlgType.EMAIL_INVALID){
					DialogBuilderFactory.showMessageDialog(context, TextRes.from(R.string.say_error), TextRes.from(R.string.cmp_login_error_invalid));
					ret.set(null);

				} else {
					// Fallback for OTHER_ERROR and any type without its own branch: an exception
					// dialog when an error object exists, otherwise the generic login-error text.
					if (err != null) {
						DefaultFutureManager.showExceptionDialog(context, err, null, null, null);
					} else {
						DialogBuilderFactory.showMessageDialog(context, TextRes.from(R.string.say_error), TextRes.from(R.string.login_error));
					}
					ret.set(null);
				}
			}
		});

		return ret;
	}

	/**
	 * Creates a login view which is shown in a fullscreen dialog.
	 * @param authOptions Options passed on to the registration form
	 */
	public static CmpLoginCreator getFullscreenViewCmpLoginCreator(
			Context context,
			AuthOptions authOptions) {

		// Each createView call builds a new login view inside a persistent fullscreen dialog. The
		// future is set to the view on login (button or onLogin), and to null on back. Register
		// passes the same future on to the registration dialog. Dismissal is delayed by 10 ms
		// after the future is set.
		return new CmpLoginCreator() {
			@Override
			public IViewCMPLogin createView(final SettableFuture<IViewCMPLogin> res) {
				// RefObjects let the anonymous view's onLogin reach the dialog and the view
				// itself, which are only assigned after the view has been constructed.
				final RefObject<Dialog> dlgRef = new RefObject<>();
				// use a lambda referenced future and dialog
				final RefObject<ViewCmpLogin> loginRef = new RefObject<>();
				final ViewCmpLogin viewCMPLogin = new ViewCmpLogin(context) {
					@Override
					protected void onLogin() {
						res.set(loginRef.get());
						// Errors from dismiss are caught and printed, so they cannot propagate out
						// of the delayed callback.
						main.runDelayed(10, () -> {
							try {
								dlgRef.get().dismiss();
							} catch (Throwable ex) {
								ex.printStackTrace();
							}
						});
					}
				};

				loginRef.set(viewCMPLogin);

				String title = context.getString(R.string.vfs_cwcloud);

				FullscreenDialog dlg = UtilDialog.createFullscreen(context, viewCMPLogin.getView(), title).setBackButtonListener(dialog -> {
					res.set(null);
					dialog.dismiss();
				}).setAutoDismiss(false).create();
				dlg.setPersistent(true);
				dlgRef.set(dlg);


				// bind here events, such as click listener, null is request interrupted
				viewCMPLogin.setBtnLoginClickListener(v -> {
					res.set(viewCMPLogin);
					main.runDelayed(10, dlg::dismiss);
				});

				viewCMPLogin.setBtnRequestPasswordListener(v -> onClickForgotPassword(context, viewCMPLogin));

				viewCMPLogin.setBtnRegisterClickListener(v -> {
					// Passes this creator to the register dialog, so its back button and a
					// successful registration can rebuild the login form with the typed values.
					showRegisterDialog(context, res, viewCMPLogin.getUser(), viewCMPLogin.getPwd(), this, authOptions);
					main.runDelayed(10, dlg::dismiss);
				});
				dlg.show();

				return viewCMPLogin;

			}
		};

	}

	/**
	 * Asks for confirmation first, then runs resetPassword for the user typed in the login view
	 * behind a non-cancelable progress dialog. The follow-up message is shown only when the reset
	 * succeeds.
	 */
	public static void onClickForgotPassword(Context context, IViewCMPLogin viewCMPLogin){
		//Forgot password button Listener
		Dlg.buildMessage(context)
				.setMessage(TextRes.from(R.string.forget_password_info))
				.addButton(TextRes.from(R.string.button_next), dialog -> {
					dialog.dismiss();
					Dlg.showTask(context, Optional.none(), ViewProgressTaskList.TaskType.NOT_CANCELABLE, resetPassword(context, viewCMPLogin.getUser()).whenDone(Exec.inMain(), result -> {
						if (result.isOk()) {
							Dlg.buildMessage(context)
									.setMessage(TextRes.from(R.string.forget_password_result))
									.addButtonOk(dialogFollowup -> dialogFollowup.dismiss())
									.create()
									.show();
						}
						return Result.none();
					}));
				})
				.addButtonCancel(dialog1 -> dialog1.dismiss())
				.create()
				.show();
	}

	/**
	 * @param reuseViewCmpLogin was already initialized from login
	 */
	public static CmpLoginCreator getProjectListCmpLogin(
			Context context,
			ViewCmpLogin reuseViewCmpLogin,
			AuthOptions authOptions){
		// Reuses an embedded login view that already exists instead of opening a dialog. It
		// rebinds the view's buttons and sets the future to the view at once, so the waiting
		// authenticate call continues with the credentials already in it. Login and
		// password-request clicks reset the listeners, so a repeated click does not finish the
		// task again.
		return new CmpLoginCreator() {
			@Override
			public IViewCMPLogin createView(SettableFuture<IViewCMPLogin> res) {
				ViewCmpLogin viewCMPLogin = reuseViewCmpLogin;
				viewCMPLogin.setBtnLoginClickListener(v -> {
					res.set(viewCMPLogin);
					viewCMPLogin.resetListeners(); //avoid finishing task multiple times
				});

				viewCMPLogin.setBtnRequestPasswordListener(v -> {
					viewCMPLogin.resetListeners();
					onClickForgotPassword(context, reuseViewCmpLogin);
				});

				viewCMPLogin.setBtnRegisterClickListener(v -> {
					showRegisterDialog(context, res, viewCMPLogin.getUser(), viewCMPLogin.getPwd(), this, authOptions);
				});

				// bind here events, such as click listener, null is request interrupted
				res.set(viewCMPLogin);

				return viewCMPLogin;
			}
		};
	}

	/**
	 * Opens the form without the second-factor field.
	 */
	private static void showLoginDialog(final SettableFuture<IViewCMPLogin> res, final String user, final String pwd, CmpLoginCreator cmpLoginCreator){
		showLoginDialog(res, user, pwd, cmpLoginCreator, false);
	}

	/**
	 * Builds the view on the main thread through the creator and waits for it, then prefills user
	 * and password and optionally requests the second factor. Setting the future is left to the
	 * creator's listeners. A failure while creating the view is rethrown as an unchecked
	 * exception.
	 */
	private static void showLoginDialog(final SettableFuture<IViewCMPLogin> res, final String user, final String pwd, CmpLoginCreator cmpLoginCreator, boolean requestSecondFactor){
		IViewCMPLogin viewCMPLogin = null;

		try {
			viewCMPLogin = main.returnFromMain(() -> cmpLoginCreator.createView(res));
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		viewCMPLogin.setUser(user);
		viewCMPLogin.setPwd(pwd);
		if (requestSecondFactor) {
			viewCMPLogin.askForSecondFactor();
		}
	}

	/**
	 * Opens the registration form in a wrapped fullscreen dialog, prefilled with the email and
	 * password from the login form. Back reopens the login form with whatever the registration
	 * fields now hold. The shared future res is what the waiting authenticate call eventually
	 * receives.
	 */
	public static void showRegisterDialog(
			Context context,
			SettableFuture<IViewCMPLogin> res,
			String user, //email
			String pwd,
			CmpLoginCreator loginCreatorParent,
			AuthOptions authOptionsParent
	){
		ViewCmpRegister viewCMPRegister = new ViewCmpRegister(context, null);
		viewCMPRegister.setEmail(user);
		viewCMPRegister.setPassword(pwd);

		Dialog dialog = UtilDialog.createFullscreenWrapped(context, viewCMPRegister, context.getResources().getString(R.string.vfs_cwcloud), 0.8f)
				.setBackButtonListener(dialog1 -> {
					showLoginDialog(res, viewCMPRegister.getEmail(), viewCMPRegister.getPassword(), loginCreatorParent);
					dialog1.dismiss();
				}).create();

		viewCMPRegister.setAGBViewListener(v -> showAGBOrTerms(context, viewCMPRegister, "termsAndConditions"));
		viewCMPRegister.setPrivacyViewListener(v -> showAGBOrTerms(context, viewCMPRegister, "privacyPolicyMobile"));

		//on error close the dialog and cancel the login
		Runnable onError = () -> {
			dialog.dismiss();
			res.set(null);
		};
		viewCMPRegister.setOnErrorListener(onError);
		// The register button runs the registration; the same onError callback is also what a
		// canceled failure dialog receives.
		viewCMPRegister.setRegisterButtonListener(v -> register(context, res, loginCreatorParent, viewCMPRegister, dialog, onError, authOptionsParent));

		dialog.show();
	}

	/**
	 * Does nothing unless the form validates. On success with upload-only accepted, res receives a
	 * stub view that carries only the new session. Otherwise the login form reopens prefilled, so
	 * the user logs in normally. Failures are mapped by their nested API cause to a message type,
	 * with an exception dialog as the fallback.
	 */
	private static void register(
			Context context,
			SettableFuture<IViewCMPLogin> res,
			CmpLoginCreator loginCreatorParent,
			ViewCmpRegister viewCMPRegister,
			Dialog dlg,
			Runnable onError,
			AuthOptions authOptionsParent){
		
		
		if (viewCMPRegister.formValidates()) {
			Dlg.showTask(context, Optional.none(), ViewProgressTaskList.TaskType.NOT_CANCELABLE, register(context,
					viewCMPRegister.getSelectedLanguageTag(),
					viewCMPRegister.getSelectedSalutation(),
					viewCMPRegister.getFirstName(),
					viewCMPRegister.getLastName(),
					viewCMPRegister.getEmail(),
					viewCMPRegister.getPassword()
			).whenDone(Exec.inMain(), result -> {
				if (result.isOk()) {
					if(authOptionsParent.acceptUploadOnlySession) {
						// Every getter except getUploadOnlySession returns null and every setter
						// does nothing; authenticate reads only the session when its own options
						// accept upload-only sessions.
						res.set(new IViewCMPLogin() {
							@Override
							public void askForSecondFactor() {

							}

							@Override
							public String getPwd() {
								return null;
							}

							@Override
							public String getSecondFactor() {
								return null;
							}

							@Override
							public String getUser() {
								return null;
							}

							@Override
							public View getView() {
								return null;
							}

							@Override
							public void setBtnLoginClickListener(View.OnClickListener l) {

							}

							@Override
							public void setBtnRegisterClickListener(View.OnClickListener l) {

							}

							@Override
							public void setBtnRequestPasswordListener(View.OnClickListener l) {

							}

							@Override
							public void setPwd(String pwd) {

							}

							@Override
							public CMPSession getUploadOnlySession() {
								return result.get();
							}

							@Override
							public void setUploadOnlySession(CMPSession cmpSession) {

							}

							@Override
							public void setUser(String user) {

							}
						});
						// The success message is posted 100 ms later, after the register dialog
						// has been dismissed below.
						main.runDelayed(100,() -> {
							Dlg.buildMessage(context)
									.setTitle(R.string.cmp_register_success_header_upload_only)
									.setMessage(R.string.cmp_register_success_upload_only)
									.addButtonOk(dialog -> dialog.dismiss())
									.create()
									.show();
						});
					} else {
						// The login form is rebuilt through the parent creator with the registered
						// email and password, so a password login follows immediately.
						showLoginDialog(res, viewCMPRegister.getEmail(), viewCMPRegister.getPassword(), loginCreatorParent);
						main.runDelayed(100,() -> {
							Dlg.buildMessage(context)
									.setTitle(R.string.cmp_register_success_header)
									.setMessage(R.string.cmp_register_success)
									.addButtonOk(dialog -> dialog.dismiss())
									.create()
									.show();
						});
					}

					// The register dialog closes on both success branches.
					dlg.dismiss();
				} else {
					// different registration error codes
					DlgType dialogType = null;
					if (result.getErr().getCauseErr().isPresent() && result.getErr().getCauseErr().get().getCauseErr().isPresent()) {
						// The API cause sits two levels down and is only read when the inner
						// cause is present.
						Err causeError = result.getErr().getCauseErr().get().getCauseErr().get();
						if(causeError.getType() == APIError.Cause.MAIL_NOT_CONFIRMED){
							dialogType = DlgType.LOGIN_NOT_CONFIRMED;
						} else if(causeError.getType() == APIError.Cause.PASSWORD_WEAK){
							dialogType = DlgType.PASSWORD_TOO_WEAK;
						} else if(causeError.getType() == APIError.Cause.MAIL_TAKEN){
							dialogType = DlgType.LOGIN_ALREADY_TAKEN;
						} else if (causeError.getType() == APIError.Cause.NAME_TAKEN){
							dialogType = DlgType.NICKNAME_ALREADY_TAKEN;
						} else if (causeError.getType() == APIError.Cause.INVALID_MAIL){
							dialogType = DlgType.EMAIL_INVALID;
						}
					}

					// For a recognised cause, the message is shown and waited on, then the
					// offending fields are marked. res is left unset, so the register dialog stays
					// open for corrections.
					if ( dialogType != null) {
						try {
							createUI(context, viewCMPRegister.getEmail(), viewCMPRegister.getPassword(), null, loginCreatorParent, dialogType).get();
							viewCMPRegister.markInvalidFields(dialogType);
						} catch (Exception e) {
							Log.e(SourceCWCloud.class.getSimpleName(), "Error creating error-message", e);
							// If showing the message fails, the exception dialog is shown instead,
							// with callbacks that rerun this registration or run onError.
							DefaultFutureManager.showExceptionDialog(context, result.getErr().getCauseErr().get(), ()-> register(context, res, loginCreatorParent, viewCMPRegister, dlg, onError, authOptionsParent), onError, null);
						}
					} else {
						try {
							// An unrecognised failure goes straight to the exception dialog; its
							// callbacks resubmit the same form or run onError, which closes the
							// dialog and sets res to null.
							DefaultFutureManager.showExceptionDialog(context, result.getErr().getCauseErr().get(), ()-> register(context, res, loginCreatorParent, viewCMPRegister, dlg, onError, authOptionsParent), onError, null);
						} catch (Exception e) {
							Log.e(SourceCWCloud.class.getSimpleName(), "Error creating error-message", e);
							DefaultFutureManager.showExceptionDialog(context, result.getErr().getCauseErr().get(), ()-> register(context, res, loginCreatorParent, viewCMPRegister, dlg, onError, authOptionsParent), onError, null);
						}
					}
				}
				return Result.none();
			}));
		}
	}

	/**
	 * @param agbOrTerms "termsAndConditions" or "privacyPolicyMobile"
	 */
	private static void showAGBOrTerms(Context context, ViewCmpRegister viewCMPRegister, String agbOrTerms) {
		// Loads the formatted text in the form's selected language in the background, behind a
		// progress dialog, then shows it in a shareable text dialog titled by its key. On failure,
		// the exception dialog can rerun this method.
		Dlg.showTask(context, Optional.none(), ViewProgressTaskList.TaskType.NOT_CANCELABLE,
				createTextResourceUri(agbOrTerms, viewCMPRegister.getSelectedLanguageTag(), context).whenDone(Exec.inMain(),
						result -> {
							if (result.isOk()) {

								final String title;
								switch (agbOrTerms) {
									case "termsAndConditions": {
										title = context.getResources().getString(R.string.tabs_agb);
										break;
									}
									case "privacyPolicyMobile": {
										title = context.getResources().getString(R.string.tabs_privacy_policy);
										break;
									}

									// Only the two keys passed from showRegisterDialog are mapped
									// to titles; any other key throws.
									default:
										throw new NotYetImplementedException();
								}

								ShareableTextDialog.showShareableText(context, title, result.get().getText());

							} else {
								DefaultFutureManager.showExceptionDialog(context, result.getErr().getCauseErr().get(), ()-> showAGBOrTerms(context, viewCMPRegister, agbOrTerms), null, null);

							}
							return Result.none();
						}));
	}

	/**
	 * Maps the key string to a formatted-text type and fetches it in the given language; when no
	 * API is available, the task fails with NoData.
	 */
	private static Task<CMPFormattedText> createTextResourceUri(String agbOrTerms, String languageTag, Context context) {
		return Task.create(Exec.inBackground(), () -> {
			try {

				Optional<API> apiOptional = getCMPApi(context);

				if (!apiOptional.isPresent()){
					return Result.err(new DSErr(DSErr.DSErrType.NoData));
				}

				API api = apiOptional.get();

				Result<CMPFormattedText, Err> rReply = api.textResources.formattedTexts.get(FormattedTextsEndpoint.Type.fromValue(agbOrTerms), languageTag);

				return CompatSession.mapErr(rReply);
			}catch(InterruptedException e){
				return Result.err(DSErr.auto(e));
			}
		});
	}

    @Override
    public View getSettingsView(ContextProvider ctrl, ISourceManager.SettingsOwner settingsOwner) {
        return new BaseViewSettings(ctrl, this, settingsOwner);
    }

    /**
     * Runs the shared logout handling first, then the data source's own logout abstraction; errors
     * are logged and still returned.
     */
    @Override
    public Result<None, DSErr> logoutInternal(ContextProvider contextProvider) {
        Common.onSourceLogout(contextProvider, getDataSource());
        return getDataSource().execute(DataSource.IsolationLevel.None, transaction -> {
            return transaction.getAbstraction(DSLogout.class).flatMap(dsLogout -> dsLogout.logout());
        }).logErr();
    }

    /**
     * Creates the token cache for this source's data source.
     */
    protected TokenCacheAuthData getTokenCache(AuthCacheProvider authCacheProvider) {
        return new TokenCacheAuthData(authCacheProvider, getDataSource());
    }

	/**
	 * Follows the same token refresh as loginInternal, but never shows UI and reduces the outcome
	 * to a boolean. Without a cached token, an existing session counts as online only when
	 * validate is set and validateAccess succeeds, or when validate is unset and the last known
	 * state was online. Every other case is offline.
	 */
	@Override
	public boolean isOnlineInternal(AuthCacheProvider contextProvider, boolean validate) {
		return getDataSource().execute(DataSource.IsolationLevel.None, transaction -> {
			DSAuthenticationToken mDsAuthenticationToken = transaction.getAbstraction(DSAuthenticationToken.class).get();
			TokenCacheAuthData tokenCacheAuthData = getTokenCache(contextProvider);
			DSAuthenticationToken.AuthDataToken token = tokenCacheAuthData.get();
			if (token == null) {
				// no cached token: fall back to an existing session
				if (getDataSource().getSession().isOk()) {
					if (validate) {
						return validateAccess();
					}
					if (isOnlineLastKnown().getOrDefault(Boolean.FALSE)) {
						return Result.none();
					}
				}
				return Result.err(new DSErr(DSErr.DSErrType.AuthenticationDenied));
			}

			// A successful refresh rewrites the cache; a denied refresh clears it, so later checks
			// take the no-token path.
			return mDsAuthenticationToken.updateAuthentication(token, true).map(authDataToken -> {
				tokenCacheAuthData.put(authDataToken);
				return None.NIL;
			}).onErr(e -> Lang.matchTrace(e,
					Lang.unmatched(o -> None.NIL),
					Lang.is(DSErr.class, DSErr.DSErrType.AuthenticationDenied, o -> {
						tokenCacheAuthData.remove();
						return None.NIL;
					})
			));
		}).isOk();
	}

	/**
	 * Reads the static folder config, so a constructor must have run before this is called.
	 */
	@Override
	protected DataSourceCeweMyPhotos createDataSource() {
		return new DataSourceCeweMyPhotos(mMyPhotosConfig);
	}

	@Override
	public Task<None> reactivateExpiredAccount(ContextProvider contextProvider, Err reason) {
		return sreactivateExpiredAccount(contextProvider.getContext(), reason);
	}

	/**
	 * Wraps the upselling dialog in a settable task: close or cancel completes it with
	 * Interrupted, retry completes it with success. The error is converted to a DSErr so
	 * showUpsellingDialog can search its exception trace.
	 */
	public static Task<None> sreactivateExpiredAccount(Context context, Err err) {
		Task.SettableTask<None> task = Task.SettableTask.create();
		UIProperties.postIfNeeded(() -> {
			showUpsellingDialog(context, () -> task.set(Result.err(new AsyncErr(AsyncErr.AsyncErrType.Interrupted))), DSErr.auto(err.asException()), () -> task.set(Result.none()));
		});

		return task;
	}

	/**
	 * Looks for a SessionRestrictedException in the error's trace in the background and uses its
	 * redirect URI, falling back to the website string resource. It then shows the expired-account
	 * message with close, an optional retry, and a website button. The method returns at once; the
	 * dialog appears later on the main thread.
	 */
	private static None showUpsellingDialog(Context context, Runnable onCancel, DSErr err, Runnable onRetry) {
		Task.create(Exec.inBackground(), () -> {
			SessionRestrictedException se = (SessionRestrictedException) Objects.getInTrace(err.asException(), SessionRestrictedException.class);
			if (se != null) {
				return Result.ok(se.getRedirectUri());
			}
			return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed));
		}).whenDone(Exec.inMain(), result -> {
			final String finalUri;
			if (result.isOk()) {
				finalUri = result.get();
			} else {
				finalUri = Uri.parse(context.getResources().getString(R.string.uri_cmp_website)).toString();
			}
			DialogBuilderMessage dlg = Dlg.buildMessage(context).setMessage(TextRes.from(R.string.error_cmp_account_expired)).addButtonClose(dialog -> {
				dialog.dismiss();
				// The close button runs onCancel directly, after dismissing the dialog.
				if (onCancel != null) {
					onCancel.run();
				}
			});

			// Retry is offered only when a callback exists; it runs before the dialog is
			// dismissed.
			if (onRetry != null) {
				dlg.addButton(TextRes.from(R.string.retry), dialog -> {
					onRetry.run();
					dialog.dismiss();
				});
			}

			((DialogMessage) dlg.addButton(R.string.to_website, dialog -> {
				Intent kittyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUri));
				context.startActivity(kittyIntent);
			}).create().show()).setOnDismissListener((dialog, cancelled) -> {
				// Only a dismissal flagged as cancelled runs onCancel here.
				if (cancelled && onCancel != null) {
					onCancel.run();
				}
			});

			return Result.none();
		});
		return None.NIL;
	}

	/**
	 * Links the current session to the given session net id after a validated online check. It
	 * returns false with a warning for a null or empty id, an offline source, or a failed connect.
	 * The online check is awaited, so this call blocks.
	 */
	public boolean connectXTCISession(AuthCacheProvider authCacheProvider,
									  String xtciSessionNetId) throws Throwable {
		if (xtciSessionNetId == null || xtciSessionNetId.isEmpty()) {
			logger.warn("xtci token is null or empty");
			return false;
		}

		boolean isOnline = isOnline(authCacheProvider, true).await().get();
		if (!isOnline) {
			logger.warn("DS is not online");
			return false;
		}

		ISession session = getDataSource().getSession().get();
		Result<None, DSErr> result = session.connectXTCISession(xtciSessionNetId);
		if (!result.isOk()) {
			logger.warn("failed to connect to XTCI session", result.asException());
			return false;
		}

		return true;
	}

	/**
	 * Returns the API of the data source registered under "cwcloud", the same key passed to
	 * BaseSource in the constructor. On first use it builds the API from the decrypted key, a
	 * Client describing this device and app version, and the configured cloud URL. The result is
	 * read back through ds.getApi().
	 */
	public static Optional<API> getCMPApi(Context context) throws InterruptedException {
		Optional<DataSource> dsOpt = SourceManager.getDSP().getDataSource("cwcloud");
		// None when no data source is registered under that key; callers turn this into NoData or
		// null.
		if (!dsOpt.isPresent()) {
			return Optional.none();
		}

		DataSourceCeweMyPhotos ds = (DataSourceCeweMyPhotos) dsOpt.get();
		if (ds.getApi() == null) {
			AbsApplicationCewe app = AbsApplicationCewe.getInstance(context);
			String apiKey = Credentials.decrypt(mApiResource.getApiKey());
			Client client = new Client(apiKey,
					"Android MPS",
					CWVersion.parse(app.getCEWEVersionName()),
					getPhoneName(context),
					AbsApplicationCewe.getConfiguration(context).getEntry(CWCXTCIService.XTCI_KEYACCOUNT_ID).getInteger(0));
			API api = new API(apiKey, client.getVersion().toString(),
					AbsApplicationCewe.getMConfiguration(context).getPhotoworldConfiguration().getCWCloudUrl());
			ds.setAPIIfNull(api);
			api.setClient(client);
		}
		
		return Optional.some(ds.getApi());
	}

	/**
	 * Links only when the XTCI object is connected and logged in, its key account id appears among
	 * the trading partner ids, and isDM() is false. For example, account id 42 with partner ids
	 * [7, 42] proceeds, while [7] returns false. It then passes the session's net id to the
	 * registered source's connectXTCISession. Each step blocks.
	 */
	public static boolean connectToXTCI(Context context) throws Throwable {
		XTCIService xtci = AbsApplicationCewe.getInstance(context).getMXtciService().getXTCI();
		
		if (!xtci.isConnected() || !xtci.isLoggedIn()) {
			logger.warn("XTCI is not connected or not logged in");
			return false;
		}

		int xtciAccountId = xtci.getClientData().getKeyaccountId();

		List<CMPTradingPartner> tradingPartnersList = getTradingPartnersList(context);
		if (tradingPartnersList == null) {
			logger.warn("failed to get tradingPartnersList");
			return false;
		}

		// Get all account ids from tradingPartnersList
		List<Integer> ids = CollectionsKt.map(tradingPartnersList, CMPTradingPartner::getId);

		// if not included, do not connect
		if (!ids.contains(xtciAccountId)) {
			return false;
		}

		if (AbsApplicationCewe.getInstance(context).isDM()) {
			return false;
		}

		String sessionNetId = xtci.getSessionInfo().getSession();
		// The source is looked up again through the source manager, and get() expects it to be
		// registered.
		final SourceCWCloud source = (SourceCWCloud) SourceManager.get().getSourceBySourceId(SourceCWCloud.ID).get();
		return source.connectXTCISession(new AuthContextProvider(context), sessionNetId);
	}

	/**
	 * Runs connectToXTCI on a forked task; the boolean result is discarded and failures are only
	 * logged at debug level.
	 */
	public static void connectToXTCI_ff(Context context) {
		Forked.fork(() -> {
			try {
				connectToXTCI(context);
			} catch (Throwable t) {
				Log.d(SourceCWCloud.class.getName(), "failed link xtci<->cmp", t);
			}
		});
	}

	/**
	 * Copies a folder's title, description and representatives into a root element with the given
	 * id.
	 */
	private static SourceCWCloudRootElement elementFromConfig(Folder f, Id id) {
		return new SourceCWCloudRootElement(f.getTitle(), f.getDescription(), f.getRepresentatives(), id);
	}

	/**
	 * Returns timeline, events and collections in that order when a config exists, and an empty
	 * list before any instance has been constructed.
	 */
	public static List<SourceCWCloudRootElement> getRootElements() {
		List<SourceCWCloudRootElement> ret = new ArrayList<>();
		DataSourceCeweMyPhotosConfig cfg = mMyPhotosConfig;
		if (cfg != null) {
			ret.add(elementFromConfig(cfg.getTimelineFolder(), DataSourceCeweMyPhotos.TIMELINE_ID));
			ret.add(elementFromConfig(cfg.getEventsFolder(), DataSourceCeweMyPhotos.EVENT_ID));
			ret.add(elementFromConfig(cfg.getCollectionsFolder(), DataSourceCeweMyPhotos.COLLECTIONS_ID));
		}

		return ret;
	}

	/**
	 * Contract between the login flow and a login UI. The flow writes the prefilled credentials
	 * and may request a second factor. After the future is set, it reads the upload-only session
	 * first, then user, password and second factor.
	 */
	public interface IViewCMPLogin {
		String getUser();

		void setUser(String user);

		String getPwd();

		void setPwd(String pwd);

		View getView();

		void askForSecondFactor();

		String getSecondFactor();

		CMPSession getUploadOnlySession();

		void setUploadOnlySession(CMPSession session);

		void setBtnLoginClickListener(View.OnClickListener l);

		void setBtnRequestPasswordListener(View.OnClickListener l);

		void setBtnRegisterClickListener(View.OnClickListener l);
	}

	/**
	 * Creates and shows a login view. Implementations must eventually set the given future, to the
	 * view to proceed or to null to abort, because authenticate waits on it.
	 */
	public interface CmpLoginCreator {
		IViewCMPLogin createView(final SettableFuture<IViewCMPLogin> res);
	}

	/**
	 * Selects createUI's branch: LOGIN and TWOFA_REQUIRED open the form; NO_HOST,
	 * WRONG_CREDENTIALS and TWOFA_WRONG show a message and then reopen it; ACCOUNT_EXPIRED does
	 * nothing; the others show a message and set the future to null.
	 */
	public enum DlgType {
		LOGIN, NO_HOST, WRONG_CREDENTIALS, SERVICE_UNAVAILABLE, API_DEACTIVATED, ACCOUNT_EXPIRED, OTHER_ERROR, TOO_MANY_REQUESTS, LOGIN_NOT_CONFIRMED, PASSWORD_TOO_WEAK, LOGIN_ALREADY_TAKEN, NICKNAME_ALREADY_TAKEN, EMAIL_INVALID, TWOFA_REQUIRED, TWOFA_WRONG,
	}

	/**
	 * Mutable options read by authenticate. retry passes the entered credentials on to
	 * loginAndHandleError, and acceptUploadOnlySession lets a view's upload-only session finish
	 * the flow. Defaults are retry on and upload-only off.
	 */
	public static class AuthOptions {
		public boolean retry = true;
		public boolean acceptUploadOnlySession = false;

		public AuthOptions() {
		}

		/**
		 * Copies both flags, so Builder can start from existing options.
		 */
		public AuthOptions(AuthOptions other) {
			this.retry = other.retry;
			this.acceptUploadOnlySession = other.acceptUploadOnlySession;
		}

		/**
		 * Extends AuthOptions, so a builder can be passed wherever AuthOptions is expected without
		 * a separate build step; its setters return this for chaining.
		 */
		public static class Builder extends AuthOptions {
			public Builder() {
				super();
			}

			public Builder(AuthOptions other) {
				super(other);
			}

			public Builder setRetry(boolean retry) {
				this.retry = retry;
				return this;
			}
			public Builder setAcceptUploadOnlySession(boolean acceptUploadOnlySession) {
				this.acceptUploadOnlySession = acceptUploadOnlySession;
				return this;
			}
		}
	}
}
