/*
 * Singleton Function1 that hands its Boolean argument to
 * UIS_Editor._lambda$getGroupStateForUserAreas$45 and returns that same value unchanged; any
 * non-Boolean argument fails the cast.
 */
package de.brilaro.cewe.applib.core.ui.task.editor;

import kotlin.jvm.functions.Function1;

public final class GroupStateForUserAreas45 implements Function1 {
   public static final GroupStateForUserAreas45 INSTANCE = new GroupStateForUserAreas45();

   private GroupStateForUserAreas45() {
   }

   public final Object invoke(Object value) {
      UIS_Editor._lambda$getGroupStateForUserAreas$45((Boolean)value);
      return value;
   }
}
