package be.tallenex.server.mail;

/**
 * A basic interface to send an email
 */
public interface MailSender {

    /**
     * Failures to send surface as SendEmailException.
     */
    void sendMail(MailMessage message)  throws SendEmailException;
    void init();
    EmailSenderProperties getEmailSenderProperties();
}
