package de.brilaro.cewe.applib.core.ui.form;

/**
 * Two-way binding between a form view and a model of type E.
 */
public interface IFormViewModel<E>
{
    /**
     * Set the form view state based on the passed model value.
     */
    public void setForm(E value);

    /**
     * Fill the passed model value based on the form view state.
     */
    public void getForm(E value);

}
