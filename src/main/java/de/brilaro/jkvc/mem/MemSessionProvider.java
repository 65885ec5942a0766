/*
 * Gives every caller of createSession the same MemSession, so all sessions from one provider share
 * the same data; close and flush have nothing to release or write.
 */
package de.brilaro.jkvc.mem;

import de.brilaro.jkvc.KVCException;
import de.brilaro.jkvc.Session;
import de.brilaro.jkvc.SessionProvider;

public class MemSessionProvider implements SessionProvider {

	private MemSession session = new MemSession();
	
	@Override
	public Session createSession() throws KVCException {
		return session;
	}

	@Override
	public void close() throws KVCException {
	}

	@Override
	public void flush() throws KVCException {
	}

}
