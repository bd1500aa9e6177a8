/*
 * An alert dialog titled "Wishlist" that reports its dismissal to the listener passed in.
 */
package com.galtero.ui.action;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class WishlistDialog extends AlertDialog {

	public WishlistDialog(Context context, int issueId, int maxItems,
			DialogInterface.OnDismissListener listener) {
		super(context);
		setTitle("Wishlist");
		setOnDismissListener(listener);
	}
}
