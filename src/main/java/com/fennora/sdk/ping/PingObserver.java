/*
 * Empty interface that declares no methods and serves only as a type.
 */
package com.fennora.sdk.ping;

public interface PingObserver {
}
