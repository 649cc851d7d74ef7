/* Part of the replacement backend server (see StubServer): goods on sale, collections and orders. */
package com.velneria.server;

class SaleApi {

	static void register(StubServer s) {
	}
}
