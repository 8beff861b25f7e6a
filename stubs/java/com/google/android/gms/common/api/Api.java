// Stand-in for Play services' Api: the real Play services artifacts are not on this class path.
// Only names an API (e.g. Plus.API) that GoogleApiClient.Builder.addApi accepts.
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
