/*
 * Declares a single callback method, doKickUserOut, which implementers supply and callers invoke.
 */
package com.cyvalor.starepaper.view;

public interface LogOutInterface {
	public void doKickUserOut();
}
