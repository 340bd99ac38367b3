// Stand-in for Netscape's browser security API (netscape.security.PrivilegeManager).
// The code calls it only when Session.isNetscape() is true, which on a desktop JVM it never is.
package netscape.security;

public class PrivilegeManager {
	/**
	 * Empty here; Netscape grants the privilege or throws when it is refused.
	 */
	public static void enablePrivilege(String privilege) {
	}
}
