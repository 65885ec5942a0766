/*
 * Reports whether a form's current input passes validation.
 */
package de.brilaro.cewe.applib.core.ui.form;

public interface IFormValidate
{
    boolean formValidates();
}
