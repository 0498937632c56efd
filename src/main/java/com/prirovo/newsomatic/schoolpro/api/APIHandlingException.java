/*
 * Carries an API failure with a numeric status code and a user-facing message, which default to
 * UNKNOWN_SERVER_ERROR and a generic text until they are set. The setters return the same
 * instance, so a throw site can chain them, as APIExecutor does when a response status is not 200.
 */
package com.prirovo.newsomatic.schoolpro.api;

public class APIHandlingException extends Exception implements APIConstants {
    private static final long serialVersionUID = 3518162246657138869L;
    private int statusCode = UNKNOWN_SERVER_ERROR;
    private String statusMessage = "Something went wrong pls try again.";
    
    public APIHandlingException() {
        super();
    }
    
    public APIHandlingException(String detailMessage) {
        super(detailMessage);
    }
    
    public APIHandlingException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
    
    public APIHandlingException(Throwable throwable) {
        super(throwable);
    }
    
    public int getStatusCode() {
        return statusCode;
    }
    
    public String getStatusMessage() {
        return statusMessage;
    }
    
    public APIHandlingException setStatusCode(int statusCode) {
        this.statusCode = statusCode;
        return this;
    }

    public APIHandlingException setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
        return this;
    }
}
