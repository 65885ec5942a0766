/*
 * Exposes the Android Handler as an IHandler without adding behaviour.
 */
package de.brilaro.lib.app2;

import android.os.Handler;

import de.brilaro.core.concurrent.IHandler;

@Deprecated
public class HandlerAndroid extends Handler implements IHandler {

}
