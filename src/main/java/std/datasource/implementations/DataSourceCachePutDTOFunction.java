package std.datasource.implementations;

import std.Function;
import std.None;
import std.datasource.DTO;

/**
 * Function object for the putDTO callback: once the DTO is written, it returns the DTO.
 */
public final class DataSourceCachePutDTOFunction
implements Function {

	public final DTO dto;
	
	public DataSourceCachePutDTOFunction(DTO dto) {
		this.dto = dto;
	}
	
	@Override
	public final Object apply(final Object none) {
		// The argument is cast to None, so any other type throws ClassCastException.
		final None written = (None) none;
		return dto;
	}
	
}
