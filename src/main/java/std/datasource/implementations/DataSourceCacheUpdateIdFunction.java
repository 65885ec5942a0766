/*
 * Casts its argument to a DTO, sets the shared flag to true and returns that same DTO unchanged.
 */
package std.datasource.implementations;

import java.util.concurrent.atomic.AtomicBoolean;

import std.Function;
import std.datasource.DTO;

public final class DataSourceCacheUpdateIdFunction
implements Function {

	public final AtomicBoolean flag;
	
	public DataSourceCacheUpdateIdFunction(AtomicBoolean flag) {
		this.flag = flag;
	}
	
	@Override
	public final Object apply(final Object value) {
		final DTO dto = (DTO) value;
		flag.set(true);
		return dto;
	}
	
}
