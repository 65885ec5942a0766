/*
 * A screen base class that sets up an action bar with an up action and a custom view, then hosts
 * one LayoutFrame whose content subclasses swap with setContentView(). It measures and lays out
 * that frame itself, using the controller's size. The static sendHtml() writes the given HTML to a
 * file in the public downloads folder and offers it through a share chooser, both as rendered text
 * and as an attached file served by a FileProvider. Each failure ends in a long Toast rather than
 * a thrown exception.
 */
package de.brilaro.cewe.applib.core.ui.task.info;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.style.BulletSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import de.brilaro.android.core.app2.WDYActivity;
import de.brilaro.android.core.ui.layouts.LayoutFrame;
import de.brilaro.android.core.ui.lifecycle.StandardActionbarConfigurator;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;
import de.brilaro.cewe.applib.core.ui.views.ViewActionbarCustomSC;
import de.brilaro.cewe.applib.core.utils.CustomTagHandler;
import de.brilaro.cewe.applib.core.utils.WDYHtml;
import de.brilaro.core.log.Log;
import de.brilaro.core.text.UtilText;

import java.io.File;
import java.io.IOException;

import org.slf4j.LoggerFactory;

public abstract class AbsUISInfo<UICtrl extends UIController<?>, Activity extends WDYActivity>
        extends AbsUIS<UICtrl, Activity> {
    private LayoutFrame mViewContent;

    public AbsUISInfo(UICtrl controller) throws SwitchingException {
        super(controller, "info");
        setupActionBar(controller, R.string.nav_info);
        mViewContent = new LayoutFrame( mContext );
        addView( mViewContent );
    }

    /**
     * The up action uses the given title resource and forwards clicks to
     * dispatchBackButtonClick(), so it behaves like the back button.
     */
    protected void setupActionBar(UICtrl controller, int title) {
        UIController.CWActionbarConfigurator actionbarConfigurator = getActionbarConfigurator();
        Log.w( getClass(), "Setting ActionBarCustomViewTitle from AbsUISInfo! (Title: " + getRString( R.string.nav_hotline ) + ")" );
        actionbarConfigurator.setHierarchyUpAction(title, new StandardActionbarConfigurator.OnMenuItemClicked() {
            @Override
            public void onMenuItemClicked(MenuItem item) {
                dispatchBackButtonClick();
            }
        });

        Log.w( getClass(), "Setting ActionBarCustomView from AbsUISInfo! (No title)" );
        actionbarConfigurator.setCustomView(ViewActionbarCustomSC.createWithoutLogos(controller));
        actionbarConfigurator.setRespectInLayout( true );
        actionbarConfigurator.apply();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // This is needed here because the LayouFrame container does not
        // allow to do the view-layouts inside their layouting
        int width = mController.getWidth();
        // The frame is laid out at the controller's width and height rather than the passed
        // bounds, keeping only the given top. The null check covers calls made before the
        // constructor has assigned the frame.
        int height = mController.getHeight();
        if (null != mViewContent) {
            mViewContent.layout(0, top, width, height);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This is needed here because the LayouFrame container does not
        // allow to do the view-measuring inside their measuring
        if ( mViewContent != null ) {
            // The frame is measured with the same specs this view received.
            mViewContent.measure( widthMeasureSpec, heightMeasureSpec );
        }
    }

    @Override
    protected boolean releasePriorStateChange(Runnable onDestroyedTask) {
        // Returns false and never runs onDestroyedTask.
        return false;
    }

    public void setContentView(View view) {
        final ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Replaces the frame's content with the given view at full width and height.
        mViewContent.switchView(view, lp, false);
    }


    @Override
    protected void release() {
        super.release();
    }

    public static void sendHtml(Context ctx, String rawHtml, String topicName) {
        final String rawHtmlFinal = rawHtml;
        try {
            // Null or empty HTML only shows a Toast; nothing is written or sent.
            if (rawHtmlFinal == null || rawHtmlFinal.isEmpty()) {
                Toast.makeText(ctx, "Error: No content available", Toast.LENGTH_LONG).show();
                return;
            }

            File downloadDir = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // mkdirs() returns false both on failure and when the folder already exists, so
            // existence is checked afterwards instead.
            downloadDir.mkdirs();
            if (!downloadDir.exists()) {
                Toast.makeText(ctx, "Error: Download directory is not accessible", Toast.LENGTH_LONG).show();
                return;
            }

            String appName = ctx.getString(AbsApplicationCewe.getInstance(ctx).getAppNameResource());
            // Spaces become underscores in both name parts: an app named "Photo App" with topic
            // "Privacy policy" gives Photo_App_Privacy_policy.html in the downloads folder.
            File attachment = new File(downloadDir,
                    appName.replace(' ', '_') + "_" + topicName.replace(' ', '_') + ".html");

            try {
                // If the write fails, the error is logged and reported, and no intent is started.
                UtilText.writeUTF(attachment, rawHtmlFinal);
            } catch (IOException e) {
                LoggerFactory.getLogger( AbsUISInfo.class ).error( "failed to write", e );
                Toast.makeText(ctx, "Error: Download directory not writeable", Toast.LENGTH_LONG).show();
                return;
            }

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("text/html");
            // An empty recipient array leaves the address for the user to fill in within the
            // chosen app.
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, appName + " " + topicName);
            // 63 = compact html mode
            emailIntent.putExtra(Intent.EXTRA_TEXT,
                    WDYHtml.fromHtml(rawHtmlFinal, 63, null,
                            new CustomTagHandler() {
                                // createBulletSpan returns a BulletSpan with the indent it is
                                // given.
                                @Override
                                protected Object createBulletSpan(int indent) {
                                    return new BulletSpan(indent);
                                }
                            }));
            // Content uri served by the app's file provider
            Uri fileUri = FileProvider.getUriForFile(ctx,
                    ctx.getApplicationContext().getPackageName() + ".provider", attachment);
            // The authority is the package name plus ".provider", so a provider with exactly that
            // authority must be declared, or getUriForFile throws.
            emailIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            // Grant access to this URI
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // A null title gives the chooser its default title.
            ctx.startActivity(Intent.createChooser(emailIntent, null));

        } catch (Exception e) {
            // Any other exception, such as a null topicName or an unknown provider authority, ends
            // here: it is logged and its text shown in a Toast.
            LoggerFactory.getLogger( AbsUISInfo.class ).warn( "failed to open intent", e );
            Toast.makeText(ctx, "Error: Intent impossible: " + e.toString(), Toast.LENGTH_LONG).show();
        }
    }

}
