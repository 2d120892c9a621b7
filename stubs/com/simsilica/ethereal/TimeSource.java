/*
 * Replacement: the time source interface of an unpublished networking library.
 * The client's connection hands out the implementation.
 */
package com.simsilica.ethereal;

/**
 *  Supplies a time in nanoseconds.
 */
public interface TimeSource {

    public long getTime();
}
