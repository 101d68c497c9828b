package stubserver;

/**
 * Stub server endpoints: publishing posts and parties, picture upload, my publications.
 */
class PublishApi {
	static void register(StubServer s) {
	}
}
