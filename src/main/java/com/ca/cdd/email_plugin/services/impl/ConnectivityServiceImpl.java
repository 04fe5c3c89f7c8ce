/*
 * Tests an email endpoint by sending a fixed test message built from the endpoint properties
 * alone. First it validates the From and To addresses and writes the test subject and body into
 * that same map. Then the shared utilities build a session and a message and send it. Each failure
 * is mapped to a readable error on a result that starts out unsuccessful. The session's debug
 * traffic is collected in memory and logged after a successful send.
 */
package com.ca.cdd.email_plugin.services.impl;

import com.ca.cdd.email_plugin.controllers.ConnectivityController;
import com.ca.cdd.email_plugin.exceptions.InvalidInputException;
import com.ca.cdd.email_plugin.services.ConnectivityService;
import com.ca.cdd.email_plugin.utils.Constants;
import com.ca.cdd.email_plugin.utils.EmailPluginUtils;
import com.ca.cdd.plugins.shared.exceptions.PluginMissingInputException;
import com.ca.rp.plugins.dto.model.ConnectivityInput;
import com.ca.rp.plugins.dto.model.ConnectivityResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectivityServiceImpl implements ConnectivityService {

    /**
     * Entries are logged under the controller class's name rather than this class's name.
     */
    private static final Logger logger = LoggerFactory.getLogger(ConnectivityController.class);

    @Override
    public ConnectivityResult testConnectivity(ConnectivityInput connectivityInput) {
        logger.debug("start connectivity test");
        // This stream is handed to getSessionInstance. Its bytes are logged as UTF-8 after the
        // send, and it is closed in the finally block.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Session session = null;
        Map<String, String> endPointProperties = connectivityInput.getEndPointProperties();
        // The result starts as a failure. It becomes a success only once setPropertiesAndSendMail
        // returns without throwing.
        ConnectivityResult connectivityResult = new ConnectivityResult(false, null);
        try {
            EmailPluginUtils.validateEmailAddresses(endPointProperties, Constants.FROM_ADDRESS, Constants.TO);
            // Overwrites SUBJECT and BODY in the caller's own map. This must happen before
            // setPropertiesAndSendMail, which receives the same map, so any subject or body
            // supplied by the endpoint is replaced.
            setTestSubjectAndBody(endPointProperties);
            session = EmailPluginUtils.getSessionInstance(endPointProperties, baos);
            MimeMessage msg = EmailPluginUtils.createMessage(session, endPointProperties);
            EmailPluginUtils.setPropertiesAndSendMail(msg, endPointProperties);
            logger.debug("Printing Request/Response Traffic");
            String requestResponseTrafficLog = new String(baos.toByteArray(), StandardCharsets.UTF_8);
            logger.debug(requestResponseTrafficLog);
            logger.debug("Test Mail sent.");
            connectivityResult.setSuccess(true);
        } catch (InvalidInputException e) {
            logger.error("Input for connectivity test is wrong.", e);
            String errorMessage = "Input Error: '" + EmailPluginUtils.createErrorMessage(e);
            setConnectivityFail(connectivityResult, errorMessage);
            return connectivityResult;
        } catch (PluginMissingInputException e) {
            logger.error("Input for connectivity test is Missing.", e);
            String errorMessage = "Missing Input Error: '" + EmailPluginUtils.createErrorMessage(e);
            setConnectivityFail(connectivityResult, errorMessage);
            return connectivityResult;
        } catch (AuthenticationFailedException e) {
            logger.error("Authentication for connectivity test failed", e);
            String errorMessage = "Authentication Error: Invalid Username or Password";
            setConnectivityFail(connectivityResult, errorMessage);
            return connectivityResult;
        } catch (MessagingException e) {
            logger.error("Connectivity test failed due to ='{}'", e.getMessage(), e);
            String errorMessage = EmailPluginUtils.createErrorMessage(e);
            // A timeout shows up only as the chained next exception. It is replaced with a fixed
            // timeout message, while other messaging errors keep the utility's text.
            Exception nextException = e.getNextException();
            if (nextException instanceof SocketTimeoutException) {
                errorMessage = "Email Plugin Error: Read timeout";
            }
            setConnectivityFail(connectivityResult, errorMessage);
            return connectivityResult;
        } catch (Exception e) {
            logger.error("Connectivity test failed due to ='{}'", e.getMessage(), e);
            String errorMessage = "Email Plugin Error: " + EmailPluginUtils.createErrorMessage(e);
            setConnectivityFail(connectivityResult, errorMessage);
            return connectivityResult;
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    logger.error("Failed to close output stream");
                }
            }
            // Closes the session's debug stream, which is separate from the in-memory stream
            // closed above.
            if (session != null && session.getDebugOut() != null) {
                session.getDebugOut().close();
            }
        }
        return connectivityResult;
    }

    private static void setTestSubjectAndBody(Map<String, String> endPointProperties) {
        endPointProperties.put(Constants.SUBJECT, Constants.TEST_SUBJECT);
        endPointProperties.put(Constants.BODY, Constants.TEST_BODY);
    }

    private static void setConnectivityFail(ConnectivityResult connectivityResult, String errorMessage) {
        connectivityResult.setSuccess(false);
        connectivityResult.setErrorMessage(errorMessage);
    }
}
