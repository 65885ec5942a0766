/*
 * Flags image areas whose resolution quality the area helper rates as LOW. getInfo returns an
 * already completed task holding either no info or a warning info with a warning icon. Clicking
 * that info shows a low-DPI message, and its task completes only after the message is dismissed.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.infoproviders;

import android.content.Context;

import de.brilaro.android.core.ui.dialogs.DialogMessage;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaImage;

import std.Optional;
import std.Result;
import std.concurrent.Task;
import std.datasource.DTO;

public class AIP_Resolution implements IAreaInfoProvider
{
    private final AreaHelper mAreaHelper;
    private final Context mContext;

    public AIP_Resolution(Context context, AreaHelper areaHelper)
    {
        mAreaHelper = areaHelper;
        mContext = context;
    }

    @Override
    public Task<Optional<IAreaInfo>> getInfo(Area area)
    {
        // Areas without an AreaImage abstraction never get a resolution info, and the empty result
        // needs no waiting.
        if (!area.hasAbstraction(AreaImage.class))
        {
            return Task.create(Result.ok(Optional.none()));
        }
        AreaImage ai = area.getAbstraction(AreaImage.class);
        // only a LOW resolution quality gets an info for the user
        if (mAreaHelper.checkResQuality(ai) != AreaHelper.ResQuality.LOW)
        {
            return Task.create(Result.ok(Optional.none()));
        }

        return Task.create(Result.ok(Optional.some(new IAreaInfoProvider.IAreaInfo()
        {

            @Override
            public int getIcoResId()
            {
                return R.drawable.ic_action_warning_light;
            }

            @Override
            public Task<Optional<DTO>> onClickInfo()
            {
                // The click task completes with an empty result only once the message dialog is
                // dismissed, so anything chained on it runs after the user closes the message.
                Task.SettableTask<Optional<DTO>> task = Task.SettableTask.create();
                DialogMessage dlg = Dlg.showMessage(mContext, R.string.pb_text_image_low_dpi);
                dlg.setOnDismissListener((dialog, back) -> {
                    task.set(Result.ok(Optional.none()));
                });
                return task;
            }

            @Override
            public boolean isAlwaysVisible()
            {
                // Unlike the error infos, this one is shown only when the caller chooses to show
                // it.
                return false;
            }

            @Override
            public boolean isWarning()
            {
                // This is the only info type here that reports itself as a warning; the emoji,
                // decoding and data-source infos all return false.
                return true;
            }
        })));
    }
}
