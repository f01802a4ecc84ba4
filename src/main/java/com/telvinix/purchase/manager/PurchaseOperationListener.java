package com.telvinix.purchase.manager;

import com.telvinix.message.PurchaseMessage;

/**
 * Hears each completed purchase operation.
 */
public interface PurchaseOperationListener {
    /**
     * Receives the message for one finished purchase operation.
     */
    void OnPurchaseOperationComplete(PurchaseMessage message);
}
