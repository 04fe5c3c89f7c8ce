// Stand-in for the CDD plug-in SDK (no registry serves it): only what this plug-in calls.
package com.ca.rp.plugins.dto.model;

import java.util.Map;

public class ExternalTaskResult {

    public enum State { FINISHED, FAILED }

    private final State state;
    private final String message;
    private final String details;
    private final Map<String, Object> executionContext;

    private ExternalTaskResult(State state, String message, String details, Map<String, Object> executionContext) {
        this.state = state;
        this.message = message;
        this.details = details;
        this.executionContext = executionContext;
    }

    public static ExternalTaskResult createResponseForFinished(String message, String details) {
        return new ExternalTaskResult(State.FINISHED, message, details, null);
    }

    public static ExternalTaskResult createResponseForFailure(String message, String details) {
        return createResponseForFailure(message, details, null);
    }

    public static ExternalTaskResult createResponseForFailure(String message, String details,
                                                              Map<String, Object> executionContext) {
        return new ExternalTaskResult(State.FAILED, message, details, executionContext);
    }

    public State getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public String getDetails() {
        return details;
    }

    public Map<String, Object> getExecutionContext() {
        return executionContext;
    }
}
