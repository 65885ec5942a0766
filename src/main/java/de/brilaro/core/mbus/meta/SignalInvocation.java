package de.brilaro.core.mbus.meta;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A method with this annotation will be invoked each time another observer method returns without modified properties.
 * That observer method can be only an {@link de.brilaro.core.mbus.meta.Invocation}. The static call signature will be
 * Method#call()
 * Example:
 * <pre>
 * {@code
 * @Observer
 * class Foo{
 *  @Invocation
 *  void observeNothing(){
 *  //nothing
 *  }
 *
 *  @SignalInvocation
 *  void changedNothing(){
 *
 *  }
 * }
 * }
 * </pre>
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface SignalInvocation
{

}
