/* Stand-in for Google Play services (see com.google.android.gms.auth.api.Auth): never raised here. */
package com.google.android.gms.common;

public class ConnectionResult {
}
