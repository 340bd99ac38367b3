// Stand-in for the Microsoft VM's browser security API (com.ms.security.PermissionID).
// The code uses it only when Session.isIE() is true, which on a desktop JVM it never is.
package com.ms.security;

public class PermissionID {
	public static final PermissionID SYSTEM = new PermissionID();
}
