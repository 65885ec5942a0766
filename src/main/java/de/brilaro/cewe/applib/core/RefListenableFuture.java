/*
 * Wraps one replaceable ListenableFuture reference as a shared mutable slot; the no-argument
 * constructor leaves it null.
 */
package de.brilaro.cewe.applib.core;

import de.brilaro.core.concurrent.ListenableFuture;

public class RefListenableFuture
{
	private ListenableFuture value;
	public RefListenableFuture()
	{

	}
	public RefListenableFuture(ListenableFuture value)
	{
		this.value = value;
	}
	public void set(ListenableFuture value)
	{
		this.value=value;
        
	}
	public ListenableFuture get()
	{
		return value;
	}
}
