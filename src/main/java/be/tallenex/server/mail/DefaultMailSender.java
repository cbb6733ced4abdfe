package be.tallenex.server.mail;

import com.sun.mail.smtp.SMTPAddressSucceededException;
import com.sun.mail.smtp.SMTPMessage;
import com.sun.mail.smtp.SMTPTransport;

import java.net.SocketException;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.URLName;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class DefaultMailSender implements MailSender {

	private static Logger logger = Logger.getLogger(DefaultMailSender.class.getName());
	private EmailSenderProperties mEmailSenderConfig;
	
	public static final String SMTP_TRANSPORT = "smtp";
	public static final String NORMAL_PRIORITY = "normal";
	public static final String URGENT_PRIORITY = "urgent";
	

	// Email resources
	protected Session mEmailSession;
	protected MessagingException mMessagingException;
	protected boolean mReportSuccess = true;
	protected SMTPTransport mSmtpTransport;


    

	public DefaultMailSender() {  
        this(DefaultEmailSenderProperties.getInstance());
    }	
	public DefaultMailSender(EmailSenderProperties emailSenderProperties) {
        // A sender cannot exist without config, since every session and connection setting is read
        // from it.
        if (emailSenderProperties == null) {
            throw new IllegalArgumentException("The email config properties are missing.");
        }

        this.mEmailSenderConfig = emailSenderProperties;
	}


	public void sendMail(MailMessage message) throws SendEmailException {
		logger.info("sendMail >>>");
		try {
			DefaultMailMessage emailMessage = new DefaultMailMessage(getSession());
			emailMessage.setNotifyOptions(SMTPMessage.NOTIFY_NEVER);
			emailMessage.setReturnOption(SMTPMessage.RETURN_HDRS);
			emailMessage.setEmailSubject(message.getSubject());
			if(message.getHtmlBody() != null ) {
				emailMessage.addHtmlBodyPart(message.getHtmlBody());
			}
			if(message.getPlainTextBody() != null ) {
				emailMessage.addTextBodyPart(message.getPlainTextBody());
			}
			final String sender = mEmailSenderConfig.getEmailSender();
			emailMessage.setSenderEmailAddress(sender, DefaultMailMessage.REQUIRED_EMAILADDRESS);
			// Recipients are passed as one comma-separated string, e.g. [a@x, b@y] becomes
			// "a@x,b@y".
			emailMessage.addToEmailAddressList(StringUtils.join(message.getToRecepients(), ","), DefaultMailMessage.REQUIRED_EMAILADDRESS);
			
			// Cc is added only when at least one address is given.
			if(message.getCcRecepients() != null && message.getCcRecepients().size() > 0){
				emailMessage.addCcEmailAddressList(StringUtils.join(message.getCcRecepients(), ","), DefaultMailMessage.REQUIRED_EMAILADDRESS);
			}
			if(message.getBccRecepients() != null && message.getBccRecepients().size() > 0){
				emailMessage.addBccEmailAddressList(StringUtils.join(message.getBccRecepients(), ","), DefaultMailMessage.REQUIRED_EMAILADDRESS);
			}
			
			if(message.getAttachments() != null) {
				for (MailAttachment att :message.getAttachments()) {
				   // Without a MIME type the two-argument overload is used.
				   if(att.getMimeType() == null) {
					   emailMessage.addAttachement(att.getAttachData(), att.getAttachName());
				   } else {
					   emailMessage.addAttachement(att.getAttachData(), att.getAttachName(), att.getMimeType());
				    }
				}
			}
			sendMail(emailMessage);
		} catch (Throwable e) {
		 // Every failure, including runtime errors, reaches the caller wrapped as a
		 // SendEmailException.
		 throw new SendEmailException(e);
		} finally {
			logger.info("sendMail <<<");
		}
	}

	public void init() {
		
	}
	
	boolean connected = false;
	private void ensureConnected() throws MessagingException {
		if (!isConnected()) {
			connect();
		}
	}

	private boolean isConnected() {
		// The flag alone is not enough: if the transport has since dropped or been closed, this
		// returns false and the next send builds a new transport.
		return connected && mSmtpTransport.isConnected();
	}

	private void connect() throws MessagingException {
		logger.debug("connect - initialize EmailSession.");
		mEmailSession = getSession();
		logger.debug("connect - using smtp server " + mEmailSenderConfig.getSmtpHostName() + " and port " + mEmailSenderConfig.getSmtpPort());
		URLName urlName = new URLName("smtp://" 
											+ mEmailSenderConfig.getSmtpHostName() 
											+ ":" + mEmailSenderConfig.getSmtpPort() +"/");
		logger.debug("connect - initialising SMTPTransport...");
		mSmtpTransport = new SMTPTransport(mEmailSession, urlName);
		logger.debug("connect - connecting SMTPTransport...");

		int attempts = 0;
		int MAX_ATTEMPTS = 5;
		connected = false;
		// Runs up to six attempts because the counter is raised before each try; only the sixth
		// consecutive socket failure is rethrown.
		while (!connected && attempts <= MAX_ATTEMPTS) {
			attempts++;
			try {
				mSmtpTransport.connect();
				connected = true;
			} catch (MessagingException e) {
				// Only a failure caused by a SocketException is retried; any other
				// MessagingException is rethrown at once.
				if (e.getCause() != null && e.getCause() instanceof SocketException) {
					if (attempts > MAX_ATTEMPTS){
						throw e;
					}
					
					logger.warn("connect - connecting to smtp server failed: " + e.getMessage());
					try {
						logger.info("connect - retrying to connect in " + attempts + " seconds...");
						// The wait grows by a second per attempt (1, 2, 3, 4, 5 seconds), so about
						// 15 seconds pass before the last try.
						Thread.sleep(attempts*1000);
						//retry connect operation
						continue;
					} catch (InterruptedException ie) {
						// An interruption only cuts the wait short; the loop still goes on to the
						// next attempt.
						logger.error(ie, ie);
						//try to connect anyway;
						continue;
					}
				}

				throw e;
			}
		}
		connected = true;
	}
	
	/**
	 * Generates error report of the messaging exception encountered when sending the email
	 * @param msgContainer - StringBuilder object to hold the report.
	 */
	protected void generateReport(StringBuilder msgContainer) {
		// get all messaging exceptions (if any) to form an error report.
		if (mMessagingException instanceof SMTPAddressSucceededException) {
			msgContainer.append("\n\t- SMTP Server successfully sent the email to all recepient(s).");
		}
		else if (mMessagingException instanceof SendFailedException) {
			SendFailedException smtpFailedException = (SendFailedException)mMessagingException;
			Address[] validEmails = smtpFailedException.getValidSentAddresses();
			Address[] unsentEmails = smtpFailedException.getValidUnsentAddresses();
			Address[] invalidEmails = smtpFailedException.getInvalidAddresses();
			
			if (validEmails != null && validEmails.length > 0) {
				msgContainer.append("\n\t- SMTP Server successfully sent the email to following recepient(s): ");
				populateAddressList(validEmails, msgContainer);
			}
			if (unsentEmails != null && unsentEmails.length > 0) {
				msgContainer.append("\n\t- SMTP Server didn't send the email to following valid recepient(s): ");
				populateAddressList(unsentEmails, msgContainer);
			}
			if (invalidEmails != null && invalidEmails.length > 0) {
				msgContainer.append("\n\t- SMTP Server didn't send the email to following invalid recepient(s): ");
				populateAddressList(invalidEmails, msgContainer);
			}
		} else {
			// Reached only with a non-null exception; getMessagingExceptionReport guards against
			// null before calling here.
			msgContainer.append("\n\t - Messaging Exception: " + mMessagingException.getMessage());
		}
	}


    public MessagingException getMessagingException() {
        return mMessagingException;
    }

	/**
	 * Returns the messaging error report if any occured.
	 * @return String delivery report message or null if there was no error.
	 */
	public String getMessagingExceptionReport() {
		logger.debug("\t- Generating error report.");
		if (mMessagingException == null) {
			return null;
		}

		StringBuilder report = new StringBuilder("Mail delivery report:");
		generateReport(report);
		
		return report.toString();
	}
	
	/**
	 * @return a javax.mail.Session object for the current object.  If the session
	 * is not already initialized then initialize it with the defaults.
	 */
	public Session getSession() {
		// The session is built once and cached, so changes to the config after the first call are
		// not picked up.
		if (mEmailSession == null) {
			logger.debug("getSession - initializing new javax.mail.Session");
			Authenticator authenticator = null;
			final String username = mEmailSenderConfig.getUsername();
			final String password = mEmailSenderConfig.getPassword();
			// Authentication is set up only when both username and password are present; otherwise
			// the session has no authenticator.
			if (username != null && password != null) {
				authenticator = new Authenticator() {
					protected PasswordAuthentication getPasswordAuthentication() {
						return new PasswordAuthentication(username, password);
					}
				};
			}

			mEmailSession = Session.getInstance(getSessionProperties(), authenticator);
		}
		return mEmailSession;
	}
	
	/**
	 * @return a java.util.Properties object with values to initialize the email session,
	 * 
	 */
	protected Properties getSessionProperties() {
		Properties sessionProperties = new Properties();
		// The host must be set, since Properties rejects a null value.
		sessionProperties.put("mail.smtp.host", mEmailSenderConfig.getSmtpHostName());
		sessionProperties.put("mail.debug", "false");
		if (mEmailSenderConfig.getSmtpPort() != null) {
			sessionProperties.put("mail.smtp.port", mEmailSenderConfig.getSmtpPort());
		}
		if (mEmailSenderConfig.getSmtpAuth() != null) {
			sessionProperties.put("mail.smtp.auth", mEmailSenderConfig.getSmtpAuth());
		}
		if (mEmailSenderConfig.getSmtpTlsEnabled() != null) {
			sessionProperties.put("mail.smtp.starttls.enable", mEmailSenderConfig.getSmtpTlsEnabled());
		}
		if (mEmailSenderConfig.getSmtpSslTrust() != null) {
			sessionProperties.put("mail.smtp.ssl.trust", mEmailSenderConfig.getSmtpSslTrust());
		}
		if (mEmailSenderConfig.getSmtpSslProtocols() != null) {
			sessionProperties.put("mail.smtp.ssl.protocols", mEmailSenderConfig.getSmtpSslProtocols());
		}
		if (mEmailSenderConfig.getSmtpLocalhost() != null) {
			sessionProperties.put("mail.smtp.localhost", mEmailSenderConfig.getSmtpLocalhost());
		}
		
		sessionProperties.put("mail.transport.protocol", SMTP_TRANSPORT);
		// With partial sending on, valid recipients still get the message when others are
		// rejected, and the rejections arrive as a SendFailedException that generateReport breaks
		// down.
		sessionProperties.put("mail.smtp.sendpartial", "true");
		
		return sessionProperties;
	}
	
	/**
	 * Generates a very readable list of addresses delimited by commas and appends
	 * to the provided StringBuilder object.
	 * @param addresses - Array of javax.mail.Address objects.
	 * @param report - StringBuilder object where the addresses get appended.
	 */
	protected void populateAddressList(Address[] addresses, StringBuilder report) {
		// Joins with ", ", e.g. [a, b, c] gives "a, b, c"; an empty array appends nothing. The
		// array must not be null.
		if (addresses.length > 0) {
			report.append(addresses[0].toString());
			for (int i = 1; i < addresses.length; i++) {
				report.append(", " + addresses[i].toString());
			}
		}
	}
	

	/**
	 * Determines whether the mail sender should generate a message upon successfully
	 * sending an email.  The default is to send a report.
	 */
	public void setReportSuccess(boolean success) {
		mReportSuccess = success;
	}


	/**
	 * close the underlying SMTPTransport.
	 * This action implicitly also closes the underlying connection.
	 */
	public void close() throws MessagingException {
		// Closing does not reset the connected flag, but isConnected also checks the transport, so
		// a later send reconnects.
		if (mSmtpTransport != null) {
			logger.debug("close - closing SMTPTransport...");
			mSmtpTransport.close();
			logger.debug("close - SMTPTransport is closed!");
		}
	}
	
	/**
	 * sends e-mail message.
	 * if not connected a connection to the smtp server will be automatically be initialized.
	 * @param emailMessage - DefaultMailMessage object containing a message ready to send.
	 * @throws MessagingException javax.mail.MessagingException if unable to send the message.
	 */
	public void sendMail(DefaultMailMessage emailMessage) throws MessagingException {
		try {
			ensureConnected();
			
			SMTPMessage smtpMessage = emailMessage.getSMTPMessage();
			Address[] recepients = smtpMessage.getAllRecipients();
			// Checked before sending so that a message with no recipients fails here with a clear
			// message.
			if (recepients == null || recepients.length == 0)
				throw new MessagingException("Unable to send the mail, recepients are missing.");
			
			logger.debug("sendMail - sending message...");
			mSmtpTransport.sendMessage(smtpMessage, recepients);
			logger.debug("sendMail - sending message was successfull!");
			// The stored exception always reflects the last send: cleared on success, replaced on
			// failure, including the missing-recipients case.
			mMessagingException = null;
			
		} catch (MessagingException messagingException) {
			logger.debug("sendMail - sending message failed!");
			mMessagingException = messagingException;
			throw messagingException;
		}
	}
	
	/**
	 * If the emailSender is not null then release will try to call emailSender.close().
	 * @param emailSender - instance that needs to be released.
	 */
	public static void release(DefaultMailSender emailSender) {
		if (emailSender != null) {
			try {
				// A failure to close is logged and not passed on, so releasing never throws a
				// MessagingException.
				emailSender.close();
			} catch (MessagingException e) {
				logger.error(e, e);
			}
		}
	}
	
	public EmailSenderProperties getEmailSenderProperties() {
		return mEmailSenderConfig;
	}
}
