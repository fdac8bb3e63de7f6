/*
 * A plain holder for a named coordinate, with no persistence methods or content URI.
 */
package com.soltevex.teamleader.model;

public class Place {

    public String name;
    public double latitude;
    public double longitude;
}
