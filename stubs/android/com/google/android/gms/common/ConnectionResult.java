/* Stand-in for Google Play services (old API): the result of connecting to the services. */
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;
}
