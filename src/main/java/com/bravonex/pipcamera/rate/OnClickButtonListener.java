package com.bravonex.pipcamera.rate;

public interface OnClickButtonListener {
    /**
     * Receives the DialogInterface constant of the rate-dialog button that was pressed.
     */
    void onClickButton(int which);
}
