/*
 * A print-list UI state whose format list comes from the DFM print types of the current project.
 * It fills an empty article id with a fixed standard format. After a successful order check it
 * runs the image download inside a waiting dialog. The state can be built from a live project,
 * which is initialised at once, or from a saved bundle, where initialisation waits until the base
 * class has restored the project.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.photodesk;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Keep;

import de.brilaro.android.core.ui.dialogs.ProgressWithTextCallback;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.cewe.applib.print.model.PrintType;
import de.brilaro.cewe.applib.print.ui.task.b_listprints.AbsUIS_PrintList;
import de.brilaro.cewe.applib.print.ui.task.transfer.ImageDownloader;
import de.brilaro.cewe.applib.print.util.UtilPrintTypes;
import de.brilaro.cewe.cewefotowelt.ActivityCeweFotowelt;
import de.brilaro.cewe.cewefotowelt.ui.UIController;
import de.brilaro.cewe.prints.CWProjectAbstractPrints;
import de.brilaro.cewe.prints.model.PrintCollection;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.core.text.UtilText;
import de.brilaro.property.Property;

import java.util.List;

public final class UIS_DFMPrintList extends AbsUIS_PrintList<UIController, ActivityCeweFotowelt>
{
   private static String LOG_TAG = "UIS_DFMPrintList";

   public UIS_DFMPrintList(UIController controller, CWProjectAbstractPrints project) throws SwitchingException
   {
      super(controller);

      initState(project);
   }

   @Keep
   public UIS_DFMPrintList(UIController controller, Bundle args) throws SwitchingException
   {
      super(controller);
      // The project is not at hand yet when restoring, so initialisation is passed as a callback
      // that loadProjectFromBundle invokes with the loaded project.
      loadProjectFromBundle(args, p -> initState(p));
   }

   @Override
   public Bundle onSaveInstanceState()
   {
      return super.onSaveInstanceState();
   }


   @Override
   protected void fixArticleId(Property<String> articleIdProperty)
   {
      // Only an empty or missing article id is replaced. An id that is already set is kept as it
      // is.
      if (UtilText.isEmpty(articleIdProperty.get()))
      {
         articleIdProperty.set(getStandardFormat(getContext()));
      }
   }



   @Override
   protected List<PrintType> getPrintFormats() throws InterruptedException, XTCIException
   {
      return UtilPrintTypes.getDfmPrintFormats(getContext(), getProject());
   }


   @Override
   protected void onCheckSuccess(CWProject<PrintCollection> project)
   {
      // The base class hands over a CWProject<PrintCollection>. The downloader needs the
      // print-project type, so the cast throws ClassCastException if any other subtype arrives.
      final CWProjectAbstractPrints finalProject = (CWProjectAbstractPrints) project;
      // The download runs in the dialog's runnable with an empty dialog text. The progress
      // callback is passed on so ImageDownloader can report through the dialog.
      WaitingDialog.forProgressRunnable(getContext(),
            true, "", (ProgressWithTextCallback progress) -> {
               try
               {
                  ImageDownloader.processOrderAndGoToNextState(getContext(), finalProject, progress);
               }
               catch (InterruptedException ignore)
               {
                  // interruption is ignored
               }
            });
   }

   /**
    * Returns the same constant article id for any context. fixArticleId uses it as the fallback
    * for an empty id.
    */
   public static String getStandardFormat(Context context)
   {
      return "DFM_InstantPrint:10x15ip";
   }

}
