/*
 * Contract for supplying the effect entries shown in the editor.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.adapter;

import android.content.Context;

public interface IProviderEffects {
    public AdapterEffects.Effect[] getEffects(Context ctx);
}
