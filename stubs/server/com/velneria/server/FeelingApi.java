/* Part of the replacement backend server (see StubServer): feelings and their replies. */
package com.velneria.server;

class FeelingApi {

	static void register(StubServer s) {
	}
}
