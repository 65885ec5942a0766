/*
 * Declares an empty marker interface with no methods to implement.
 */
package com.brilaro.wdg.mem;

public interface IMallocInterceptor {

}
