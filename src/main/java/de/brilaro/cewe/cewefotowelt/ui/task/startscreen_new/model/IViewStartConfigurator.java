package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model;

import android.view.View;

/** Something that builds the start screen's content, as it was left, at a scroll position. */
public interface IViewStartConfigurator {
   View createFullView(ViewContext viewContext, int scrollPos);
}
