/*
 * Builds the editing panel for a clear-up filter: a spinner of predefined templates sits above
 * five slider-and-switch pairs. Each time the view is built, the spinner selects the template
 * whose "value" properties equal the current settings, unless a template was just applied. Picking
 * a template copies its settings into the current property set, rebuilds the model and notifies
 * listeners. Other settings changes reset the spinner to its first entry. `mPreDefinedSelection`
 * and `mDoNotMatchTemplatesCounter` carry this state between rebuilds and the spinner callback.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.menubars.effects;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.brilaro.wdg.filter.FilterSettings;
import com.brilaro.wdg.filter.ImageFilterFactory;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AdapterEffectsPCPreDefined;
import de.brilaro.cewe.applib.core.ui.task.editor.menubars.genui.UIProperty;
import de.brilaro.property.PropertyRead;
import de.brilaro.property.PropertySet;
import de.brilaro.property.PropertyWrite;

import java.util.ArrayList;
import java.util.List;

public class ViewEffectPerfectClear extends AbsViewEffect
{

   /**
    * Spinner index treated as current; `buildView` restores it, and the listener ignores a
    * selection of this same index.
    */
   private int     mPreDefinedSelection        = 0;
   /**
    * Number of upcoming `buildView` calls that should skip template matching;
    * `onSelectedPreDefined` raises it and `buildView` lowers it.
    */
   private int     mDoNotMatchTemplatesCounter = 0;
   private Spinner mSpPreDefined;


   public ViewEffectPerfectClear(Context context)
   {
      super(context);
   }


   @Override
   protected List<UIProperty> getUIProperties(PropertySet propertySet)
   {
      // Each control pairs a float slider with an on/off switch, both read from one named group
      // through its "value" and "enabled" sub-properties.
      List<UIProperty> properties = new ArrayList<>();

      properties.add(UIProperty.createSliderAndSwitch(getContext().getString(R.string.pb_effect_attribute_contrast),
            (PropertyRead<Float>) propertySet.getProperty("contrast", "value"),
            (PropertyRead<Boolean>) propertySet.getProperty("contrast", "enabled")));

      properties.add(UIProperty.createSliderAndSwitch(getContext().getString(R.string.pb_effect_attribute_exposure),
            (PropertyRead<Float>) propertySet.getProperty("exposure", "value"),
            (PropertyRead<Boolean>) propertySet.getProperty("exposure", "enabled")));

      properties.add(UIProperty.createSliderAndSwitch(getContext().getString(R.string.pb_effect_attribute_sharpen),
            (PropertyRead<Float>) propertySet.getProperty("sharpen", "value"),
            (PropertyRead<Boolean>) propertySet.getProperty("sharpen", "enabled")));

      properties.add(UIProperty.createSliderAndSwitch(getContext().getString(R.string.pb_effect_attribute_skintone),
            (PropertyRead<Float>) propertySet.getProperty("skinTone", "value"),
            (PropertyRead<Boolean>) propertySet.getProperty("skinTone", "enabled")));

      properties.add(UIProperty.createSliderAndSwitch(getContext().getString(R.string.pb_effect_attribute_vibrancy),
            (PropertyRead<Float>) propertySet.getProperty("vibrancy", "value"),
            (PropertyRead<Boolean>) propertySet.getProperty("vibrancy", "enabled")));

      return properties;
   }

   @Override
   protected void buildView(LinearLayout mainLayout)
   {
      // The spinner goes into the scroll container first, so the property controls appear below
      // it.
      LinearLayout parent = addViewScrollView(mainLayout);

      final AdapterEffectsPCPreDefined adapter = new AdapterEffectsPCPreDefined(getContext(),
            android.R.layout.simple_spinner_item);
      adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

      mSpPreDefined = new Spinner(getContext());
      mSpPreDefined.setBackgroundResource(R.drawable.global_spinner_default_holo_dark);
      mSpPreDefined.setAdapter(adapter);
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
      lp.bottomMargin = UIProperties.GetMargin();
      parent.addView(mSpPreDefined, lp);
      addViewsFromUIProperties(parent);
      // Restores the remembered entry before the listener is attached; matching below may override
      // it.
      mSpPreDefined.setSelection(mPreDefinedSelection);

      // The scan runs from the last entry down and stops at the first match, so the highest
      // matching index wins. If entries 0 and 2 both match, 2 is chosen. With no match, the
      // restored selection stays.
      if (mDoNotMatchTemplatesCounter <= 0)
      {
         for (int i = adapter.getCount() - 1; i >= 0; i--)
         {
            // The adapter item is passed as a template number; `getIdStrWelraNo` turns it into a
            // filter id, and only the first template settings entry is compared.
            FilterSettings templatePC = (FilterSettings) ImageFilterFactory.getFilter(
                  getIdStrWelraNo(adapter.getItem(i))).getTemplateSettings().get(0);

            if (getPropertySet().equalsPropertySet(PropertySet.create(templatePC), "value"))
            {
               mSpPreDefined.setSelection(i);
               mPreDefinedSelection = i;
               break;
            }
         }
      }
      else
      {
         // A template was just applied, so matching is skipped once to keep the selection recorded
         // in `onSelectedPreDefined`.
         mDoNotMatchTemplatesCounter--;
      }

      mSpPreDefined.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
      {
         @Override
         public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
         {
            // Reselecting the current index does nothing, so restoring the selection during a
            // rebuild does not apply the template again.
            if (mPreDefinedSelection == position)
            {
               return;
            }
            int spinnerId = (int) adapter.getItemId(position);
            // An item id of 0 applies no template.
            if (spinnerId != 0)
            {
               onSelectedPreDefined(spinnerId);
            }
         }

         @Override
         public void onNothingSelected(AdapterView<?> parent)
         {

         }
      });
   }

   /**
    * Detaches the spinner listener first so spinner changes during the update cannot call back in.
    * Then it copies every template property into the current set, marks the next build to skip
    * matching, records the spinner position and rebuilds the model.
    */
   private void onSelectedPreDefined(int selectedTemplate)
   {
      mSpPreDefined.setOnItemSelectedListener(null);

      FilterSettings templatePC = (FilterSettings) ImageFilterFactory.getFilter(getIdStrWelraNo(selectedTemplate))
            .getTemplateSettings().get(0);

      PropertySet pcCurrent = getPropertySet();
      PropertySet pcSelected = PropertySet.create(templatePC);

      for (PropertyRead pRead : pcSelected)
      {
         // Grouped entries such as a value/enabled pair are copied member by member into the
         // same-named group of the current set. Plain entries are written directly.
         if (pcSelected.getPropertySet(pRead.getName()) != null)
         {
            PropertySet internalCurrent = pcCurrent.getPropertySet(pRead.getName());

            for (PropertyRead pReadInternal : pcSelected.getPropertySet(pRead.getName()))
            {
               ((PropertyWrite) internalCurrent.getProperty(pReadInternal.getName())).set(pReadInternal.get());
            }
         }
         else
         {
            ((PropertyWrite) pcCurrent.getProperty(pRead.getName())).set(pRead.get());
         }
      }
      // The next `buildView` keeps the recorded selection instead of matching again.
      mDoNotMatchTemplatesCounter++;
      mPreDefinedSelection = mSpPreDefined.getSelectedItemPosition();
      setModel(getSettings());
      // Calls the superclass method directly, because this class's override would reset the
      // spinner to entry 0.
      super.dispatchSettingsChangedListener();
   }



   /**
    * After notifying, this method resets both the remembered and the shown selection to entry 0;
    * `onSelectedPreDefined` bypasses it.
    */
   @Override
   protected void dispatchSettingsChangedListener()
   {
      super.dispatchSettingsChangedListener();
      mPreDefinedSelection = 0;
      mSpPreDefined.setSelection(0);
   }

   /**
    * Template number 2 and 3 map to their own filter ids; every other number, including 0 and 1,
    * maps to the default filter.
    */
   private String getIdStrWelraNo(int selectedTemplate)
   {
      switch (selectedTemplate)
      {
         case 2:
            return "perfectlyclearfixdark";
         case 3:
            return "perfectlyclearfixtint";
         default:
            return "perfectlycleardefault";
      }
   }
}
