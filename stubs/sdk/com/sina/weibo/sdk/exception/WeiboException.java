/* Stand-in for the Sina Weibo SDK, which no package registry serves: only the members the app calls. */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
