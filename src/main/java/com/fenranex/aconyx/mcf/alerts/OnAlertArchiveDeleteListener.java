package com.fenranex.aconyx.mcf.alerts;

import java.util.List;

/**
 * Handles archive/unarchived/deleted requests for alert.
 */
public interface OnAlertArchiveDeleteListener {
    /**
     * Handle success when user archive alert(s)
     */
    void onAlertArchiveSuccess(final Alert alert);

    /**
     * Handle success when user unarchive alert(s)
     */
    void onAlertUnArchiveSuccess(final Alert alert);

    /**
     * Handle success when alert(s) are deleted successfully.
     */
    void onAlertsDeleteSuccess(List<Alert> deleteAlertList);

    /**
     * Receives either a message resolved from an error or the generic string resource.
     */
    void onFailure(final String errorMsg);
}
