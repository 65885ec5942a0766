/*
 * An empty LinearLayout subclass that only passes its context to the superclass.
 */
package de.brilaro.cewe.applib.print.ui.task.b_listprints.view;

import android.content.Context;
import android.widget.LinearLayout;

public class ViewProjects extends LinearLayout {
   public ViewProjects(Context context) {
      super(context);
   }
}
