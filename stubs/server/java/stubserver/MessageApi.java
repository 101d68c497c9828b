package stubserver;

/**
 * Stub server endpoints: love mailbox letters.
 */
class MessageApi {
	static void register(StubServer s) {
	}
}
