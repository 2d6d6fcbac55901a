/*
 * Stand-in for FlycoDialog's button listener (not served by any registry).
 */
package com.flyco.dialog.listener;

public interface OnBtnClickL {

    void onBtnClick();
}
