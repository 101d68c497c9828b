package stubserver;

/**
 * Stub server endpoints: post and party details, comments, praise, user profiles, follows, reports, search and shake.
 */
class SocialApi {
	static void register(StubServer s) {
	}
}
