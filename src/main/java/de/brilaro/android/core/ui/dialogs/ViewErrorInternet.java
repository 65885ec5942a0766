/*
 * Shows a vertical, centred panel that works out why a request failed and reports one cause as a
 * text and an icon. The constructor builds one ViewCheckLine, which starts with a spinner and a
 * "problem is being determined" text. It then starts a chain of checks: airplane mode, then the
 * active network, then a plain HTTP request, and finally the type of the original error. Each
 * check computes on a background executor and updates the line on the main executor, and it runs
 * the next check only when it finds no cause. The optional callback and source-name provider stay
 * null when absent, and the callback is told which kind of failure was found.
 */
package de.brilaro.android.core.ui.dialogs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Pair;

import de.brilaro.android.core.R;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.lifecycle.ViewPleaseWait;
import de.brilaro.httpclient.HTTPErr;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.HTTPResponse;
import de.brilaro.httpclient.Method;

import io.SocketErr;

import std.Lang;
import std.Optional;
import std.Result;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DSErr;

public class ViewErrorInternet extends LinearLayout
{
    /**
     * Null when the caller passed no callback; every use is guarded by a null check, and all calls
     * happen on the background executor, not the main thread.
     */
    private IInternetErrorCallback mCallback;
    /**
     * The single status line whose text and icon the first check that finds a cause overwrites.
     */
    private ViewCheckLine mViewCheckStatus;
    /**
     * Null when no provider was given; getServiceName then falls back to the raw datasource id.
     */
    private ISourceNameProvider mSourceNameProvider;

    public ViewErrorInternet(Context ctx, Throwable error, Optional<ISourceNameProvider> sourceNameProvider, Optional<IInternetErrorCallback> callback)
    {
        super(ctx);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        if(sourceNameProvider.isPresent())
        {
            mSourceNameProvider = sourceNameProvider.get();
        }

        if(callback.isPresent())
        {
            mCallback = callback.get();
        }

        mViewCheckStatus = new ViewCheckLine(ctx);
        mViewCheckStatus.setStatusLineText(R.string.error_nointernet_problem_is_determined);
        addView(mViewCheckStatus);

        // The checks write to mViewCheckStatus, so it must be created and added before the chain
        // starts.
        determineError(error, ctx);
    }

    /**
     * Nests the checks as continuations. For example, with airplane mode off and a connected
     * network, checkAirplaneMode and checkNetwork each return an err and run their runnable, so
     * checkInternet runs; if its request fails with an Io error the chain stops there and
     * checkService is never reached.
     */
    private void determineError(Throwable error, Context ctx)
    {
        // each check runs the next one only if it could not identify the problem
        checkAirplaneMode(ctx, () ->
                checkNetwork(ctx, () ->
                        checkInternet(() ->
                                checkService(error, ctx))));
    }

    /**
     * Last check: maps the original error, matched by Lang.matchTrace on its type and error kind,
     * to a pair of text and drawable id. An UnknownHost socket error is reported as an internet
     * problem, and ChannelError and ServiceUnavailable datasource errors as a service problem
     * naming the source; anything else falls to the unmatched branch.
     */
    private void checkService(Throwable error, Context ctx)
    {
        Task.create(Exec.inBackground(),
                        () ->
                        {
                            return Lang.matchTrace(error,
                                    Lang.unmatched(other ->
                                    {
                                        if(mCallback != null)
                                        {
                                            mCallback.onUnspecificError();
                                        }
                                        // Unmatched errors still give an ok result, so they show
                                        // the generic text with the check icon.
                                        return Result.ok(new Pair<String, Integer>(ctx.getString(R.string.error_nointernet_generic), R.drawable.ic_check_black));
                                    }),
                                    Lang.is(SocketErr.class, SocketErr.SocketErrType.UnknownHost, socketErr ->
                                    {
                                        if(mCallback != null)
                                        {
                                            mCallback.onInternetError();
                                        }
                                        return Result.ok(new Pair<String, Integer>(ctx.getString(R.string.libcewe_error_unkownhost), R.drawable.ic_signal_cellular_connected_no_internet_4_bar_black));
                                    }),
                                    Lang.is(DSErr.class, DSErr.DSErrType.ChannelError, dsErr ->
                                    {
                                        if(mCallback != null)
                                        {
                                            mCallback.onServiceError(getDatasourceId(dsErr));
                                        }

                                        String errorDescription = getServiceName(ctx, dsErr);
                                        return Result.ok(new Pair<String, Integer>(errorDescription, R.drawable.ic_cloud_off_black));
                                    }),
                                    Lang.is(DSErr.class, DSErr.DSErrType.ServiceUnavailable, dsErr ->
                                    {
                                        if(mCallback != null)
                                        {
                                            mCallback.onServiceError(getDatasourceId(dsErr));
                                        }

                                        String errorDescription = getServiceName(ctx, dsErr);
                                        return Result.ok(new Pair<String, Integer>(errorDescription, R.drawable.ic_cloud_off_black));
                                    }));
                        })
                .whenDone(Exec.inMain(), result ->
        {
            // When the result is not ok, only the spinner is swapped for a grey check icon, and
            // the text keeps its "being determined" message because no earlier check changed it.
            if(result.isOk())
            {
                mViewCheckStatus.setStatusLineText(result.get().first);
                mViewCheckStatus.setStatusIcon(result.get().second);
            }
            else
            {
                mViewCheckStatus.setStatusIcon(R.drawable.ic_check_grey);
            }

            return result;
        });
    }

    /**
     * Returns null rather than an empty value when the error carries no datasource id, so
     * onServiceError may receive null.
     */
    private String getDatasourceId(DSErr dsErr)
    {
        String datasourceId = null;
        if(dsErr.getDataSourceId().isPresent())
        {
            datasourceId = dsErr.getDataSourceId().get();
        }

        return datasourceId;
    }

    /**
     * Fills one template in three cases: with an id and a provider, the provider's name for that
     * id is inserted; with an id but no provider, the raw id is inserted; without an id, the
     * "undetermined service" text is inserted.
     */
    private String getServiceName(Context ctx, DSErr dsErr)
    {
        String errorDescription;
        if(dsErr.getDataSourceId().isPresent())
        {
            if(mSourceNameProvider != null)
            {
                    String sourceName = mSourceNameProvider.getSourceName(ctx, dsErr.getDataSourceId().get());
                    errorDescription = ctx.getString(R.string.error_nointernet_problem_is_service, sourceName);
            }
            else
            {
                errorDescription = ctx.getString(R.string.error_nointernet_problem_is_service, dsErr.getDataSourceId().get());
            }
        }
        else
        {
            errorDescription = ctx.getString(R.string.error_nointernet_problem_is_service, ctx.getString(R.string.error_nointernet_undetermined_service));
        }
        return errorDescription;
    }

    /**
     * Treats only an HTTP error of type Io as proof that the internet is unreachable. A response,
     * or an error of any other type, returns the NoData err, which serves only as the signal to
     * run the next check.
     */
    private void checkInternet(Runnable previousCheckFailedRunnable)
    {
        Task.create(Exec.inBackground(),
                () ->
                {
                    Result<HTTPResponse<String>, HTTPErr> pingToGoogleResult = getPingToGoogleResult();
                    if(pingToGoogleResult.hasErr() && pingToGoogleResult.getErr().getType() == HTTPErr.HTTPErrType.Io)
                    {
                        if(mCallback != null)
                        {
                            mCallback.onInternetError();
                        }
                        // The ok value is a string resource id, which the main-thread handler
                        // passes to the int overload of setStatusLineText.
                        return Result.ok(R.string.error_nointernet);
                    }
                    else
                    {
                        return Result.err(new DSErr(DSErr.DSErrType.NoData));
                    }
                })
                .whenDone(Exec.inMain(),
                result ->
                {
                    if(result.isOk())
                    {
                        mViewCheckStatus.setStatusLineText(result.get());
                        mViewCheckStatus.setStatusIcon(R.drawable.ic_signal_cellular_connected_no_internet_4_bar_black);
                    }
                    else if(previousCheckFailedRunnable != null)
                    {
                        previousCheckFailedRunnable.run();
                    }
                    return result;
                });
    }

    /**
     * Reports a network problem when no active network is connected or connecting; otherwise it
     * hands on to the next check the same way checkInternet does.
     */
    private void checkNetwork(Context ctx, Runnable previousCheckFailedRunnable)
    {
        Task.create(Exec.inBackground(),
                () ->
                {
                    boolean isConnectedToWifi = isConnectedToNetwork(ctx);
                    if(!isConnectedToWifi)
                    {
                        if(mCallback != null)
                        {
                            mCallback.onNetworkError();
                        }
                        return Result.ok(R.string.error_nointernet_problem_is_network);
                    }
                    else
                    {
                        return Result.err(new DSErr(DSErr.DSErrType.NoData));
                    }
                })
                .whenDone(Exec.inMain(),
                result ->
                {
                    if(result.isOk())
                    {
                        mViewCheckStatus.setStatusLineText(result.get());
                        mViewCheckStatus.setStatusIcon(R.drawable.ic_signal_wifi_off_black);
                    }
                    else if(previousCheckFailedRunnable != null)
                    {
                        previousCheckFailedRunnable.run();
                    }
                    return result;
                });
    }

    /**
     * First check in the chain: when airplane mode is on, it reports that cause and no later check
     * runs.
     */
    private void checkAirplaneMode(Context ctx, Runnable previousCheckFailedRunnable)
    {
        Task.create(Exec.inBackground(),
                () ->
                {
                    boolean isAirplaneModeOn = isAirplaneModeOn(ctx);
                    if(isAirplaneModeOn)
                    {
                        if(mCallback != null)
                        {
                            mCallback.onFlightModeError();
                        }
                        return Result.ok(R.string.error_nointernet_problem_is_airplane_mode);
                    }
                    else
                    {
                        return Result.err(new DSErr(DSErr.DSErrType.NoData));
                    }
                })
                .whenDone(Exec.inMain(),
                result ->
                {
                    if(result.isOk())
                    {
                        mViewCheckStatus.setStatusLineText(result.get());
                        mViewCheckStatus.setStatusIcon(R.drawable.ic_airplanemode_active_black);
                    }
                    else if(previousCheckFailedRunnable != null)
                    {
                        previousCheckFailedRunnable.run();
                    }
                    return result;
                });
    }

    /**
     * Sends a blocking GET over plain HTTP to a fixed public web address and returns the response
     * text or the HTTP error; Android forbids network calls on the main thread, so it is only
     * called inside a background task.
     */
    private Result<HTTPResponse<String>, HTTPErr> getPingToGoogleResult()
    {
        HTTPRequestBuilder httpRequestBuilder = new HTTPRequestBuilder();
        return HTTPRequestBuilder.asText(httpRequestBuilder
                .setURL("http://www.google.com")
                .setMethod(Method.GET)
                .prepare());
    }

    /**
     * Looks at whichever network is active, not only Wi-Fi, and counts a connection that is still
     * being set up as connected; with no active network getActiveNetworkInfo returns null, which
     * yields false.
     */
    private boolean isConnectedToNetwork(Context ctx)
    {
        ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    /**
     * Reads the airplane-mode setting with a default of 0, so a missing value counts as off and
     * any nonzero value as on.
     */
    private static boolean isAirplaneModeOn(Context context)
    {
        return Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * One horizontal row in which a spinner and a hidden icon share the slot left of the text;
     * setStatusIcon swaps the spinner for the icon once a result is known.
     */
    private class ViewCheckLine extends LinearLayout
    {
        private TextView    mStatusLine;
        private ViewPleaseWait      mViewPleaseWait;
        private ImageView mStatusIcon;

        public ViewCheckLine(Context ctx)
        {
            super(ctx);
            setOrientation(LinearLayout.HORIZONTAL);
            setGravity(Gravity.TOP);

            mStatusLine = new TextView(ctx);
            // Keeps the text between 250 and 400 dp wide so long messages wrap instead of widening
            // the panel.
            mStatusLine.setMinimumWidth(UIProperties.dipToPix(250));
            mStatusLine.setMaxWidth(UIProperties.dipToPix(400));

            mViewPleaseWait = new ViewPleaseWait(ctx, UIProperties.dipToPix(40), UIProperties.dipToPix(40), 14);
            LayoutParams  pleaseWaitLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            pleaseWaitLayoutParams.setMargins(UIProperties.GetMargin(), UIProperties.GetMargin(), UIProperties.dipToPix(10), UIProperties.GetMargin());
            addView(mViewPleaseWait, pleaseWaitLayoutParams);

            mStatusIcon = new ImageView(ctx);
            LayoutParams  statusIconLayoutParams = new LayoutParams(UIProperties.dipToPix(40), UIProperties.dipToPix(40));
            statusIconLayoutParams.setMargins(0, 0, UIProperties.dipToPix(10), 0);
            addView(mStatusIcon, statusIconLayoutParams);

            addView((mStatusLine),new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            mStatusIcon.setVisibility(GONE);
        }

        public void setStatusLineText(String statusLineText)
        {
            mStatusLine.setText(statusLineText);
        }

        public void setStatusLineText(int statusLineResId)
        {
            mStatusLine.setText(statusLineResId);
        }

        /**
         * Hides the spinner for good, since nothing here shows it again, so a line only goes from
         * waiting to a final icon.
         */
        public void setStatusIcon(int iconResId)
        {
            mViewPleaseWait.setVisibility(GONE);
            mStatusIcon.setImageResource(iconResId);
            mStatusIcon.setVisibility(VISIBLE);
            invalidate();
        }

    }
}
