/*
 * Turns a data source id into a display name by asking the source manager to guess its source, and
 * falls back to the raw id when none matches.
 */
package de.brilaro.android.sourcemanager;

import android.content.Context;

import de.brilaro.android.core.ui.dialogs.ISourceNameProvider;

import std.Optional;

public class DefaultSourceNameProvider implements ISourceNameProvider {
    @Override
    public String getSourceName(Context context, String dataSourceId) {
        Optional<ISourceManager.ISource> src = SM.get().guessSourceByDataSourceId(dataSourceId);
        if (src.isPresent()) {
            return context.getString(src.get().getResIdName());
        } else {
            return dataSourceId;
        }
    }
}
