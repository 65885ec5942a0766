/*
 * Abstract Android View base that declares the IViewProjectEngine listener setters without
 * implementing them, so subclasses must.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.projectengine;

import android.content.Context;
import android.view.View;

public abstract class AbsViewProjectEngine extends View implements IViewProjectEngine
	{
		public AbsViewProjectEngine(Context context)
			{
				super(context);
			}
	}
