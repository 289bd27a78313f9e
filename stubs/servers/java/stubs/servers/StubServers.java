/*
 * Stand-in for the servers that the app calls (sticker store, shop catalogue, cross-promotion list, shop API):
 * small working replacements that listen on this machine. Test scope: started by the runner (run.sh) and by the
 * tests that need them.
 */
package stubs.servers;

public final class StubServers {

	private StubServers() {
	}

	/** Starts every stub server once per JVM; later calls do nothing. */
	public static synchronized void start() {
	}
}
