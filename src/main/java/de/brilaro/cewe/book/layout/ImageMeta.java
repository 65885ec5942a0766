package de.brilaro.cewe.book.layout;

/**
 * Contains generated information about an image
 *
 */
public interface ImageMeta {
	/**
	 * @return the full area of the image
	 */
	Area getArea();

	/**
	 * Utility function. Equals to <tt>getAreaOfInterest(0)</tt> or <tt>null</tt> if there is none.
	 */
	Area getAreaOfInterest();

	/**
	 * Returns the i-th area of interest. A value between 0 (inclusive) and {@link #getNumberOfInterestingAreas()}
	 * (exclusive) is expected.
	 */
	AreaOfInterest getAreaOfInterest(int i);

	/**
	 * @return the number of areas of interests, maybe 0
	 */
	int getNumberOfInterestingAreas();

	/**
	 * Describes the pixel area of an image, top left is x=0, y=0. Also, for bottom left are x=0,y=h
	 */
	interface Area {
		/**
		 * @return the left x coordinate
		 */
		int x();

		/**
		 * @return the right x coordinate
		 */
		int x2();

		/**
		 * @return the center of x and x2
		 */
		int midx();

		/**
		 * @return the top y coordinate
		 */
		int y();

		/**
		 * @return the bottom y coordinate
		 */
		int y2();

		/**
		 * @return the center of y and y2
		 */
		int midy();

		/**
		 * @return the width calculated as x2 minus x, 0 at minimum
		 */
		int width();

		/**
		 * @return the height calculated as y2 minus y, 0 at minimum
		 */
		int height();

		/**
		 * Utility function. Equals <tt>width() / height()</tt>
		 *
		 * @return the aspect of width(),height()
		 */
		float aspect();
	}

	/**
	 * an interested region with meaning
	 */
	interface AreaOfInterest extends Area {

	}
}
