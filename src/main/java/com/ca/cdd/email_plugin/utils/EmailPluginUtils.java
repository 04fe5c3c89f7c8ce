package com.ca.cdd.email_plugin.utils;

import com.ca.cdd.email_plugin.exceptions.InvalidInputException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * class holds utils function related to email plugin
 */
public class EmailPluginUtils {

    private static final Logger logger = LoggerFactory.getLogger(EmailPluginUtils.class);

    /**
     * returns message instance from input session and end point properties value
     *
     * @param session           session details for authentication
     * @param endPointProperties end point properties value
     * @return MimeMessage instance
     * @throws MessagingException message creation failed
     * @throws UnsupportedEncodingException wrong type of encoding
     */
    public static MimeMessage createMessage(Session session, Map<String, String> endPointProperties)
            throws MessagingException, UnsupportedEncodingException {
        MimeMessage msg = new MimeMessage(session);
        msg.addHeader("Content-type", "text/HTML; charset=UTF-8");
        msg.addHeader("format", "flowed");
        msg.addHeader("Content-Transfer-Encoding", "8bit");
        msg.setSentDate(new Date());
        // A null display name leaves just the address. A display name that cannot be encoded
        // raises UnsupportedEncodingException.
        msg.setFrom(new InternetAddress(endPointProperties.get(Constants.FROM_ADDRESS), endPointProperties.get(Constants.SENDER_DISPLAY_NAME)));
        return msg;
    }

    /**
     * returns session instance value from end point properties
     * @param endPointProperties end point properties value
     * @param baos byte array output stream which will be used for logging
     *             email transaction through SMTP
     * @return session instance
     */
    public static Session getSessionInstance(Map<String, String> endPointProperties, ByteArrayOutputStream baos) {
        // Empty strings count as missing here, so TO must be non-empty to get a session even
        // though sending tolerates a null TO.
        ValidatorUtils.validateMandatoryParameters(endPointProperties, Constants.HOST, Constants.PORT,
                Constants.USERNAME, Constants.PASSWORD,
                Constants.FROM_ADDRESS, Constants.TO);
        logger.debug("SMTP HOST: {}", endPointProperties.get(Constants.HOST));
        logger.debug("SMTP PORT: {}", endPointProperties.get(Constants.PORT));
        final String username = endPointProperties.get(Constants.USERNAME);
        final String password = endPointProperties.get(Constants.PASSWORD);

        Properties props = new Properties();
        // Both timeouts are in milliseconds: 60000 ms is 60 s. STARTTLS is enabled whether or not
        // the secure-connection branch below also turns on SSL.
        props.put("mail.smtp.host", endPointProperties.get(Constants.HOST));
        // Socket read timeout - in ms
        props.put("mail.smtp.timeout", "60000"); // 1 minute
        // Connection timeout - in ms
        props.put("mail.smtp.connectiontimeout", "60000"); // 1 minute
        // STARTTLS, try to use TLS
        props.put("mail.smtp.starttls.enable", "true");
        // enables SSL for Secure Connection as per Connection Mode
        enableSSLIfRequired(props, endPointProperties);

        // Must run after enableSSLIfRequired, because the same props object is completed with the
        // auth flag before the session is built.
        return getSessionWithAuth(props, username, password, baos);
    }

    /**
     * sets properties to message value and sends using transport
     * @param msg message instance
     * @param properties end point properties value
     * @throws MessagingException messaging exception
     */
    public static void setPropertiesAndSendMail(MimeMessage msg, Map<String, String> properties) throws MessagingException {
        // setText stores the body as plain text in UTF-8, which replaces the Content-type header
        // set in createMessage.
        msg.setSubject(properties.get(Constants.SUBJECT), "UTF-8");
        msg.setText(properties.get(Constants.BODY), "UTF-8");
        // A missing field becomes "", which parses to no recipients. Strict parsing throws
        // AddressException on a malformed list.
        msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(
                null != properties.get(Constants.TO) ? properties.get(Constants.TO) : "", true));
        msg.setRecipients(Message.RecipientType.CC, InternetAddress.parse(
                null != properties.get(Constants.CC) ? properties.get(Constants.CC) : "", true));
        msg.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(
                null != properties.get(Constants.BCC) ? properties.get(Constants.BCC) : "", true));
        // Opens its own connection from the session's properties and authenticator, and sends to
        // TO, CC and BCC in one call.
        Transport.send(msg);
    }

    /**
     * returns session with authentication
     * @param props property associated with session
     * @param username username required for authentication
     * @param password password required for authentication
     * @param baos byte array output stream which will be used for logging
     *             email transaction through SMTP
     * @return session with authentication
     */
    private static Session getSessionWithAuth(Properties props, final String username, final String password, ByteArrayOutputStream baos) {
        // Without this flag the authenticator's credentials are not used.
        props.put("mail.smtp.auth", Boolean.TRUE.toString());

        Authenticator auth = new Authenticator() {
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(username, password);
            }
        };

        Session session = Session.getInstance(props, auth);
        try {
            // Autoflush makes each debug line land in baos as it is written. UTF-8 is always
            // supported, so the catch only leaves the session without debug output.
            PrintStream ps = new PrintStream(baos, true, "UTF-8");
            session.setDebugOut(ps);
            // Debug must be on for the SMTP dialogue to reach baos.
            session.setDebug(true);
        } catch (UnsupportedEncodingException e) {
            logger.debug("Unable to log traffic");
        }
        return session;
    }

    /**
     * enables ssl if required according to endpoint properties and sets properties to end point properties
     * @param props properties of session
     * @param endPointProperties end point properties value
     */
    private static void enableSSLIfRequired(Properties props, Map<String, String> endPointProperties) {
        // Only "true" in any case enables SSL. Null or any other value falls back to plain SMTP
        // with STARTTLS.
        if (StringUtils.equalsIgnoreCase(Boolean.TRUE.toString(), endPointProperties.get(Constants.USE_SECURE_CONNECTION))) {
            props.put("mail.smtp.ssl.enable", "true");
            // In SSL mode the port goes to the socket factory. Otherwise it goes to
            // mail.smtp.port.
            props.put("mail.smtp.ssl.socketFactory.port", endPointProperties.get(Constants.PORT));
            props.put("mail.smtp.ssl.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
            props.put("mail.smtp.ssl.checkserveridentity", "true");
            props.put("mail.smtp.socketFactory.fallback", "false");
            props.put("mail.transport.protocol", "smtps");
        } else {
            // use TLS if available
            props.put("mail.smtp.port", endPointProperties.get(Constants.PORT));
            props.put("mail.transport.protocol", "smtp");
        }
    }

    /**
     * validates emails address
     * @param properties end point properties value
     * @param toCheck fields holding the email addresses to be checked
     */
    public static void validateEmailAddresses(Map<String, String> properties, String... toCheck) {
        Arrays.stream(toCheck).forEach(prop -> {
            replaceSemiColon(properties, prop);
            String emailList = properties.get(prop);
            if (StringUtils.isNotBlank(emailList)) {
                String[] emails = emailList.split(",");
                for (String email : emails) {
                    try {
                        InternetAddress emailAdd = new InternetAddress(email);
                        emailAdd.validate();
                    } catch (AddressException ex) {
                        // The field key is upper-cased in the message, e.g. "cc" becomes "CC".
                        throw new InvalidInputException("Invalid Email Address: " + email + " in Input Field: " + prop.toUpperCase());
                    }
                }
            }

        });
    }

    /**
     * replacing semicolon in properties
     * @param properties end point properties value
     * @param toCheck field which needs semicolon check and if present will be replaced by comma
     */
    public static void replaceSemiColon(Map<String, String> properties, String toCheck) {

        String emailList = properties.get(toCheck);
        // Null or blank values are left unchanged in the map.
        if (StringUtils.isNotBlank(emailList)) {
            emailList = emailList.replace(";", ",");
            properties.put(toCheck, emailList);
        }
    }

    /**
     * returns error message for input exception
     * @param e exception value
     * @return returns error message for exception, returns "Unknown exception" message if none is present for exception
     */
    public static String createErrorMessage(Exception e){
        // Tries the exception's own message first, then its cause's message, then "Unknown
        // exception".
        String errorMsg = Optional.ofNullable(e.getLocalizedMessage()).orElse(
                e.getCause() !=null ? e.getCause().getLocalizedMessage() : "Unknown exception");
        errorMsg += '\'';
        // HTML-escaped, so "<" becomes "&lt;" and "&" becomes "&amp;".
        return StringEscapeUtils.escapeHtml4(errorMsg);
    }

}
