package stubserver;

/**
 * Stub server endpoints: nearby posts, parties lists, provinces, cities and areas.
 */
class FriendsApi {
	static void register(StubServer s) {
	}
}
