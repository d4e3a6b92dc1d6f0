/*
 * Callback that receives one line of text per log call.
 */
package com.fennora.sdk.ping;

public interface PingLogger {
    void log(String line);
}
