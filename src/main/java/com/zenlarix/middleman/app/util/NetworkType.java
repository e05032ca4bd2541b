/*
 * Result of NetUtil.getNetworkType; NETWORK_NO means there is no connected active network.
 */
package com.zenlarix.middleman.app.util;

public enum NetworkType {
    NETWORK_WIFI,
    NETWORK_MOBILE,
    NETWORK_UNKNOWN,
    NETWORK_NO
}
