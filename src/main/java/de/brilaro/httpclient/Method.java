/*
 * Enumerates the four HTTP request methods POST, GET, PUT and DELETE.
 */
package de.brilaro.httpclient;

public enum Method
{
    POST, GET, PUT, DELETE
}
