package de.brilaro.vfs.smb.ds;

import jcifs.smb.NtlmPasswordAuthenticator;

import std.Err;
import std.Function;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.DataSourceTransaction;

/**
 * The network shares (SMB/CIFS) as a data source, id "cifs": it holds the host and the
 * credentials that SmbTransaction reads and updates under the lock on this object; every
 * execute runs on a new SmbTransaction. No host means not logged in.
 */
public class DataSourceSmb implements DataSource {
    public static final String ID = "cifs";

    private String host;
    private NtlmPasswordAuthenticator credentials;

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public <T> Result<T, DSErr> execute(IsolationLevel isolationLevel, Function<Result<T, DSErr>, DataSourceTransaction> transaction) {
        SmbTransaction tx;
        try {
            tx = new SmbTransaction(isolationLevel, this);
        } catch (Err.ErrException e) {
            return Result.err((DSErr) e.getErrCause());
        }
        return transaction.apply(tx);
    }

    String getHost() {
        return host;
    }

    void setHost(String host) {
        this.host = host;
    }

    /** Null for anonymous access. */
    NtlmPasswordAuthenticator getCredentials() {
        return credentials;
    }

    void setCredentials(NtlmPasswordAuthenticator credentials) {
        this.credentials = credentials;
    }

    /** Forgets host and credentials. */
    void logout() {
        host = null;
        credentials = null;
    }
}
