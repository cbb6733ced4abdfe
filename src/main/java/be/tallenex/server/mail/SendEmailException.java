package be.tallenex.server.mail;

/**
 * Thrown by a MailSender when a mail could not be sent; the cause tells why.
 */
public class SendEmailException extends Exception {
    private static final long serialVersionUID = 1L;

    public SendEmailException(Throwable cause) {
        super(cause);
    }
}
