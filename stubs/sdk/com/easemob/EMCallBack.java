/* Stand-in for the EaseMob IM SDK (not served): the answer of a login or send, delivered on the main thread. */
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
