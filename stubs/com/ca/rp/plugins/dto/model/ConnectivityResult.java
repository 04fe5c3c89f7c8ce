// Stand-in for the CDD plug-in SDK (no registry serves it): only what this plug-in calls.
package com.ca.rp.plugins.dto.model;

public class ConnectivityResult {

    private boolean success;
    private String errorMessage;

    public ConnectivityResult(boolean success, String errorMessage) {
        this.success = success;
        this.errorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
