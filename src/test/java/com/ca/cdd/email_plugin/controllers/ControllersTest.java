/*
 * Runs the email plug-in's connectivity check and its send-email task against an in-process
 * GreenMail SMTP server, then checks either what reached each recipient's mailbox or which error
 * text came back. Each test starts from the endpoint() and task() property maps, changes one or
 * two entries, and passes them to connect() or execute(). Those helpers wrap the maps in the SDK
 * input objects and call a new controller. Failure cases also assert that the server received no
 * message at all.
 */
package com.ca.cdd.email_plugin.controllers;

import com.ca.rp.plugins.dto.model.ConnectivityInput;
import com.ca.rp.plugins.dto.model.ConnectivityResult;
import com.ca.rp.plugins.dto.model.ExternalTaskInputs;
import com.ca.rp.plugins.dto.model.ExternalTaskResult;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ControllersTest {

    /**
     * The server takes a dynamic port, which endpoint() reads back. The only account it defines is
     * cdd/secret, and the endpoint logs in with that pair. The wrong-password test depends on this
     * account being the only one.
     */
    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort())
            .withConfiguration(GreenMailConfiguration.aConfig().withUser("cdd@example.com", "cdd", "secret"));

    @Test
    void connectivityTestMailsEveryToAddress() throws Exception {
        Map<String, String> endpoint = endpoint();
        // Two addresses joined by a semicolon; the test expects one delivery into each of the two
        // inboxes.
        endpoint.put("to", "a@example.com;b@example.com");

        ConnectivityResult result = connect(endpoint);

        assertTrue(result.isSuccess(), result.getErrorMessage());
        for (String address : new String[]{"a@example.com", "b@example.com"}) {
            // inbox() also asserts exactly one message per address, so a repeated send fails here
            // too.
            assertEquals("CDD Email Plug-in - Test Email", inbox(address).getSubject());
        }
    }

    @Test
    void sendEmailTaskMailsToCcAndBcc() throws Exception {
        Map<String, String> task = task();
        task.put("cc", "c@example.com");
        task.put("bcc", "d@example.com");
        task.put("fromAddress", "release@example.com");
        task.put("senderDisplayName", "Release bot");

        ExternalTaskResult result = execute(endpoint(), task);

        assertEquals(ExternalTaskResult.State.FINISHED, result.getState());
        assertEquals("Email Sent", result.getDetails());
        for (String address : new String[]{"a@example.com", "c@example.com", "d@example.com"}) {
            MimeMessage message = inbox(address);
            assertEquals("Release 1.2", message.getSubject());
            assertEquals("Deployed to production", GreenMailUtil.getBody(message));
            assertEquals(new InternetAddress("release@example.com", "Release bot"), message.getFrom()[0]);
            // Sender is expected to keep the endpoint's address even though From was overridden by
            // the task.
            assertEquals("cdd@example.com", ((InternetAddress) message.getSender()).getAddress());
        }
    }

    @Test
    void invalidInputNamesTheField() {
        Map<String, String> task = task();
        // An empty subject must be reported as an input error before anything is sent.
        task.put("subject", "");
        assertEquals("Input Error: 'subject is empty'", execute(endpoint(), task).getDetails());

        // A fresh map is needed so the empty subject above does not trigger first and hide the cc
        // error.
        task = task();
        task.put("cc", "not-an-address");
        assertEquals("Input Error: 'Invalid Email Address: not-an-address in Input Field: CC'",
                execute(endpoint(), task).getDetails());

        Map<String, String> endpoint = endpoint();
        // One bad address among valid ones fails the whole connectivity test, and the field is
        // named TO in capitals.
        endpoint.put("to", "a@example.com;oops");
        assertEquals("Input Error: 'Invalid Email Address: oops in Input Field: TO'",
                connect(endpoint).getErrorMessage());
        assertEquals(0, greenMail.getReceivedMessages().length);
    }

    @Test
    void wrongPasswordIsAnAuthenticationError() {
        Map<String, String> endpoint = endpoint();
        endpoint.put("password", "wrong");

        // The task path and the connectivity path are both expected to give the same text for a
        // rejected login.
        ExternalTaskResult result = execute(endpoint, task());
        assertEquals(ExternalTaskResult.State.FAILED, result.getState());
        assertEquals("Authentication Error: Invalid Username or Password", result.getDetails());
        assertEquals("Authentication Error: Invalid Username or Password", connect(endpoint).getErrorMessage());
        assertEquals(0, greenMail.getReceivedMessages().length);
    }

    @Test
    void otherActionIsUnknownAndHandsBackTheContext() {
        ExternalTaskInputs inputs = new ExternalTaskInputs();
        inputs.setTaskProperties(task());
        // The test expects this context map to come back unchanged on the failed result.
        inputs.setExecutionContext(Collections.singletonMap("executionId", "42"));

        // Any action name other than the "execute" used by the execute() helper is expected to
        // fail without sending.
        ExternalTaskResult result = new SendEmailController().execute("cancel", inputs);

        assertEquals(ExternalTaskResult.State.FAILED, result.getState());
        assertEquals("Unknown Action", result.getMessage());
        assertEquals(inputs.getExecutionContext(), result.getExecutionContext());
        assertEquals(0, greenMail.getReceivedMessages().length);
    }

    /**
     * Builds a new mutable map on each call, so a test can change entries without affecting other
     * tests. The port is read from the running server.
     */
    private static Map<String, String> endpoint() {
        Map<String, String> endpoint = new HashMap<>();
        endpoint.put("host", "localhost");
        endpoint.put("port", String.valueOf(greenMail.getSmtp().getPort()));
        endpoint.put("username", "cdd");
        endpoint.put("password", "secret");
        endpoint.put("fromAddress", "cdd@example.com");
        endpoint.put("to", "ops@example.com");
        endpoint.put("senderDisplayName", "CDD");
        return endpoint;
    }

    /**
     * The smallest task that sends: one to address, a subject and a body. There is no cc or bcc.
     */
    private static Map<String, String> task() {
        Map<String, String> task = new HashMap<>();
        task.put("to", "a@example.com");
        task.put("subject", "Release 1.2");
        task.put("body", "Deployed to production");
        return task;
    }

    private static ConnectivityResult connect(Map<String, String> endpoint) {
        ConnectivityInput input = new ConnectivityInput();
        input.setEndPointProperties(endpoint);
        return new ConnectivityController().connectivityTest(input);
    }

    private static ExternalTaskResult execute(Map<String, String> endpoint, Map<String, String> task) {
        ExternalTaskInputs inputs = new ExternalTaskInputs();
        inputs.setEndPointProperties(endpoint);
        inputs.setTaskProperties(task);
        return new SendEmailController().execute("execute", inputs);
    }

    /** the one message in the mailbox of the given address */
    private static MimeMessage inbox(String address) throws Exception {
        // The delivered message is read from GreenMail's own store under the user for that
        // address, not fetched over IMAP.
        List<StoredMessage> messages = greenMail.getManagers().getImapHostManager()
                .getInbox(greenMail.getUserManager().getUserByEmail(address)).getMessages();
        assertEquals(1, messages.size(), address);
        return messages.get(0).getMimeMessage();
    }
}
