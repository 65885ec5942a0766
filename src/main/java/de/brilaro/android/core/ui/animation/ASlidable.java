package de.brilaro.android.core.ui.animation;

/**
 * Contract for views that slide open and closed. The open/closed state and the pixel offset come
 * from separate calls: state from isOpenOrOpening, isCloseOrClosing and isClosing, and the current
 * offset from getSlidePosition. Layout or gesture code should poll the offset while an animation
 * runs rather than derive it from the state.
 */
public interface ASlidable
{

	/**
	 * Opens or closes the view with slide animation To get a position offset
	 * see: {@link ASlidable#getSlidePosition()}
	 */
	public abstract void openClose();

	/**
	 * Opens slide view with slide animation To get a position offset see:
	 * {@link ASlidable#getSlidePosition()}
	 * 
	 * @return true if opened successfully, else false
	 */
	public abstract boolean open();

	/**
	 * Closes slide view with slide animation To get a position offset see:
	 * {@link ASlidable#getSlidePosition()}
	 * 
	 * @return true if closed successfully, else false
	 */
	public abstract boolean close();

	/**
	 * Sets (defines on slide event listeners) to this slide view
	 * 
	 * @param f_listener
	 */
	public abstract void setSlideListener(ASlide.SlideListener f_listener);

	/**
	 * Returns the current slide position offset. To enable gesture control for
	 * slide views.
	 * 
	 * @return int
	 */
	public abstract int getSlidePosition();

	/**
	 * Returns whether the view is open or opening.
	 * 
	 * @return boolean
	 */
	public abstract boolean isOpenOrOpening();

	/**
	 * Returns whether the view is closed or closing.
	 * 
	 * @return boolean
	 */
	public abstract boolean isCloseOrClosing();

	/**
	 * Returns whether view is closing.
	 * 
	 * @return boolean
	 */
	public abstract boolean isClosing();

	/**
	 * Set whether the view should be changed visibility in open/close count.
	 * This should be used when a fixed view (e.g. empty headers) are been used.
	 * This attribute should be set to true to enable 'onClick' events.
	 * 
	 * @param f_ischangeVisibility
	 */
	public abstract void setIsChangeVisibility(boolean f_ischangeVisibility);

	/**
	 * Returns whether slide animation had ended.
	 * 
	 * @return boolean
	 */
	public abstract boolean slidingHadEnded();
}
