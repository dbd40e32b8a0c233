/* Stand-in for the Tencent QQ open SDK, which no package registry serves: only the members the app calls. */
package com.tencent.open.utils;

public final class HttpUtils {
    public static class NetworkUnavailableException extends Exception {
    }

    public static class HttpStatusException extends Exception {
    }
}
