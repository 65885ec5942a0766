/*
 * Checked-state accessors for form views that behave like a checkbox.
 */
package de.brilaro.cewe.applib.core.ui.form;

interface ICheckBox
{
    void setChecked(boolean checked);

    boolean isChecked();
}
