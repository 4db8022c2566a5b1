/*
 * Single callback a promotion fires when its display should close.
 */
package com.ixvotec.internalpush;

public interface IPromotionListener {
    void onClose();
}
