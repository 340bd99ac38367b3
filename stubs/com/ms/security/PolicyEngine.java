// Stand-in for the Microsoft VM's browser security API (com.ms.security.PolicyEngine).
// The code calls it only when Session.isIE() is true, which on a desktop JVM it never is.
package com.ms.security;

public class PolicyEngine {
	/**
	 * Empty here; the Microsoft VM asserts the permission for its caller.
	 */
	public static void assertPermission(PermissionID id) {
	}
}
