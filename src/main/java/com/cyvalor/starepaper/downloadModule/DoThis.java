/*
 * Outcome callback: ifOK receives the result, and ifNotOK receives the exception that ended the
 * work.
 */
package com.cyvalor.starepaper.downloadModule;

public interface DoThis<T> {
    void ifOK(T object);
    void ifNotOK(Exception e);
}
