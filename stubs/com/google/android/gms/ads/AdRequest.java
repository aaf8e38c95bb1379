package com.google.android.gms.ads;

/**
 * Stand-in for Play Services ads' AdRequest: a request with no targeting.
 */
public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
