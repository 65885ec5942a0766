/*
 * Single-method interface for receiving a destroyable flag through setDestroyable.
 */
package com.brilaro.wdg;

public interface DestroyableInterceptor {

    void setDestroyable(boolean destroyable);
}
