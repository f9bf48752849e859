/*
 * Callback that the discount dialog runs when it is validated or cancelled.
 */
package com.zalsatro.tablet.act.order;

public interface MyDialogListener {
     void OnCloseDialog();
}
