/* Stand-in for the Tencent QQ SDK (not served): receives the answer of a sign-in or user-info request. */
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
