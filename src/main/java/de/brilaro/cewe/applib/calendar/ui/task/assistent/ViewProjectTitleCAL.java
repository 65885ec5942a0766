/*
 * Builds a vertical, centered panel of calendar settings. An anonymous EditorSettingsCalendar
 * builds a start-date view in a fixed-width column and presets the start month and year. The
 * constructor calls it once, pads the result and adds it centered, and getConfigurations returns
 * the same settings object so callers can read the chosen values.
 */
package de.brilaro.cewe.applib.calendar.ui.task.assistent;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.layouts.LayoutLinear;
import de.brilaro.cewe.applib.calendar.ui.task.editor.settings.EditorSettingsCalendar;
import de.brilaro.cewe.applib.core.ui.UIController;

import java.util.Calendar;

public class ViewProjectTitleCAL extends LinearLayout {
    private EditorSettingsCalendar mConfig;
    private int mWidth;

    public ViewProjectTitleCAL(Context context) {
        super(context);

        // The column width is 400 dp on tablets and 250 dp otherwise, converted to pixels and used
        // as the width of the start-date column.
        mWidth = UIProperties.dipToPix(UIProperties.IsScreenTablet() ? 400 : 250);

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        {
            // getViewConfiguration reads mConfig. This works because the field is assigned here
            // before the method is first called below.
            mConfig = new EditorSettingsCalendar(UIController.getInstance(context)) {
                @Override
                public View getViewConfiguration() {
                    Context context = ViewProjectTitleCAL.this.getContext();

                    LinearLayout root = new LinearLayout(context);
                    LinearLayout l = new LinearLayout(context);

                    l.setOrientation(VERTICAL);

                    ViewStartDate viewStartDate = new ViewStartDate(ViewProjectTitleCAL.this.getContext());
                    {
                        // default start: January in January/February and (of the next year) from September on, otherwise the next month
                        Calendar current = Calendar.getInstance();
                        switch (current.get(Calendar.MONTH)) {
                            case Calendar.SEPTEMBER:
                            case Calendar.OCTOBER:
                            case Calendar.NOVEMBER:
                            case Calendar.DECEMBER:
                                current.set(Calendar.MONTH, Calendar.JANUARY);
                                current.add(Calendar.YEAR, 1);
                                break;
                            case Calendar.JANUARY:
                            case Calendar.FEBRUARY:
                                current.set(Calendar.MONTH, Calendar.JANUARY);
                                break;
                            default:
                                // March through August add one month, which never crosses into the
                                // next year; for example, May gives June of the same year.
                                current.add(Calendar.MONTH, 1);
                                break;
                        }

                        // Calendar months are zero-based constants, so a January preset passes 0
                        // to setMonthValue.
                        mConfig.setMonthValue(current.get(Calendar.MONTH));
                        int year = current.get(Calendar.YEAR);
                        mConfig.setYearValue(year);
                    }

                    l.addView(viewStartDate);
                    root.addView(l, new LinearLayout.LayoutParams(ViewProjectTitleCAL.this.mWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
                    new ViewHoliday(ViewProjectTitleCAL.this.getContext());
                    new ViewHolidayConfiguration(ViewProjectTitleCAL.this.getContext());

                    return root;
                }
            };
            View v = mConfig.getViewConfiguration();
            // The same UIProperties padding goes on all four sides of the settings view.
            int p = UIProperties.GetPadding();
            v.setPadding(p, p, p, p);
            // Wrap-content size with horizontal centering keeps the fixed-width column in the
            // middle of this vertical layout.
            LayoutLinear.LayoutParams params = new LayoutLinear.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            addView(v, params);
        }
    }

    public EditorSettingsCalendar getConfigurations() {
        return mConfig;
    }
}
