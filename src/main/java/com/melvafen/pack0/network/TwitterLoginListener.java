/*
 * Single-method callback that passes a login state as a boolean.
 */
package com.melvafen.pack0.network;

public interface TwitterLoginListener {
	public void onOkClickedListsner(boolean isLoggedIn);

}
