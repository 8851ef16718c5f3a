/* Stand-in for the MoPub ads SDK (not served): no ad ever fills, so each request answers with its failure callback on the main thread. */
package com.mopub.nativeads;

/**
 * Only NETWORK_NO_FILL here; MoPub defines many more codes.
 */
public enum NativeErrorCode { NETWORK_NO_FILL }
