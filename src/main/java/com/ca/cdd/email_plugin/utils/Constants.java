/*
 * Holds string keys for endpoint property maps, plus fixed status texts and the subject and body
 * of a test email.
 */
package com.ca.cdd.email_plugin.utils;

/**
 * class holds constant strings
 */
public class Constants {

    public static final String HOST = "host";
    public static final String PORT = "port";
    public static final String FROM_ADDRESS = "fromAddress";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    /**
     * Only a case-insensitive "true" selects SSL on PORT; any other value, or none, uses plain
     * SMTP with STARTTLS.
     */
    public static final String USE_SECURE_CONNECTION = "useSecureConnection";
    public static final String SUBJECT = "subject";
    public static final String BODY = "body";
    /**
     * Semicolons in TO, CC and BCC lists become commas before validation.
     */
    public static final String TO = "to";
    public static final String CC = "cc";
    public static final String BCC = "bcc";
    public static final String SENDER_DISPLAY_NAME = "senderDisplayName";
    public static final String FINISHED = "Finished";
    public static final String FAILED = "Failed";
    public static final String EMAIL_SENT = "Email Sent";
    public static final String TEST_BODY = "The email plug-in endpoint has been configured correctly.";
    public static final String TEST_SUBJECT = "CDD Email Plug-in - Test Email";

}
