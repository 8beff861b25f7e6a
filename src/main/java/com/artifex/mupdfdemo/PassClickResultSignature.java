package com.artifex.mupdfdemo;

/**
 * A tap that focused a signature field; state is the field's signing state as the native side
 * reports it.
 */
public class PassClickResultSignature extends PassClickResult {
    public final int state;

    public PassClickResultSignature(boolean changed, int state) {
        super(changed);
        this.state = state;
    }
}
