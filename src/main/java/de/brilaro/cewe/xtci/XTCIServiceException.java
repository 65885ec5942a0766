/*
 * Exception for service-level failures that holds an integer code. The code is -1 unless a (code,
 * cause) or (message, code) constructor sets it, and SESSION_INVALID is its only named code.
 */
package de.brilaro.cewe.xtci;

public class XTCIServiceException extends CodeException {

	public static final int SESSION_INVALID = 10000001;

	private static final long serialVersionUID = 2805099164299961864L;
	private int               mErrorcode       = -1;

	public XTCIServiceException(int errorcode, Throwable cause) {
		super(cause);
		this.mErrorcode = errorcode;
	}

	public XTCIServiceException(String message) {
		super(message);
	}

	public XTCIServiceException(String message, int errorcode) {
		super(message);
		this.mErrorcode = errorcode;
	}

	public XTCIServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	public XTCIServiceException(Throwable cause) {
		super(cause);
	}

	@Override
	public int getErrorcode() {
		return mErrorcode;
	}

}
