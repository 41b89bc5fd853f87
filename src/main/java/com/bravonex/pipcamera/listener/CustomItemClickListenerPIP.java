/*
 * Callback for a list-item click that passes the clicked view and its position.
 */
package com.bravonex.pipcamera.listener;

import android.view.View;

public interface CustomItemClickListenerPIP {

    void onItemClick(View v, int position);

}
