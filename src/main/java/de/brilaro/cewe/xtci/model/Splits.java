package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.List;

/**
 * The blocks a large file is cut into for the upload, in order.
 */
@Root(name = "splits")
public class Splits implements Serializable {
	@ElementList(entry = "split")
	private List<Split> splits;

	public List<Split> getSplits() {
		return splits;
	}

	public void setSplits(List<Split> splits) {
		this.splits = splits;
	}
}
