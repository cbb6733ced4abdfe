/*
 * Sends mail through the App Engine mail service. The HTML and text methods build a MailMessage
 * with one recipient, an optional single attachment and one body type, then pass it to sendMail.
 * sendMail copies recipients, subject, bodies and attachments onto a MailService.Message, sets the
 * configured sender address and sends it.
 */
package be.tallenex.server.mail;

import be.tallenex.server.builder.MailMessageBuilder;

import com.google.appengine.api.mail.MailService;
import com.google.appengine.api.mail.MailServiceFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class GAEMailSender implements MailSender {
	/**
	 * Static, so all instances share one log4j logger named after this class.
	 */
	private static Logger logger = Logger.getLogger(GAEMailSender.class.getName());

	/**
	 * Does nothing, so no setup call is needed before sending.
	 */
	@Override
	public void init() {
	}

	public void sendHtmlMail(String to, String subject, String html, String attachName, byte[] attachData) throws SendEmailException {
		logger.info("sendHtmlMail >>>");
		sendMail(messageTo(to, subject, attachName, attachData).htmlBody(html).build());
	}

	public void sendTextMail(String to, String subject, String text, String attachName, byte[] attachData) throws SendEmailException {
		logger.info("sendTextMail >>>");
		sendMail(messageTo(to, subject, attachName, attachData).plainTextBody(text).build());
	}

	private static MailMessageBuilder messageTo(String to, String subject, String attachName, byte[] attachData) {
		MailMessageBuilder builder = new MailMessageBuilder().addToRecepient(to).subject(subject);
		// The attachment is added only when its data is non-null, so a name given without data is
		// dropped.
		if (attachData != null) {
			builder.addAttachment(new MailAttachment(attachName, attachData, null));
		}
		return builder;
	}

	public void sendMail(MailMessage message) throws SendEmailException {
		logger.info("sendMail >>>");
		try {
			MailService.Message mail = new MailService.Message();
			mail.setSender(getEmailSenderProperties().getEmailSender());
			mail.setTo(message.getToRecepients());
			mail.setCc(message.getCcRecepients());
			mail.setBcc(message.getBccRecepients());
			mail.setSubject(message.getSubject());
			mail.setTextBody(message.getPlainTextBody());
			mail.setHtmlBody(message.getHtmlBody());
			// A null attachment list sends no attachments; each attachment is passed on as its
			// name and data only.
			if (message.getAttachments() != null) {
				List<MailService.Attachment> attachments = new ArrayList<MailService.Attachment>();
				for (MailAttachment att : message.getAttachments()) {
					attachments.add(new MailService.Attachment(att.getAttachName(), att.getAttachData()));
				}
				mail.setAttachments(attachments);
			}
			MailServiceFactory.getMailService().send(mail);
		} catch (Throwable e) {
			throw new SendEmailException(e);
		} finally {
			logger.info("sendMail <<<");
		}
	}

	/**
	 * Every send reads the sender address from the shared default properties instance.
	 */
	public EmailSenderProperties getEmailSenderProperties() {
		return DefaultEmailSenderProperties.getInstance();
	}
}
