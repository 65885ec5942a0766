/*
 * Adds an error marker to areas that have an AreaHtml abstraction and that the area helper reports
 * as having errors. getInfo returns an already completed task, with no info for any other area.
 * When the info is clicked, it shows a broken-emoji message and its task completes only after that
 * dialog is dismissed.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.infoproviders;

import android.content.Context;

import de.brilaro.android.core.ui.dialogs.DialogMessage;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaHtml;

import std.Optional;
import std.Result;
import std.concurrent.Task;
import std.datasource.DTO;

public class AIP_Emoji_Error implements IAreaInfoProvider
{
    private final AreaHelper mAreaHelper;
    private final Context mContext;

    public AIP_Emoji_Error(Context context, AreaHelper areaHelper)
    {
        mAreaHelper = areaHelper;
        mContext = context;
    }

    @Override
    public Task<Optional<IAreaInfo>> getInfo(Area area)
    {
        // Areas without an AreaHtml abstraction are never checked, so callers get an empty result
        // without waiting.
        if (!area.hasAbstraction(AreaHtml.class))
        {
            return Task.create(Result.ok(Optional.none()));
        }

        // hasErrors judges the whole area; this provider checks for no particular error kind
        // itself.
        if (!mAreaHelper.hasErrors(area))
        {
            return Task.create(Result.ok(Optional.none()));
        }

        return Task.create(Result.ok(Optional.some(new IAreaInfoProvider.IAreaInfo()
        {

            @Override
            public int getIcoResId()
            {
                return R.drawable.ic_broken_image_white_36dp;
            }

            @Override
            public Task<Optional<DTO>> onClickInfo()
            {
                // The click task stays pending while the message is open and completes with an
                // empty result when the dialog is dismissed, however that happens.
                Task.SettableTask<Optional<DTO>> task = Task.SettableTask.create();
                DialogMessage dlg = Dlg.showMessage(mContext, R.string.pb_text_broken_emoji);
                dlg.setOnDismissListener((dialog, back) -> {
                    task.set(Result.ok(Optional.none()));
                });
                return task;
            }

            @Override
            public boolean isAlwaysVisible()
            {
                // Always visible and not a warning.
                return true;
            }

            @Override
            public boolean isWarning()
            {
                return false;
            }
        })));
    }
}
