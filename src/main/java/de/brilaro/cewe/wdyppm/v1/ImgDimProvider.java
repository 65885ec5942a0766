package de.brilaro.cewe.wdyppm.v1;

import com.brilaro.wdg.Dimension;

import java.io.IOException;

import std.datasource.abstractions.dao.Id;

/**
 * Supplies image dimensions by data id.
 */
public interface ImgDimProvider {

	/**
	 * Get the image size in pixel with the rotation applied.
	 *
	 * @param id the requested data id
	 * @return the effective size after rotation
	 */
	Dimension getRotImageSize(Id id) throws IOException;

}
