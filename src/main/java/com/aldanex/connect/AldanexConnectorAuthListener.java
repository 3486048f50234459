/*
 * Callbacks for the outcome of the authorization dialog: completed values, error or cancel.
 */
package com.aldanex.connect;

import android.os.Bundle;

public interface AldanexConnectorAuthListener {
	public void onComplete(Bundle values);
	public void onError();
	public void onCancel();
}
