/*
 * Click callback that passes a string tag along with the view and position.
 */
package com.bravonex.pipcamera.listener;

import android.view.View;

public interface CustomItemClickListenerPIPTrending {

    void onItemClick(View v, int position, String tag);

}
