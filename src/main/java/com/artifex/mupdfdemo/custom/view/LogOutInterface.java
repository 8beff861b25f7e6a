package com.artifex.mupdfdemo.custom.view;

/**
 * This is interface to log the current users out
 */
public interface LogOutInterface {
    /**
     * Implementers log the current user out when this is called.
     */
    void doKickUserOut();
}
