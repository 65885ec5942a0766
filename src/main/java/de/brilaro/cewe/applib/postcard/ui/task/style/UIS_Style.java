/*
 * A UI state shows a postcard template chooser for one article id and, once a template yields a
 * postcard project, switches forward to the postcard state through ProjectSpecifics. Both
 * constructors end in the same setup path, because the article id is written to the saved Bundle
 * under "mArticleId" and read back from it. Layout and measure are passed straight to the single
 * child view, which is sized to the controller's width and height. Static helpers map a template
 * name to a drawable resource id by reflection, and render every template of every postcard
 * article to WebP files on a background thread behind a waiting dialog.
 */
package de.brilaro.cewe.applib.postcard.ui.task.style;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;

import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.Scale;

import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.android.core.ui.lifecycle.StandardActionbarConfigurator;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.core.AbsActivityCewe;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.views.ViewActionbarCEWE;
import de.brilaro.cewe.applib.core.utils.CachedRenderable;
import de.brilaro.cewe.postcard.CWProjectPostcard;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.model.ArticleSize;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.io.UtilFile;
import de.brilaro.core.lang.NotYetImplementedException;
import de.brilaro.core.log.Log;
import de.brilaro.wdg.android.AndroidBitmap;
import de.brilaro.wdg.android.AndroidGraphics;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

public class UIS_Style extends AbsUIS<UIController<AbsActivityCewe<? extends AbsApplicationCewe>>, AbsActivityCewe<? extends AbsApplicationCewe>>
{

    private ChoosePostcardTemplateControllerView mView;
    private int                                  mArticleId;

    public UIS_Style(UIController<AbsActivityCewe<? extends AbsApplicationCewe>> controller,
                     Bundle savedInstanceState) throws SwitchingException
    {
        // Restore path: reads the id that onSaveInstanceState stored, and Bundle.getInt yields 0
        // when the key is absent.
        this(controller, savedInstanceState.getInt("mArticleId"));
    }

    public UIS_Style(UIController<AbsActivityCewe<? extends AbsApplicationCewe>> controller,
                     int articleId) throws SwitchingException
    {
        // The state name "styles" is the same string that getName returns.
        super(controller, "styles", null);

        mArticleId = articleId;

        setBackgroundColor(null, true);

        controller.getActivity().getWindow().
                getDecorView().
                setBackgroundDrawable(
                        controller.getContext().
                                getResources().
                                getDrawable(R.drawable.default_structured_background));

        // The callback receives either a postcard or an error. On success it switches forward with
        // the cloned postcard, and on failure it only logs, so the chooser stays on screen.
        mView = new ChoosePostcardTemplateControllerView(controller, articleId, new ChoosePostcardTemplateControllerView.OnTemplateInstantiated()
        {
            @Override
            public void onInit(CWProjectPostcard postcard, Throwable error)
            {
                if (postcard != null)
                {
                    ProjectSpecifics.switchToUISPostcard(UIStates.UIDirection.Forward, UIS_Style.this.getController(),
                                                         "open cloned postcard", postcard, true, false);
                } else
                {
                    Log.e(getClass(), error);
                }
            }
        });
        mView.setBackground(mView.getContext().getResources().getDrawable(de.brilaro.cewe.applib.postcard.R.drawable.default_structured_background));

        addView(mView);

        // The up arrow calls goBackUpAction, while the hardware back key goes through
        // dispatchBackButtonClick to the prior UI state, so the two can lead to different places.
        getActionbarConfigurator().
                setHierarchyUpAction(de.brilaro.cewe.applib.postcard.R.string.nav_assistent_style, new StandardActionbarConfigurator.OnMenuItemClicked()
                {

                    @Override
                    public void onMenuItemClicked(MenuItem menuItem)
                    {
                    	goBackUpAction();
                    }
                }).
                                          setCustomView(ViewActionbarCEWE.createWithoutLogos(controller)).
                                          enableSideMenu(getStandardSideMenu(true)).
                                          apply();
    }


    @Override
    protected void onAppear()
    {
        super.onAppear();
    }

    private void readStyles()
    {
        CWMResources mResourceModule = getController().getCEWE().getModule(CWMResources.class);

        CWResources factory = mResourceModule.getFactory();

        factory.getTemplateProvider();
    }

    @Override
    public Bundle onSaveInstanceState()
    {
        Bundle savedInstanceData = super.onSaveInstanceState();
        // This key must match the one read in the Bundle constructor, or a restored state gets
        // article 0.
        savedInstanceData.putInt("mArticleId", mArticleId);
        return savedInstanceData;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // The left, right and bottom passed in are ignored. The child spans the controller's full
        // width and reaches down to the controller's height, starting at the given top.
        int width = getController().getWidth();
        int height = getController().getHeight();
        mView.layout(0, top, width, height);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        mView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void release()
    {
        // The child is removed before the base class releases its own resources.
        removeView(mView, false);

        super.release();
    }

    @Override
    public boolean dispatchBackButtonClick()
    {
        goBackToPriorUIState();
        // Returning true marks the back press as consumed.
        return true;
    }

    @Override
    protected boolean releasePriorStateChange(Runnable transition)
    {
        return false;
    }

    @Override
    public int getScreenOrientation()
    {
        return getController().getScreenOrientationDefault();
    }

    @Override
    public String getName()
    {
        return "styles";
    }


    /**
     * Loads the R$drawable class by name at runtime, looks up the static field named by
     * getStyleResourceName and returns its int value. For example, template "Classic" gives field
     * postcard_template_classic. A missing class throws NotYetImplementedException, and a missing
     * field or failed read throws RuntimeException.
     */
    public static int getStyleResource(int article, String template)
    {
        Class<?> R_drawable = null;

        try
        {
            R_drawable = Class.forName("de.brilaro.cewe.cewefotowelt.R$drawable");
        } catch (ClassNotFoundException e)
        {
            throw new NotYetImplementedException(e);
        }

        Field videoField = null;
        try
        {
            videoField = R_drawable.getDeclaredField(getStyleResourceName(article, template));
        } catch (Exception e)
        {
            throw new RuntimeException(e);
        }

        try
        {
            // For a static field, Field.get ignores the object argument.
            return (int) videoField.get(R_drawable);
        } catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public static String getStyleResourceName(int article, String styleName)
    {
        // The whole result is lowercased. The name depends only on the template, so two articles
        // that share a template name produce the same resource and file name.
        return String.format("postcard_template_%s", styleName).toLowerCase();
    }

    public static void renderAllStyleTemplates(final UIController<AbsActivityCewe<? extends AbsApplicationCewe>> ctrl)
    {
        // The dialog is created on the calling thread. The forked body ties the dialog's
        // cancellation to the worker thread and releases the dialog in finally, even when
        // rendering throws.
        final WaitingDialog dialog = new WaitingDialog(ctrl.getContext(), true, null);
        Forked.fork(() ->
        {
            dialog.forwardCancellation(Thread.currentThread());
            try
            {
                // Passing 0 and null selects the defaults in the overload below.
                renderAllStyleTemplates(ctrl, 0, null);
            } finally
            {
                dialog.release();
            }
        });
    }

    public static void renderAllStyleTemplates(final UIController<AbsActivityCewe<? extends AbsApplicationCewe>> ctrl, int maxDimension, File outDir)
    {
        // The defaults are a 256-pixel bounding square and a fixed directory on external storage.
        if (maxDimension == 0)
        {
            maxDimension = 256;
        }
        if (outDir == null)
        {
            outDir = new File("/sdcard/postcardStyles");
        }

        // The output directory is deleted and recreated, so each run starts empty.
        UtilFile.deleteRecursive(outDir);
        outDir.mkdirs();

        ctrl.getContext().getResources().getDimensionPixelSize(de.brilaro.cewe.applib.postcard.R.dimen.defaultPadding);

        CWResources factory = ctrl.getCEWE().getModule(CWMResources.class).getFactory();
        for (int articleId : factory.getArticleProvider().getArticles(ArticleCategory.Postcards))
        {

            List<String> templates = factory.getTemplateProvider().getTemplates("cwpostcard", articleId);

            ArticleSize size = null;
            try
            {
                size = factory.getArticleProvider().getArticleById(articleId).getSize();

            } catch (EntityNotFoundException e)
            {
                // A postcard article without an entry aborts the whole run.
                throw new RuntimeException(e);
            }

            // The article size is scaled to fit inside the square. For example, 148 by 105 with
            // maxDimension 256 becomes about 256 by 182, keeping the aspect ratio.
            Dimension baseImageSize = Scale.scaleToFitInside(maxDimension, maxDimension).apply(new Dimension(size.getWidth(), size.getHeight()));

            for (String template : templates)
            {
                File outFile = new File(outDir, String.format("%s.webp", getStyleResourceName(articleId, template)));
                // The directory was emptied at the start, so an existing file means an earlier
                // template in this run produced the same name. That case is only logged, and
                // encoding then goes to the same file.
                if (outFile.exists())
                {
                    String absolutePath = outFile.getAbsolutePath();
                    Log.e(UIS_Style.class, "!!!! template exists " + absolutePath);
                }

                TemplateDrawer drawer = new TemplateDrawer(ctrl.getContext(), template);
                Bitmap bitmap;
                try
                {
                    bitmap = drawer.draw(baseImageSize.getWidth(), baseImageSize.getHeight());
                } catch (InterruptedException e)
                {
                    // Interruption, for example from cancelling the dialog, ends the entire run. A
                    // render failure instead skips only that template.
                    return;
                } catch (CachedRenderable.RenderException e)
                {
                    Log.e(UIS_Style.class, e);
                    e.printStackTrace();
                    continue;
                }
                // The image is encoded as WebP at quality 65, and the bitmap is recycled before
                // the next template to free its pixels.
                AndroidGraphics.getInstance().encodeFile(AndroidBitmap.wrap(bitmap), outFile, IGraphics.IImageFormat.WEBP, 65);
                bitmap.recycle();
            }
        }
    }
}
