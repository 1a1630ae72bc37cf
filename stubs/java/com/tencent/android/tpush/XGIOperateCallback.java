/*
 * Stand-in for Tencent XG push's XGIOperateCallback: the answer to a register or unregister
 * request.
 */
package com.tencent.android.tpush;

public interface XGIOperateCallback {

	/** data: the device token on register. */
	public void onSuccess(Object data, int flag);

	public void onFail(Object data, int errCode, String msg);
}
