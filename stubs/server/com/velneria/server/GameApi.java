/* Part of the replacement backend server (see StubServer): the AR game: settings, coupons to catch, fates. */
package com.velneria.server;

class GameApi {

	static void register(StubServer s) {
	}
}
