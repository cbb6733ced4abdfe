package be.tallenex.server.mail;

import org.apache.log4j.Logger;

public class GAEMailSender implements MailSender {
	/**
	 * Static, so all instances share one log4j logger named after this class.
	 */
	private static Logger logger = Logger.getLogger(GAEMailSender.class.getName());

	@Override
	public void init() {
	}

	public void sendHtmlMail(String to, String subject, String html, String attachName, byte[] attachData) {
		logger.info("sendHtmlMail >>>");
	}

	public void sendTextMail(String to, String subject, String text, String attachName, byte[] attachData) {
		logger.info("sendTextMail >>>");
	}

	public void sendMail(MailMessage message) {
	}

	public EmailSenderProperties getEmailSenderProperties() {
		return DefaultEmailSenderProperties.getInstance();
	}
}
