/*
 * Renders a nutrition table as HTML inside a WebView, with every label and value given as a string
 * resource id through ITableData. load builds the markup in a Forked.forkRun task, then applies
 * layout params and loads the HTML in a main.runLater task. The id of the last requested data set
 * is remembered, so repeating a load with the same id is skipped unless forced.
 */
package de.brilaro.applib.eventbox.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.core.concurrent.Forked;

public class ViewNutritionalInformation extends WebView {

    /**
     * Id of the data set last given to the build task. It is set when the task starts, not when
     * the HTML is shown.
     */
    private String mCurrentlyLoaded;

    public ViewNutritionalInformation(Context context) {
        this(context, null);
    }

    public ViewNutritionalInformation(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewNutritionalInformation(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
    }

    /**
     * Delegates with forceReload false, so a second call with the same data id does nothing.
     */
    public void load(final ITableData data) {
        load(data, false);
    }

    public void load(final ITableData data, final boolean forceReload) {
        // On the first call mCurrentlyLoaded is null, so any non-null id differs and the table is
        // built. forceReload rebuilds even for an unchanged id.
        if (forceReload || !data.getId().equals(mCurrentlyLoaded)) {
            Forked.forkRun(() -> {
                mCurrentlyLoaded = data.getId();
                StringBuilder sb = new StringBuilder();
                // Collapsed borders and right-aligned text for the table, header cells and data
                // cells.
                sb.append("<style>" + " table, th, td { " + "border-collapse:collapse;"
                        + "text-align:right;" + "} " + "</style>");
                sb.append("<table style=\"width:90%\" border=\"1\">");

                // The header row starts with two empty cells that sit above the row-name and unit
                // columns, followed by one localized name per data column.
                sb.append("<tr>");
                sb.append("<th>");
                sb.append("</th>");
                sb.append("<th>");
                sb.append("</th>");  //separate unit  and names

                for (int j = 0; j < data.getColumnCount(); j++) {
                    sb.append("<th>");
                    sb.append(getContext().getString(data.getResIdColumnName(j)));
                    sb.append("</th>");
                }
                sb.append("</tr>");

                // Built once and repeated under each data column. For example, two columns get two
                // identical per-portion label cells.
                String colNameAppendix =
                        getContext().getString(R.string.nutritional_info_per)
                                + " "
                                + getContext()
                                .getString(R.string.nutritional_info_measurementportion)
                                + " "
                                + getContext().getString(R.string.nutritional_info_unit);
                sb.append("<tr>");
                sb.append("<th>");
                sb.append("</th>");
                sb.append("<th>");
                sb.append("</th>");  //no unit description for column names

                for (int j = 0; j < data.getColumnCount(); j++) {
                    sb.append("<th>");
                    sb.append(colNameAppendix);
                    sb.append("</th>");
                }
                sb.append("</tr>");

                // Each body row holds the row name, the unit, then one value per column.
                // getResIdFor takes the column index first and the row index second. With 2
                // columns and 3 rows, the table has 5 rows of 4 cells each.
                for (int i = 0; i < data.getRowCount(); i++) {
                    sb.append("<tr>");
                    sb.append("<td>");
                    sb.append(getContext().getString(data.getResIdRowName(i)));
                    sb.append("</td>");
                    sb.append("<td>");
                    sb.append(getContext().getString(data.getResIdUnit(i)));
                    sb.append("</td>");
                    for (int j = 0; j < data.getColumnCount(); j++) {
                        sb.append("<td>");
                        sb.append(getContext().getString(data.getResIdFor(j, i)));
                        sb.append("</td>");
                    }
                    sb.append("</tr>");
                }
                sb.append("</table>");
                // The WebView calls are made in the main.runLater task. The layout params wrap the
                // content in both directions before the HTML is loaded.
                main.runLater(() -> {
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    setLayoutParams(layoutParams);
                    // Base and history URLs are null, and the markup is passed as UTF-8 HTML.
                    loadDataWithBaseURL(null, sb.toString(), "text/html", "utf-8", null);
                });
            });
        }
    }

}
