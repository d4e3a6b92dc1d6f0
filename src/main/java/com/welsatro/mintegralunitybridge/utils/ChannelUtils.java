/*
 * Reaches an internal SDK static method through reflection so the bridge can set a channel value.
 * setChannel looks up the class by name and hands off to invokeStaticMethod, which makes the
 * declared method accessible and invokes it with a null receiver. Failures at either step are
 * printed and swallowed, so callers never see an error.
 */
package com.welsatro.mintegralunitybridge.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ChannelUtils {


    public ChannelUtils() {
    }

    // Passes the channel value to a static method of an internal SDK class via reflection.
    public static void setChannel(String channel) {
        try {
            Class<?> aaClass = Class.forName("com.mintegral.msdk.base.common.net.Aa");
            invokeStaticMethod(aaClass, "b", new Class[]{String.class}, new Object[]{channel});
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the invoked method's result, or null if lookup, access or invocation fails;
     * getDeclaredMethod finds only methods declared directly on clazz, not inherited ones.
     */
    public static Object invokeStaticMethod(Class<?> clazz, String methodName, Class<?>[] types, Object[] values) {
        Method method = null;

        try {
            method = clazz.getDeclaredMethod(methodName, types);
            // Lets invoke reach a non-public method; without it, invoke would throw
            // IllegalAccessException.
            method.setAccessible(true);
            return method.invoke(null, values);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return null;
    }
}
