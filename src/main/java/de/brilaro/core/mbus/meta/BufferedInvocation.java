package de.brilaro.core.mbus.meta;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.TimeUnit;

/**
 * A method with this annotation will be invoked buffered as last possible event in the dispatch graph after a while and
 * throttled.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface BufferedInvocation
{
	/**
	 * Guaranteed method invocation every n-th time unit. Set to 0 to disable or negative value for system default. The
	 * exact implementation how this timeout gets interpreted depends on the MessageBus implementation.
	 * For example, if configured to 1s, then the method will be executed at least every second, if any event was
	 * received for the method declaring bean.
	 */
	public long timeout() default 0; // 0 disabled, negative is System Default

	/**
	 * The time unit for the defined timeout. Default is seconds.
	 */
	public TimeUnit timeunit() default TimeUnit.SECONDS;
}
