package stubserver;

/**
 * Stub server endpoints: cart, addresses and orders.
 */
class OrderApi {
	static void register(StubServer s) {
	}
}
