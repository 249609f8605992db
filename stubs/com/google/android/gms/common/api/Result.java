// Stand-in for Google Play services (maps/places/common): not the real library; what every API call answers with.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
