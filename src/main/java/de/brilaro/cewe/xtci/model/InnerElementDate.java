package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.Text;

import java.io.Serializable;
import java.util.Date;

/**
 * An element whose text is a point in time in the server's format, e.g.
 * {@code <valid_until>2024-05-01T12:00:00</valid_until>}.
 */
@Root(name = "date")
public class InnerElementDate implements Serializable {
	@Text(datePattern = "yyyy-MM-dd'T'HH:mm:ss")
	protected Date value;

	public InnerElementDate() {
	}

	public InnerElementDate(Date value) {
		this.value = value;
	}

	public Date getValue() {
		return value;
	}

	public void setValue(Date value) {
		this.value = value;
	}
}
