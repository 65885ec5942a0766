/*
 * A read-only byte sequence with long indexes that can write itself to a DataOutput.
 */
package std;

import java.io.DataOutput;
import java.io.IOException;

public interface ByteArray
{
	byte get(long index) throws IndexOutOfBoundsException;

	long size();

	void write(DataOutput out) throws IOException;
}
