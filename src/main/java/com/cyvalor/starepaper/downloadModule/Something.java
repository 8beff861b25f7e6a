/*
 * Declares a generic producer of one value whose call may throw any exception.
 */
package com.cyvalor.starepaper.downloadModule;

public interface Something<T> {
    T whichDoes() throws Exception;
}
