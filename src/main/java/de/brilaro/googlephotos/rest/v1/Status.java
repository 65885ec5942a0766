/*
 * Gson-mapped error status: a numeric code, a message, and a status mapped onto Code.
 */
package de.brilaro.googlephotos.rest.v1;

import de.brilaro.google.Code;

public class Status
{

    public int code;
    public String message;
    public Code status;

}
