/*
 * Singleton Function1 that hands its Boolean argument to
 * UIS_Editor._lambda$getGroupStateForUserAreas$44 and returns that same value unchanged; any
 * non-Boolean argument fails the cast.
 */
package de.brilaro.cewe.applib.core.ui.task.editor;

import kotlin.jvm.functions.Function1;

public final class GroupStateForUserAreas44 implements Function1 {
   public static final GroupStateForUserAreas44 INSTANCE = new GroupStateForUserAreas44();

   private GroupStateForUserAreas44() {
   }

   public final Object invoke(Object value) {
      UIS_Editor._lambda$getGroupStateForUserAreas$44((Boolean)value);
      return value;
   }
}
