/*
 * Stand-in for Google Mobile Ads (not served here; no ad network is reached): initialisation
 * completes at once, and requests carry their configuration nowhere.
 */
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {
    private RequestConfiguration() {
    }

    public static class Builder {
        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
