/*
 * Lets a form view display an error message given as text.
 */
package de.brilaro.cewe.applib.core.ui.form;

public interface IErrorSettable
{
    void setError(CharSequence error);
}
