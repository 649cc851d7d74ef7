/* Part of the replacement backend server (see StubServer): coupons and gifts. */
package com.velneria.server;

class CouponApi {

	static void register(StubServer s) {
	}
}
