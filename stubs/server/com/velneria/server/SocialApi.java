/* Part of the replacement backend server (see StubServer): friends, friend requests and chat messages. */
package com.velneria.server;

class SocialApi {

	static void register(StubServer s) {
	}
}
