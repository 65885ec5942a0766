/*
 * Base for effect settings views: an AbsGenView whose model is the FilterSettings of one image
 * effect.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.menubars.effects;

import android.content.Context;

import com.brilaro.wdg.filter.FilterSettings;

import de.brilaro.cewe.applib.core.ui.task.editor.menubars.genui.AbsGenView;

public abstract class AbsViewEffect extends AbsGenView<FilterSettings>
{
    public AbsViewEffect(Context context)
    {
        super(context);
    }
}
