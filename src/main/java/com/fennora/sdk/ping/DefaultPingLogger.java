/*
 * Implements PingLogger by writing each line to the debug log under the tag PingUtil.
 */
package com.fennora.sdk.ping;

import com.fennora.sdk.utils.SenLogger;

public class DefaultPingLogger implements PingLogger {
    @Override
    public void log(String line) {
        SenLogger.d("PingUtil", "line---- " + line);
    }
}
