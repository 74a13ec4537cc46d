// Stand-in for the Facebook SDK (com.facebook): the answer of a login or a dialog.
package com.facebook;

public interface FacebookCallback<RESULT> {
	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
