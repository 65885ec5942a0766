package de.brilaro.cewe.cewefotowelt;

/**
 * Stand-in. {@link ActivityCeweFotowelt#initEventHandler()} calls {@code new EventHandlerInitializer().init(this)},
 * but no file of the tree says which handlers it registered: the activity's own handlers are set up in
 * initEventHandler itself and in AbsActivityCewe. It registers nothing (README names it).
 */
final class EventHandlerInitializer {

   void init(final ActivityCeweFotowelt activity) {
      // nothing known to register
   }
}
