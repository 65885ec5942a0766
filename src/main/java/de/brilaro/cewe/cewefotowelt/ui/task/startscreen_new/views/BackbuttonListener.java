package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views;

/**
 * Lets a view handle the back button itself before the top bar falls back to the previous view.
 */
public interface BackbuttonListener {
    
    /**
     * Erwartungsgemäß verhalten beim Klick auf den Backbutton
     * 
     * @return true wenn im View alles richtig gesetzt wurde. sonst false, wenn die Topbar automatisch den vorherigen View auswählen soll.
     */
    boolean onClickBackButton();
}
