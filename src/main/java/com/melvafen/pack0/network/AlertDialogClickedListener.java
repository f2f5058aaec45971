package com.melvafen.pack0.network;

/*
 * this is listner to know the alert dialog is clicked
 */
public interface AlertDialogClickedListener {
	/**
	 * Takes no arguments, so an implementer cannot tell which dialog fired it.
	 */
	void onOkClickedListsner();

}
