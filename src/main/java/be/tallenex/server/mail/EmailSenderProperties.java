package be.tallenex.server.mail;

/**
 * Email sender properties data containing smtp properties, sender emailWhiteList
 * and domains emailWhiteList.
 *
 */
public interface EmailSenderProperties {
    /**
     * Every value, flags and port included, is a String for the caller to parse.
     */
    String getSmtpAuth();
    String getSmtpTlsEnabled();
    String getSmtpSslTrust();
    String getSmtpSslProtocols();
    String getUsername();
    String getPassword();
    String getSmtpHostName();
    String getSmtpPort();
    String getEmailWhiteList();
    String getAllowedDomains();
    String getInternalDomains();
    String getEmailSender();

    String getSmtpLocalhost();

}
