package de.brilaro.cewe.applib.core.cheats;

import android.content.Context;

/**
 * A hidden setting that a code switches on. An active cheat is kept in the
 * {@link ActiveCheatCodeStorage} and shown in the app settings, where it can be switched off.
 * Subclasses need a public constructor without arguments: the storage creates them again by class.
 */
public abstract class Cheat {

   public abstract void applyCheat(Context ctx) throws Exception;

   public abstract void revertCheat(Context ctx) throws Exception;

   public abstract String getCheatCode(Context ctx);

   public abstract boolean isCheatActive(Context ctx);

   public abstract int getTitleResource(Context ctx);

   public abstract int getInfoResource(Context ctx);
}
