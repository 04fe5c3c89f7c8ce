/*
 * Sends an email for an external task by combining endpoint properties with task properties. It
 * checks that the task gives TO and SUBJECT, validates the addresses in both maps, and builds the
 * session and message from the endpoint properties. It then replaces the From address with
 * task-level values where given and sends using the task properties. Each failure is turned into a
 * FAILED result with a readable message. Session debug traffic is captured in memory and logged
 * after a successful send.
 */
package com.ca.cdd.email_plugin.services.impl;

import com.ca.cdd.email_plugin.exceptions.InvalidInputException;
import com.ca.cdd.email_plugin.services.SendEmailService;
import com.ca.cdd.email_plugin.utils.Constants;
import com.ca.cdd.email_plugin.utils.EmailPluginUtils;
import com.ca.cdd.email_plugin.utils.ValidatorUtils;
import com.ca.cdd.plugins.shared.exceptions.GenericPluginException;
import com.ca.cdd.plugins.shared.exceptions.PluginMissingInputException;
import com.ca.rp.plugins.dto.model.ExternalTaskInputs;
import com.ca.rp.plugins.dto.model.ExternalTaskResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.mail.Address;
import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendEmailServiceImpl implements SendEmailService {

    private static final Logger logger = LoggerFactory.getLogger(SendEmailServiceImpl.class);

    @Override
    public ExternalTaskResult sendEmail(ExternalTaskInputs taskInputs) {
        // Collects session debug output passed to getSessionInstance. It is logged as UTF-8 after
        // sending and closed in the finally block.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Session session = null;
        Map<String, String> endPointProperties = taskInputs.getEndPointProperties();
        Map<String, String> taskProperties = taskInputs.getTaskProperties();
        ExternalTaskResult output;

        try {
            logger.debug("sendEmail method start.");
            // TO and SUBJECT must come from the task, not the endpoint.
            ValidatorUtils.validateMandatoryParameters(taskProperties,
                    Constants.TO, Constants.SUBJECT);
            EmailPluginUtils.validateEmailAddresses(endPointProperties, Constants.FROM_ADDRESS);
            EmailPluginUtils.validateEmailAddresses(taskProperties, Constants.TO, Constants.CC,
                    Constants.BCC, Constants.FROM_ADDRESS);
            // The session and the base message come only from endpoint properties. The task can
            // change the From address afterwards but nothing in the session.
            session = EmailPluginUtils.getSessionInstance(endPointProperties, baos);
            MimeMessage msg = EmailPluginUtils.createMessage(session, endPointProperties);
            // Must run after createMessage, since it reads the From already set on the message,
            // and before the send, so the send uses the final From and Sender.
            overrideEndpointProperties(endPointProperties, taskProperties, msg);
            // Recipients, subject and the rest are applied from the task properties at send time.
            EmailPluginUtils.setPropertiesAndSendMail(msg, taskProperties);
            logger.debug("Printing Request/Response Traffic");
            String requestResponseTrafficLog = new String(baos.toByteArray(), StandardCharsets.UTF_8);
            logger.debug(requestResponseTrafficLog);
            logger.debug("Email sent.");
            output = ExternalTaskResult.createResponseForFinished(Constants.FINISHED, Constants.EMAIL_SENT);
        } catch (InvalidInputException e) {
            logger.error("Send Email failed due to ='{}'", e.getMessage(), e);
            String errorMessage = "Input Error: '" + EmailPluginUtils.createErrorMessage(e);
            output = createResponseForFailure(errorMessage);
            return output;
        } catch (PluginMissingInputException e) {
            logger.error("Send Email failed due to ='{}'", e.getMessage(), e);
            String errorMessage = "Missing Input Error: '" + EmailPluginUtils.createErrorMessage(e);
            output = createResponseForFailure(errorMessage);
            return output;
        } catch (AuthenticationFailedException e) {
            logger.error("Authentication error", e);
            String errorMessage = "Authentication Error: Invalid Username or Password";
            output = createResponseForFailure(errorMessage);
            return output;
        } catch (MessagingException e) {
            logger.error("Send Email failed due to ='{}'", e.getMessage(), e);
            String errorMessage = EmailPluginUtils.createErrorMessage(e);
            // A socket timeout arrives as the chained next exception and gets a fixed message.
            // Other messaging errors keep the utility's text.
            Exception nextException = e.getNextException();
            if (nextException instanceof SocketTimeoutException) {
                errorMessage = "Email Plugin Error: Read timeout";
            }
            output = createResponseForFailure(errorMessage);
            return output;
        } catch (Exception e) {
            logger.error("Send Email failed due to ='{}'", e.getMessage(), e);
            String errorMessage = "Email Plugin Error: " + EmailPluginUtils.createErrorMessage(e);
            output = createResponseForFailure(errorMessage);
            return output;
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    logger.error("Failed to close output stream");
                }
            }
            // Closes the session's debug stream in addition to the in-memory buffer.
            if (session != null && session.getDebugOut() != null) {
                session.getDebugOut().close();
            }
        }
        return output;
    }

    /**
     * Chooses the final From from task and endpoint values and keeps the endpoint's original From
     * as Sender. For example, with a task display name "Ops" and no task address, the result is
     * the endpoint address shown as "Ops". With neither a task address nor a task display name,
     * the original From is kept.
     */
    private void overrideEndpointProperties(Map<String, String> endpointProperties, Map<String, String> taskProperties,
                                            MimeMessage msg) throws UnsupportedEncodingException, MessagingException {
        Address fromAddress = null;
        Address sender = null;
        if (msg == null) {
            throw new GenericPluginException("Message is null");
        }
        // With no From on the message, both fromAddress and sender stay null unless a task value
        // supplies one below.
        if (msg.getFrom() == null) {
            logger.warn("Message doesn't contain from addresses.");
        } else {
            fromAddress = msg.getFrom()[0];
            // Sender keeps the endpoint's first From address even when the task replaces From.
            sender = fromAddress;
        }
        String fromAddressTask = taskProperties.get(Constants.FROM_ADDRESS);
        String fromAddressEP = endpointProperties.get(Constants.FROM_ADDRESS);
        String displayNameTask = taskProperties.get(Constants.SENDER_DISPLAY_NAME);
        String displayNameEP = endpointProperties.get(Constants.SENDER_DISPLAY_NAME);
        if (StringUtils.isNotBlank(fromAddressTask) && StringUtils.isNotBlank(displayNameTask)) {
            fromAddress = new InternetAddress(fromAddressTask, displayNameTask);
        } else if (StringUtils.isNotBlank(displayNameTask)) {
            fromAddress = new InternetAddress(fromAddressEP, displayNameTask);
        } else if (StringUtils.isNotBlank(fromAddressTask)) {
            // The endpoint display name may be null here, in which case the address has no
            // personal name.
            fromAddress = new InternetAddress(fromAddressTask, displayNameEP);
        }
        logger.debug("InternetAddress: {}", fromAddress != null ? fromAddress : "");
        // In JavaMail, a null argument removes the header, so with no From on the message and no
        // task values, both From and Sender end up absent.
        msg.setFrom(fromAddress);
        msg.setSender(sender);
    }

    /**
     * Uses the FAILED status constant so every error branch reports the same status with its own
     * message.
     */
    private static ExternalTaskResult createResponseForFailure(String errorMessage) {
        return ExternalTaskResult.createResponseForFailure(Constants.FAILED, errorMessage);
    }
}
