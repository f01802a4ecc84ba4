// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), written from the project's calls.
package com.google.android.gms.ads;

import com.google.android.gms.ads.mediation.NetworkExtras;

import java.util.ArrayList;
import java.util.List;

/**
 * What an ad load asks for: the test devices and the extras of the mediated networks.
 */
public class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "emulator";
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private final List<String> mTestDevices = new ArrayList<String>();
    private final List<NetworkExtras> mNetworkExtras = new ArrayList<NetworkExtras>();

    public static class Builder {

        private final AdRequest mRequest = new AdRequest();

        public Builder addTestDevice(String deviceId) {
            mRequest.mTestDevices.add(deviceId);
            return this;
        }

        public Builder addNetworkExtras(NetworkExtras extras) {
            mRequest.mNetworkExtras.add(extras);
            return this;
        }

        public AdRequest build() {
            // Unlike the real builder, later calls change requests already built.
            return mRequest;
        }
    }
}
