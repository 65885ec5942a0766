package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model;

/** A view that fills itself in the background. */
public interface IAsyncLoader {
   /** Blocks until the view has loaded its content. */
   void isLoaded() throws InterruptedException;
}
