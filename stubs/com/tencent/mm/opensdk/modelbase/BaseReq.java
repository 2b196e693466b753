// Stand-in for the WeChat open SDK: BaseReq, the base of the requests handed to IWXAPI.sendReq.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
