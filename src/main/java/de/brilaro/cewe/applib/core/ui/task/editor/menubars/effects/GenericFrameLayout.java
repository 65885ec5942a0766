/*
 * Shows the settings editor for one effect inside a black, padded frame. createContent reads the
 * filter id from the given FilterSettings, picks the matching AbsViewEffect subclass and hands it
 * to switchView. attach wires the view's change callback to the registered
 * IEffectBarGenericFrameLayout and gives the view the settings as its model, so edits reach the
 * listener as onChangeProperties calls. The RecentColorController passed at construction is
 * forwarded only to the BoostUp view.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.menubars.effects;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.brilaro.wdg.filter.FilterSettings;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.layouts.LayoutFrame;
import de.brilaro.android.views.colorpicker.RecentColorController;
import de.brilaro.cewe.applib.core.ui.task.editor.menubars.genui.AbsGenView;
import de.brilaro.cewe.wdyppm.v1.EffectType;

/**
 * Frame hosting the settings view of a single effect.
 */
public class GenericFrameLayout extends LayoutFrame
{
    private IEffectBarGenericFrameLayout mListener;
    private RecentColorController        mRecentColorController;

    /**
     * @param recentColorController wird ggf. im ViewEffectBoostUp benötigt, deswegen hat der GenericFrameLayout die Referenz
     */
    public GenericFrameLayout(Context context, RecentColorController recentColorController)
    {
        super(context);
        mRecentColorController = recentColorController;
        setBackgroundColor(Color.BLACK);
        int p = UIProperties.GetPadding();
        setPadding(p, p, p, p);
    }

    /**
     * Each call builds a new view for the given settings. Some types share a view class: Sepia and
     * SepiaNew both get ViewEffectSepia, Vignette and VignetteNew both get ViewEffectVignette, and
     * the three WelraNo types share ViewEffectPerfectClear. Types without a case, such as the
     * border types, throw an InternalError naming the id, so callers must pass only effects this
     * switch lists.
     */
    public void createContent(FilterSettings effect)
    {
        String id = effect.filterId().get();
        switch(EffectType.fromString(id))
        {
            case Grayscale:
                switchView(attach(new ViewEffectGrayscale(getContext()), effect), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT), false);
                break;
            case WeightedGrayscale:
                switchView(attach(new ViewEffectWeightedGrayscale(getContext()), effect), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT), false);
                break;
            case Hue:
                switchView(attach(new ViewEffectHue(getContext()), effect), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT), false);
                break;
            case Sepia:
                switchView(attach(new ViewEffectSepia(getContext()), effect), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT), false);
                break;
            case SepiaNew:
                switchView(attach(new ViewEffectSepia(getContext()), effect), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT), false);
                break;
            case SepiaACV:
                switchView(attach(new ViewEffectSepiaACV(getContext()), effect), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT), false);
                break;
            case BoostUp:
                // This is the only view that receives the recent-colour controller, which it seeds
                // with the effect's current colour.
                switchView(attach(new ViewEffectBoostUp(getContext(), mRecentColorController), effect), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT), false);
                break;
            case Vignette:
                switchView(attach(new ViewEffectVignette(getContext()), effect), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT), false);
                break;
            case VignetteNew:
                switchView(attach(new ViewEffectVignette(getContext()), effect), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT), false);
                break;
            case WhiteBalance:
                switchView(attach(new ViewEffectWhiteBalance(getContext()), effect), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT), false);
                break;
            case TuneImage:
                switchView(attach(new ViewEffectTuneImage(getContext()), effect), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT), false);
                break;
            case WelraNoDefault:
            case WelraNoFixTint:
            case WelraNoFixDark:
                switchView(attach(new ViewEffectPerfectClear(getContext()), effect), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT), false);
                break;
            case FilmStrip:
                switchView(attach(new ViewEffectFilmStrip(getContext()), effect), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT), false);
                break;
            default:
                throw new InternalError("unsupported " + id);
        }
    }

    /**
     * mListener is read when a change fires, not when attach runs. So setListener may be called
     * after createContent, as long as it comes before the first edit. The callback is registered
     * before setModel so it is already in place once the view holds the settings.
     */
    private View attach(AbsViewEffect view, final FilterSettings properties)
    {
        view.setListenerSettingsChanged(new AbsGenView.ListenerSettingsChanged<FilterSettings>()
        {
            @Override
            public void onSettingsChanged(FilterSettings properties)
            {
                mListener.onChangeProperties(properties);
            }
        });
        view.setModel(properties);
        return view;
    }

    public void setListener(IEffectBarGenericFrameLayout listener)
    {
        mListener = listener;
    }

    /**
     * Callback for the host of this frame. onChangeProperties receives each settings change coming
     * from the current effect view.
     */
    public interface IEffectBarGenericFrameLayout
    {
        public void onChangeProperties(FilterSettings property);

        public void onChangeFooterToSelectColor(View view);

        public void onInvalidate();
    }
}
