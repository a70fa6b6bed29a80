/*
 * Told which item of a list was tapped: the tapped view and the item's position.
 */
package com.fenvilio.daydayup.views.viewlistener;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
