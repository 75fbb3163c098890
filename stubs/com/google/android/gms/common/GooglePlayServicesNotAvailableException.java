/* Stand-in for Google Play services (see PlaceAutocomplete): never thrown here. */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
