/* Stand-in for the EaseMob IM SDK (not served): told when the IM connection comes up or goes down. */
package com.easemob;

public interface EMConnectionListener {

	void onConnected();

	void onDisconnected(int error);
}
