package std.datasource.implementations;

import std.Function;
import std.None;
import std.datasource.DTO;

/**
 * Function object for the putDTO callback; it captures the DTO and returns it after the call.
 */
public final class DataSourceCachePutDTOFunction
implements Function {

	public final DTO dto;
	
	public DataSourceCachePutDTOFunction(DTO dto) {
		this.dto = dto;
	}
	
	@Override
	public final Object apply(final Object none) {
		final DTO dto = this.dto;
		// The argument is cast to None, so any other type throws ClassCastException.
		DataSourceCache._lambda$putDTO$0(dto, (None) none);
		return dto;
	}
	
}
