/*
 * Gson-mapped error envelope whose only field holds the error status.
 */
package de.brilaro.googlephotos.rest.v1;

public class Error {
    public Status error;
}
