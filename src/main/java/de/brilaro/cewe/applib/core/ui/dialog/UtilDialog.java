/*
 * Static helpers that build and show the app's dialogs: fullscreen dialog builders without
 * padding, an action button view for dialog bars, message dialogs with one, two or paper-type
 * buttons, and a waiting dialog that runs work with error handling. The message dialogs are built
 * and shown inside main.runNow. Each button reaches its dialog through a RefObject holder that is
 * filled after create(), dismisses the dialog, and then runs the caller's action. Every gloss/matt
 * overload ends in the five-argument showGlossyOrMatDialog, with showFirst defaulting to GLOSSY
 * and the custom text to null.
 */
package de.brilaro.cewe.applib.core.ui.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.widget.ImageViewCompat;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.error.ErrorBroadcast;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilderContent;
import de.brilaro.android.core.ui.dialogs.DialogBuilderMessage;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.OnClickListener;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.android.core.ui.dialogs.fullscreendialog.FullscreenDialogBuilder;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.views.ViewPercentContentHor;
import de.brilaro.cewe.applib.core.utils.Runnables;
import de.brilaro.cewe.applib.core.utils.UtilGlossMat;
import de.brilaro.cewe.project.DTPhotoPaperType;
import de.brilaro.cewe.project.DTPhotoPaperType.PhotoPaperType;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.mbus.MessageBusFactory;
import de.brilaro.dsError.UtilDSError;

import std.RefObject;

public class UtilDialog
{

    /**
     * Create a dialog which contains content which is scrollable and wrapped into a percent based horizontal layout.
     * There will be no padding around the content.
     */
    public static FullscreenDialogBuilder createFullscreenWrapped(@NonNull final Context context, @NonNull final View view, @NonNull final String title, final float percent)
    {
        // Only the landscape width percent is set. The other ContentParams fields keep whatever
        // the constructor gives them.
        final ViewPercentContentHor.ContentParams params = new ViewPercentContentHor.ContentParams();
        params.widthPercentLandscape = percent;

        // The caller's view is wrapped, and the wrapper becomes the dialog content in place of the
        // raw view.
        final ViewPercentContentHor percentOnly = new ViewPercentContentHor(context, view, params);
        final FullscreenDialogBuilder builder = FullscreenDialogBuilder.buildAlwaysFullscreenDialog(context, title, percentOnly, 0, null);
        builder.setNoPaddings(); // disable the padding around the inner layouts
        builder.setFullScreenModeToWrapContent(false);
        // The builder is returned without being created or shown, so the caller can still adjust
        // it and must then create and show the dialog.
        builder.setCancelable(true);
        return builder;
    }

    /**
     * On tablets, create an optional fullscreen dialog with the given size spec; otherwise
     * create a dialog as {@link #createFullscreenWrapped}.
     * There will be no padding around the content.
     */
    public static FullscreenDialogBuilder createOptionalFullscreenWrapped(@NonNull final Context context, @NonNull final View view, @NonNull final String title, final float percent, final DialogBuilderContent.SizeSpec sizeSpec)
    {
        // On tablets sizeSpec is used and percent is ignored. On other devices percent is used and
        // sizeSpec is ignored.
        if (UIProperties.IsScreenTablet())
        {
            // The view is passed directly with Gravity.FILL and no percent wrapper.
            // setFullScreenModeToWrapContent is not called on this branch.
            final FullscreenDialogBuilder builder = FullscreenDialogBuilder.buildOptionalFullscreenDialog(context, title, view, Gravity.FILL, sizeSpec);
            builder.setNoPaddings(); // disable the padding around the inner layouts
            builder.setCancelable(true);
            return builder;
        }
        else
        {
            return createFullscreenWrapped(context, view, title, percent);
        }
    }

    /**
     * Create a dialog which contains content.
     * There will be no padding around the content.
     */
    public static FullscreenDialogBuilder createFullscreen(@NonNull final Context context, @NonNull final View view, @NonNull final String title)
    {
        final FullscreenDialogBuilder builder = FullscreenDialogBuilder.buildAlwaysFullscreenDialog(context, title, view, 0, null);
        builder.setNoPaddings(); // disable the padding around the inner layouts
        // Unlike createFullscreenWrapped, there is no percent wrapper and the scroll view is
        // disabled, so the content has to handle its own scrolling.
        builder.disableScrollview();
        builder.setFullScreenModeToWrapContent(false);
        builder.setCancelable(true);
        return builder;
    }

    /**
     * creates an action button which reacts to a click and can be added to dialogs
     *
     * @param context         context of the calling activity
     * @param iconDrawable    the icon to show in the action button
     * @param runnable        an action which will be executed on click
     * @return  a view which holds the action button
     */
    public static View createDialogActionButton(@NonNull final Context context,
                                                @NonNull final Drawable iconDrawable,
                                                @NonNull final Runnable runnable){
        // The theme's actionBarSize is read so the button matches the action bar height. If the
        // attribute is missing, 56dp is used instead.
        final TypedArray styledAttributes = context.obtainStyledAttributes(de.brilaro.android.core.R.styleable.AppCompatTheme);
        final int actionBarHeight = styledAttributes.getDimensionPixelSize(de.brilaro.android.core.R.styleable.AppCompatTheme_actionBarSize,  UIProperties.dipToPix(56));
        // The TypedArray is recycled only after the height has been read from it.
        styledAttributes.recycle();
        AppCompatImageButton imageButton = new AppCompatImageButton(context);
        imageButton.setBackgroundColor(Color.TRANSPARENT);
        imageButton.setImageDrawable(iconDrawable);
        ImageViewCompat.setImageTintList(imageButton, context.getResources().getColorStateList(R.color.actionbar_icon_color));
        // Splits the leftover height evenly above and below the icon to centre it vertically. For
        // example, a bar of 168 px and an icon of 72 px give 48 px of padding at the top and at
        // the bottom.
        int paddingTopBottom = (actionBarHeight - iconDrawable.getIntrinsicHeight()) / 2;
        // The horizontal padding is asymmetric: GetPadding on the left and GetMargin on the right.
        imageButton.setPadding(UIProperties.GetPadding(), paddingTopBottom, UIProperties.GetMargin(), paddingTopBottom);
        imageButton.setOnClickListener(view -> Runnables.runIfNotNull(runnable));
        // The FrameLayout lets the wrap-content button sit vertically centred at the right edge of
        // whatever space the caller gives the returned view.
        FrameLayout frameLayout = new FrameLayout(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        frameLayout.addView(imageButton, layoutParams);
        return frameLayout;
    }

    /**
     * The message appears only if AbsApplicationCewe.onDevelopmentMode invokes the callback. The
     * dialog itself is shown through main.runNow.
     */
    public static void showMessageOnDevelopmentMode(final Context context, final String message)
    {
        AbsApplicationCewe.onDevelopmentMode(context, () -> {
            main.runNow(() -> Dlg.showMessage(context, message));
        });
    }

    /**
     * Passes a null mat action, so only the gloss button is shown. Because customDialogText is
     * typed String, the call resolves to the four-argument String overload, and showFirst becomes
     * GLOSSY.
     */
    public static void showMatUnsupportedDialog(final Context context,
                                                @Nullable final Runnable gloss, final String customDialogText)
    {
        showGlossyOrMatDialog(context, gloss, null, customDialogText);
    }

    /**
     * With mat fixed to null, both mat branches in the full overload are skipped, so showFirst has
     * no visible effect and only the gloss button appears.
     */
    public static void showMatUnsupportedDialog(final Context context,
                                                @Nullable final Runnable gloss, final String customDialogText,
                                                DTPhotoPaperType.PhotoPaperType showFirst)
    {
        showGlossyOrMatDialog(context, gloss, null, customDialogText,showFirst);
    }

    public static void showGlossyOrMatDialog(final Context context,
                                             @NonNull final Runnable gloss,
                                             @Nullable final Runnable mat)
    {
        UtilDialog.showGlossyOrMatDialog(context, gloss, mat, null, PhotoPaperType.GLOSSY);
    }

    public static void showGlossyOrMatDialog(final Context context,
                                             @NonNull final Runnable gloss,
                                             @Nullable final Runnable mat,
                                             DTPhotoPaperType.PhotoPaperType showFirst)
    {
        UtilDialog.showGlossyOrMatDialog(context, gloss, mat, null, showFirst);
    }

    public static void showGlossyOrMatDialog(final Context context,
                                             @NonNull final Runnable gloss,
                                             @Nullable final Runnable mat,
                                             final String customDialogText)
    {
        UtilDialog.showGlossyOrMatDialog(context, gloss, mat, customDialogText, PhotoPaperType.GLOSSY);
    }

    /**
     * Shows a dialog on the main thread which offers to change the paper type.
     * <p>
     * Options:
     * Change to mat (only if a mat action is given)
     * Change to gloss
     */
    public static void showGlossyOrMatDialog(final Context context,
                                             @NonNull final Runnable gloss,
                                             @Nullable final Runnable mat,
                                             final String customDialogText,
                                             DTPhotoPaperType.PhotoPaperType showFirst)
    {
        // The whole build, including reading the cart paper type, runs inside main.runNow.
        main.runNow(() -> {
            final DialogBuilderMessage msg = Dlg.buildMessage(context);
            // A null custom text falls back to the string resource dialog_non_gloss_conform.
            if (customDialogText != null)
            {
                msg.setMessage(customDialogText);
            }
            else
            {
                msg.setMessage(R.string.dialog_non_gloss_conform);
            }
            // The holder lets the click listeners refer to the dialog before it exists. It is
            // filled at create() and before show(), so dlg.get() is already set by the time a
            // button can be clicked.
            final RefObject<Dialog> dlg = new RefObject<>();

            // The cart's paper type is read once when the dialog is built, not when a button is
            // clicked.
            final PhotoPaperType photoPaperTypeOfCart = UtilGlossMat.getGlossSettingOfCart(context);

            // This branch and the one further down have complementary showFirst conditions, so the
            // mat button appears at most once. For example, showFirst MATT with a mat action gives
            // the order mat, gloss; GLOSSY or null gives gloss, mat; a null mat gives gloss only.
            if ((PhotoPaperType.MATT.equals(showFirst)) && (mat != null))
            {
                msg.addButton(context.getResources().getString(R.string.dialog_option_change_gloss,
                        context.getResources().getString(R.string.mat)),
                        new OnClickListener()
                        {
                            @Override
                            public void onClick(final Dialog dialog)
                            {
                                // Dismisses first, then runs the action. If the cart is already
                                // matt, it also publishes onShowError("prints.cart") on the "erb"
                                // channel of the standard broadcasting bus.
                                dlg.get().dismiss();
                                mat.run();
                                if (PhotoPaperType.MATT.equals(photoPaperTypeOfCart))
                                {
                                    MessageBusFactory.getStandardBroadcastingBus()
                                            .publish("erb", ErrorBroadcast.class)
                                            .onShowError("prints.cart");
                                }

                            }
                        });
            }

            // The gloss button is added on every call, because gloss is the one required action.
            msg.addButton(context.getResources().getString(R.string.dialog_option_change_gloss,
                    context.getResources().getString(R.string.gloss)),
                    new OnClickListener()
                    {
                        @Override
                        public void onClick(final Dialog dialog)
                        {
                            dlg.get().dismiss();
                            gloss.run();
                            // The error is published only when the cart was already glossy at
                            // build time, even though gloss.run() has just executed.
                            if (PhotoPaperType.GLOSSY.equals(photoPaperTypeOfCart))
                            {
                                MessageBusFactory.getStandardBroadcastingBus()
                                        .publish("erb", ErrorBroadcast.class)
                                        .onShowError("prints.cart");
                            }
                        }
                    });

            // This is the mat button for every showFirst other than MATT, null included, placed
            // after the gloss button.
            if ((!PhotoPaperType.MATT.equals(showFirst)) && (mat != null))
            {
                msg.addButton(context.getResources().getString(R.string.dialog_option_change_gloss,
                        context.getResources().getString(R.string.mat)),
                        new OnClickListener()
                        {
                            @Override
                            public void onClick(final Dialog dialog)
                            {
                                dlg.get().dismiss();
                                mat.run();
                                if (PhotoPaperType.MATT.equals(photoPaperTypeOfCart))
                                {
                                    MessageBusFactory.getStandardBroadcastingBus()
                                            .publish("erb", ErrorBroadcast.class)
                                            .onShowError("prints.cart");
                                }
                            }
                        });
            }

            dlg.set(msg.create());

            // Only a dismissal reported as canceled publishes onShowError("prints.cancel").
            dlg.get().setOnDismissListener(new Dialog.ListenerOnDismiss()
            {
                @Override
                public void onDismiss(final Dialog dlg, final boolean canceled)
                {
                    if (canceled)
                    {
                        MessageBusFactory.getStandardBroadcastingBus()
                                .publish("erb", ErrorBroadcast.class)
                                .onShowError("prints.cancel");
                    }
                }
            });

            dlg.get().show();
        });
    }

    /**
     * Shows one button that dismisses the dialog and then runs runnable if it is not null.
     * onCancelDialog runs only when a dismissal is reported as canceled. If onCancelDialog is
     * null, no dismiss listener is attached at all.
     */
    public static void showSingleOptionDialog(final Context context,
                                              @Nullable final Runnable runnable, final String dialogText,
                                              final String buttonText, final Runnable onCancelDialog)
    {
        main.runNow(() -> {
            final DialogBuilderMessage msg = Dlg.buildMessage(context);
            msg.setMessage(dialogText);
            RefObject<Dialog> dlg = new RefObject<>();
            msg.addButton(buttonText, dlg1 -> {
                dlg.get().dismiss();
                if (runnable != null)
                {
                    runnable.run();
                }
            });
            dlg.set(msg.create());
            if (onCancelDialog != null)
            {
                dlg.get().setOnDismissListener((dialog, canceled) -> {
                    if (canceled)
                    {
                        onCancelDialog.run();
                    }
                });
            }
            dlg.get().show();
        });
    }

    /**
     * Works the same way as showSingleOptionDialog but with two buttons, added in the order
     * buttonText0 then buttonText1. Each button dismisses the dialog and then runs its own
     * runnable if that runnable is not null.
     */
    public static void showDualOptionDialog(final Context context,
                                              @Nullable final Runnable runnableButton0,
                                              @Nullable final Runnable runnableButton1,
                                              final String message,
                                              final String buttonText0,
                                              final String buttonText1,
                                              final Runnable onCancelDialog)
    {
        main.runNow(() -> {
            final DialogBuilderMessage msg = Dlg.buildMessage(context);
            msg.setMessage(message);
            RefObject<Dialog> dlg = new RefObject<>();
            msg.addButton(buttonText0,
                    dlg1 -> {
                        dlg.get().dismiss();
                        if (runnableButton0 != null) { runnableButton0.run(); } });
            msg.addButton(buttonText1,
                    dlg1 -> {
                        dlg.get().dismiss();
                        if (runnableButton1 != null) { runnableButton1.run(); } });
            dlg.set(msg.create());
            if (onCancelDialog != null)
            {
                dlg.get().setOnDismissListener((dialog, canceled) -> {
                    if (canceled)
                    {
                        onCancelDialog.run();
                    }
                });
            }
            dlg.get().show();
        });
    }

    /**
     * Runs the work inside WaitingDialog.forRunnable, passing false and null for its options.
     * Error handling is delegated to UtilDSError.handleErrorsOrInterrupt.
     */
    public static void runInWaitingDialogAndHandleErrors(final Context ctx, final Interrupt.ExceptionalRunnable<Exception> runnable)
    {
        WaitingDialog.forRunnable(ctx, false, null, () -> {
            try
            {
                UtilDSError.handleErrorsOrInterrupt(ctx, runnable);
            }
            catch (InterruptedException e)
            {
                // ignore
            }
        });
    }

}
