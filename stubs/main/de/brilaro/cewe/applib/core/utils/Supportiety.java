/*
 * Stand-in for the client of the maker's support-ticket service ("supportiety", a remote crash
 * report inbox that can't be had here): it files nothing; creating a ticket fails with a
 * ProtocolException, so crash reports take the app's own "could not be filed" way.
 */
package de.brilaro.cewe.applib.core.utils;

import java.io.InputStream;

public class Supportiety {
    private final String mId;

    private Supportiety(String id) {
        mId = id;
    }

    public static Supportiety createDefault(String id, String key) {
        return new Supportiety(id);
    }

    public Ticket createTicket(ApplicationDetails details) throws ProtocolException {
        throw new ProtocolException("no support service for " + mId + " (" + details.packageName + ")");
    }

    public String appendBlob(Ticket ticket, String name, InputStream data) throws ProtocolException {
        throw new ProtocolException("no support service for ticket " + ticket.getId());
    }

    public static class ApplicationDetails {
        final String packageName;
        final String versionName;
        final int versionCode;

        public ApplicationDetails(String packageName, String versionName, int versionCode) {
            this.packageName = packageName;
            this.versionName = versionName;
            this.versionCode = versionCode;
        }
    }

    public static class Ticket {
        private final String mId;

        Ticket(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }
    }

    public static class ProtocolException extends Exception {
        public ProtocolException(String message) {
            super(message);
        }
    }
}
