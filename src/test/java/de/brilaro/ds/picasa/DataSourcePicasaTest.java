/*
 * Checks that a Picasa error of type InvalidGrant, here carrying an HTTP 400 body, comes out of
 * DataSourcePicasa.mapErr as a data source error of type AuthenticationDenied.
 */
package de.brilaro.ds.picasa;

import static org.junit.Assert.assertEquals;

import de.brilaro.picasa.PicasaErr;
import de.brilaro.picasa.PicasaErrorType;

import org.junit.Test;

import std.Result;
import std.datasource.DSErr;

/** The Picasa service's errors as the data source reports them. */
public class DataSourcePicasaTest {
    @Test
    public void anInvalidGrantIsADeniedSignIn() {
        Result<Object, PicasaErr> answer = Result.err(new PicasaErr(PicasaErrorType.InvalidGrant, "400: {\"error\":\"invalid_grant\"}"));
        assertEquals(DSErr.DSErrType.AuthenticationDenied, DataSourcePicasa.mapErr(answer).getErr().getType());
    }
}
