/* Stand-in for the Tencent WeChat open SDK (com.tencent.mm.sdk), which no package registry serves: only the members the app calls. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
