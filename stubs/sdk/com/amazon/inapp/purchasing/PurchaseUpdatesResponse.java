// Stand-in for the Amazon In-App Purchasing SDK, written from the project's calls.
package com.amazon.inapp.purchasing;

import java.util.Set;

public final class PurchaseUpdatesResponse {

    public enum PurchaseUpdatesRequestStatus {
        SUCCESSFUL, FAILED
    }

    private final Set<Receipt> receipts;
    private final Set<String> revokedSkus;
    private final Offset offset;

    PurchaseUpdatesResponse(Set<Receipt> receipts, Set<String> revokedSkus, Offset offset) {
        this.receipts = receipts;
        this.revokedSkus = revokedSkus;
        this.offset = offset;
    }

    /**
     * Always SUCCESSFUL here; the Amazon SDK may report FAILED.
     */
    public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() {
        return PurchaseUpdatesRequestStatus.SUCCESSFUL;
    }

    public Set<Receipt> getReceipts() {
        return receipts;
    }

    public Set<String> getRevokedSkus() {
        return revokedSkus;
    }

    public Offset getOffset() {
        return offset;
    }

    /**
     * The stand-in answers with the whole history since the offset in one page.
     */
    public boolean isMore() {
        return false;
    }
}
