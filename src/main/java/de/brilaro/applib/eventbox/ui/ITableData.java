/*
 * Describes a table as string resource ids: its sizes, each cell, the row names and units, the
 * column names, and a table id.
 */
package de.brilaro.applib.eventbox.ui;

public interface ITableData {
    int getRowCount();

    int getResIdFor(int column, int row);

    int getResIdRowName(int row);

    int getResIdUnit(int row);

    int getColumnCount();

    int getResIdColumnName(int featureIndex);

    String getId();
}
