/*
 * Single callback for AlertView taps, where o is the AlertView that was tapped.
 */
package com.galvono.znzk.view.alertview;

public interface OnItemClickListener {
    /**
     * @param position -1 for the cancel button, else the button's index
     */
    void onItemClick(Object o, int position);
}
