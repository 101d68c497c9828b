package stubserver;

/**
 * Stub server endpoints: mall categories, banners, goods, favourites.
 */
class MallApi {
	static void register(StubServer s) {
	}
}
