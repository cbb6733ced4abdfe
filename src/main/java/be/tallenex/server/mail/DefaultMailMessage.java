package be.tallenex.server.mail;

import be.tallenex.server.Constants;

import com.sun.mail.smtp.SMTPMessage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Wraps an SMTPMessage. Recipients are filtered at add time against the mail.allowed.* and
 * internal-domain properties, and the body switches to a multipart once a second part is added.
 */
public class DefaultMailMessage {

    public static final String MIMETYPE_MULTIPART = "multipart";

    public static final String MIMETYPE_MIXED = "mixed";

    public static final String HTML_CONTENT = "text/html";
    public static final String PLAIN_CONTENT = "text/plain";
    public static final String DEFAULT_CHARSET = MimeUtility.getDefaultJavaCharset();

    private static final Logger logger = Logger.getLogger(DefaultMailMessage.class);

    /**
     * Flags are compared with equals, so any Integer 0 or 1 works. Other values make
     * getInternetAddress throw IllegalArgumentException.
     */
    public static final Integer OPTIONAL_EMAILADDRESS = new Integer(0);
    public static final Integer REQUIRED_EMAILADDRESS = new Integer(1);
    protected SMTPMessage mSMTPMessage;
    protected MimeMultipart mMimeMultiPart;
    protected String mimetype = MIMETYPE_MIXED;
    private boolean internalEmailMessage = false;

    public DefaultMailMessage(Session emailSession) throws MessagingException {
        init(emailSession, MIMETYPE_MIXED);
    }

    public DefaultMailMessage(Session emailSession, String mimetype) throws MessagingException {
        init(emailSession, mimetype);
    }

    private void init(Session emailSession, String mimetype) throws MessagingException {
        logger.debug("init - emailSession=" + emailSession + ", mimetype=" + mimetype);
        mSMTPMessage = new SMTPMessage(emailSession);
        this.mimetype = mimetype;
        // Force sent date
        setSentDate(new Date());

        // With partial sending on, the message still goes to the accepted recipients when the
        // server rejects some of the others.
        mSMTPMessage.setSendPartial(true);

        // Delivery Status Notification return option and notify options
        mSMTPMessage.setReturnOption(SMTPMessage.RETURN_FULL);
        // This asks the server for a delivery status notice on failure only, with the full message
        // returned. setNotifyOptions and setReturnOption override these defaults.
        mSMTPMessage.setNotifyOptions(SMTPMessage.NOTIFY_FAILURE);

    }

    /**
     * add an attachment with the attachData as data.
     * 
     * @param attachData
     * @param attachName
     * @throws MessagingException
     * @throws IOException
     */
    public void addAttachement(byte[] attachData, String attachName) throws MessagingException, IOException {
        MimeBodyPart mimeBodyPart = new MimeBodyPart();
        // BufferedDataSource keeps the caller's array itself. Changes to it before sending change
        // the attachment, and the type is always application/octet-stream.
        DataSource dataSource = new BufferedDataSource(attachData, attachName);
        mimeBodyPart.setDataHandler(new DataHandler(dataSource));
        mimeBodyPart.setFileName(attachName);

        addBodyPart(mimeBodyPart);

    }

    /**
     * add an attachment with the attachData as data and with the provided mimeType.
     * 
     * @param attachData
     * @param attachName
     * @param mimeType
     * @throws MessagingException
     * @throws IOException
     */
    public void addAttachement(byte[] attachData, String attachName, String mimeType) throws MessagingException,
            IOException {
        MimeBodyPart mimeBodyPart = new MimeBodyPart();
        DataSource dataSource = new ByteArrayDataSource(attachData, mimeType);
        mimeBodyPart.setDataHandler(new DataHandler(dataSource));
        mimeBodyPart.setFileName(attachName);

        addBodyPart(mimeBodyPart);

    }

    /**
     * add an attachment with the data read from the inputStream and with the provided mimeType. The InputStream is
     * read completely.
     * 
     * @param inputStream
     * @param fileName
     * @param mimeType
     * @throws MessagingException
     * @throws IOException
     */
    public void addAttachement(InputStream inputStream, String fileName, String mimeType) throws MessagingException,
            IOException {
        MimeBodyPart mimeBodyPart = new MimeBodyPart();
        // The whole stream is buffered in memory here, so large inputs cost heap space.
        final DataSource dataSource = new ByteArrayDataSource(inputStream, mimeType);
        mimeBodyPart.setDataHandler(new DataHandler(dataSource));
        mimeBodyPart.setFileName(fileName);
        addBodyPart(mimeBodyPart);

    }

    public void addAttachement(File file) throws MessagingException {
        MimeBodyPart mimeBodyPart = new MimeBodyPart();
        // FileDataSource reads the file only when the message is written. The file must still
        // exist at send time, and a missing file fails then rather than here.
        final FileDataSource fds = new FileDataSource(file);
        mimeBodyPart.setDataHandler(new DataHandler(fds));
        // The part's file name is the last component of the path, not the full path.
        mimeBodyPart.setFileName(fds.getName());
        addBodyPart(mimeBodyPart);
    }

    /**
     * A null list throws NullPointerException; an empty list adds nothing.
     */
    public void addAllAttachements(List<File> files) throws MessagingException {
        for (File file : files) {
            addAttachement(file);
        }

    }

    public void addAttachement(String fileLocation) throws MessagingException {
        MimeBodyPart mimeBodyPart = new MimeBodyPart();
        final FileDataSource fds = new FileDataSource(fileLocation);
        mimeBodyPart.setDataHandler(new DataHandler(fds));
        mimeBodyPart.setFileName(fds.getName());
        addBodyPart(mimeBodyPart);
    }

    public void addAllAttachments(String dirLocation) throws MessagingException {
        File folder = new File(dirLocation);
        // listFiles returns null for a missing or unreadable directory, and then nothing is added
        // and nothing is reported. Sub-directories are not walked, and the file order is not
        // defined.
        File[] listOfFiles = folder.listFiles();
        if (listOfFiles != null) {
            for (int i = 0; i < listOfFiles.length; i++) {
                // need to filter out sub-dirs
                if (listOfFiles[i].isFile()) {
                    addAttachement(listOfFiles[i]);
                }
            }
        }
    }

    /**
     * Add bcc recepient address to the email
     * 
     * @param emailAddress
     *            the e-mail address(es) of the bcc to be added
     * @param flag
     *            OPTIONAL_EMAILADDRESS or REQUIRED_EMAILADDRESS
     * @throws MessagingException
     */
    public void addBccEmailAddressList(String emailAddress, Integer flag) throws MessagingException {
        logger.debug("\t- trying to set BCC Email with value '" + emailAddress + "'");
        addRecepientEmailAddressList(emailAddress, Message.RecipientType.BCC, flag);
    }

    /**
     * Add bcc recepient address to the email
     * 
     * @param emailAddress
     *            the e-mail address(es) of the bcc to be added
     * @param delimiterRegexp
     *            the regular expression used to delimit the recipient list
     * @param flag
     *            OPTIONAL_EMAILADDRESS or REQUIRED_EMAILADDRESS
     * @throws MessagingException
     * 
     */
    public void addBccEmailAddressList(String emailAddress, String delimiterRegexp, Integer flag)
            throws MessagingException {
        logger.debug("\t- trying to set BCC Email with value '" + emailAddress + "'");
        addDelimtedRecepientEmailAddressList(emailAddress, delimiterRegexp, Message.RecipientType.BCC, flag);
    }

    protected void addBodyPart(MimeBodyPart mimeBodyPart) throws MessagingException {
        if (mMimeMultiPart == null) {
            // first body part: create a new MimeMultiPart
            logger.debug("addBodyPart - mMimeMultiPart is null, initializing now with mimetype '" + mimetype + "'");
            // This is the one place the multipart is created, using the mimetype chosen at
            // construction.
            mMimeMultiPart = new MimeMultipart(mimetype);
        }
        // add the new body part to the mimemultipart
        mMimeMultiPart.addBodyPart(mimeBodyPart);

        int count = mMimeMultiPart.getCount();
        logger.debug("addBodyPart - count=" + count);
        // The message content switches to the multipart only once it holds two parts. While there
        // is a single part, the content is whatever addTextBodyPart or addHtmlBodyPart set
        // directly on the message.
        if (count > 1) {
            mSMTPMessage.setContent(mMimeMultiPart);
        }

    }

    /**
     * Add Cc recipient address to the email
     * 
     * @param emailAddress
     *            the e-mail address(es) of the cc to be added
     * @param flag
     *            OPTIONAL_EMAILADDRESS or REQUIRED_EMAILADDRESS
     * @throws MessagingException
     */
    public void addCcEmailAddressList(String emailAddress, Integer flag) throws MessagingException {
        logger.debug("\t- trying to set CC Email with value '" + emailAddress + "'");
        addRecepientEmailAddressList(emailAddress, Message.RecipientType.CC, flag);
    }

    /**
     * Add Cc recipient address to the email
     * 
     * @param emailAddress
     *            the e-mail address(es) of the cc to be added
     * @param delimiterRegexp
     *            the regular expression used to delimit the recipient list
     * @param flag
     *            OPTIONAL_EMAILADDRESS or REQUIRED_EMAILADDRESS
     * @throws MessagingException
     * 
     */
    public void addCcEmailAddressList(String emailAddress, String delimiterRegexp, Integer flag)
            throws MessagingException {
        logger.debug("\t- trying to set CC Email with value '" + emailAddress + "'");
        addDelimtedRecepientEmailAddressList(emailAddress, delimiterRegexp, Message.RecipientType.CC, flag);
    }

    /**
     * @param emailAddressList
     * @param delimiterRegexp
     * @param recepientType
     * @param flag
     * @throws MessagingException
     */
    protected void addDelimtedRecepientEmailAddressList(String emailAddressList, String delimiterRegexp,
            Message.RecipientType recepientType, Integer flag) throws MessagingException {
        // An empty list returns early whatever the flag, so REQUIRED does not reject it here.
        if (StringUtils.isEmpty(emailAddressList)) {
            return;
        }
        String standardEmailAddressList = emailAddressList.replaceAll(delimiterRegexp, ", ");
        addRecepientEmailAddressList(standardEmailAddressList, recepientType, flag);
    }

    /**
     * add an html part to the email with the specified content.
     * 
     * @param content
     *            a string with the content of the html message
     * @throws MessagingException
     */
    public void addHtmlBodyPart(String content) throws MessagingException {
        if (mMimeMultiPart == null) {
            // Sets the HTML as the whole content while no multipart exists. The same content is
            // still added as a part, so a later part turns both into a multipart.
            mSMTPMessage.setContent(content, HTML_CONTENT);
        }
        MimeBodyPart mimeBodyPart = new MimeBodyPart();
        mimeBodyPart.setContent(content, HTML_CONTENT);
        addBodyPart(mimeBodyPart);
    }

    public void addHtmlContent(String fileLocation, String contentId) throws MessagingException {
        MimeBodyPart mimeBodyPart = new MimeBodyPart();
        final FileDataSource fds = new FileDataSource(fileLocation);
        mimeBodyPart.setDataHandler(new DataHandler(fds));
        mimeBodyPart.setFileName(fds.getName());
        // The content ID lets an HTML part refer to this file through a cid: reference.
        mimeBodyPart.setContentID(contentId);
        addBodyPart(mimeBodyPart);
    }

    /**
     * Add one or more recepients to the given <code>emailAddressList</code>.
     * 
     * @param emailAddressList
     *            the e-mail address(es) of the recipients to be added
     * @param recepientType
     *            the type of recipient (Message.RecipientType. TO | CC | BCC)
     * @param flag
     *            parameter to control whether or not an exception should be thrown in case invalid emailaddresses are
     *            provided
     * @throws MessagingException
     */
    protected void addRecepientEmailAddressList(String emailAddressList, Message.RecipientType recepientType,
            Integer flag) throws MessagingException {
        // An empty or null list adds nothing and does not throw, even with REQUIRED_EMAILADDRESS.
        if (StringUtils.isNotEmpty(emailAddressList)) {
            // Each comma-separated piece is parsed and filtered on its own. A bad OPTIONAL piece
            // is therefore skipped without losing the others in the list.
            String[] emailAdresses = emailAddressList.split(",");
            for (int i = 0; i < emailAdresses.length; i++) {
                // Parse the email address list
                InternetAddress[] recepientAddress = getInternetAddress(emailAdresses[i], flag);

                // Check if the read emailaddress mathces the given domains

                if (recepientAddress != null && recepientAddress.length > 0) {
                    recepientAddress = getValidatedEmails(recepientAddress);
                }

                // If now a valid recipient address is specified, we try to add it to the email
                if (recepientAddress != null && recepientAddress.length > 0) {
                    mSMTPMessage.addRecipients(recepientType, recepientAddress);
                }
            }
        }
    }

    /**
     * add a text part to the email with the specified content and default charset.
     * 
     * @param content
     *            a string with the content of the text message
     * @throws MessagingException
     */
    public void addTextBodyPart(String content) throws MessagingException {
        addTextBodyPart(content, DEFAULT_CHARSET);
    }

    /**
     * add a text part to the email with the specified charEncoding.
     * 
     * @param content
     *            a string with the content of the text message
     * @param charEncoding
     *            an accepted IANA charEncoding, ISO-8859-1 (Latin-1) is the most popular. Other aliases for this
     *            charset are latin, iso8859_1 and 8859_1.
     * @throws MessagingException
     */
    public void addTextBodyPart(String content, String charEncoding) throws MessagingException {
        if (mMimeMultiPart == null) {
            // Sets the text as the whole content while no multipart exists. The same content is
            // still added as a part, so a later part turns both into a multipart.
            mSMTPMessage.setText(content, MimeUtility.mimeCharset(charEncoding));
        }

        MimeBodyPart mimeBodyPart = new MimeBodyPart();
        mimeBodyPart.setContent(content, PLAIN_CONTENT);
        addBodyPart(mimeBodyPart);

    }

    /**
     * Add To recipient address to the email
     * 
     * @param emailAddress
     *            the e-mail address(es) of the to to be added
     * @param flag
     *            OPTIONAL_EMAILADDRESS or REQUIRED_EMAILADDRESS
     * @throws MessagingException
     */
    public void addToEmailAddressList(String emailAddress, Integer flag) throws MessagingException {
        logger.debug("\t- trying to set TO Email with value '" + emailAddress + "'");
        addRecepientEmailAddressList(emailAddress, Message.RecipientType.TO, flag);
    }

    /**
     * Add To recipient address to the email
     * 
     * @param emailAddress
     *            the e-mail address(es) of the to to be added
     * @param delimiterRegexp
     *            the regular expression used to delimit the recipient list
     * @param flag
     *            OPTIONAL_EMAILADDRESS or REQUIRED_EMAILADDRESS
     * @throws MessagingException
     * 
     */
    public void addToEmailAddressList(String emailAddress, String delimiterRegexp, Integer flag)
            throws MessagingException {
        logger.debug("\t- trying to set TO Email with value '" + emailAddress + "'");
        addDelimtedRecepientEmailAddressList(emailAddress, delimiterRegexp, Message.RecipientType.TO, flag);
    }

    public String getBccRecipients() throws MessagingException {
        return getRecepients(Message.RecipientType.BCC);
    }

    public String getCcRecipients() throws MessagingException {
        return getRecepients(Message.RecipientType.CC);
    }

    /**
     * Create the InternetAddress from the given <code>emailAddress</code>.
     * 
     * @param emailAddress
     * @param flag
     *            OPTIONAL_EMAILADDRESS or REQUIRED_EMAILADDRESS
     * 
     * @return the parsed InternetAddresses.
     * @throws MessagingException
     */
    public static InternetAddress[] getInternetAddress(String emailAddress, Integer flag) throws MessagingException {

        InternetAddress[] returnValue = null;

        if (!REQUIRED_EMAILADDRESS.equals(flag) && !OPTIONAL_EMAILADDRESS.equals(flag)) {
            throw new IllegalArgumentException("Invalid email address flag.");
        }

        // This is read as (non-empty address) OR (flag is OPTIONAL). Example: "" with OPTIONAL
        // still goes to the parser and null with OPTIONAL gives null; "" with REQUIRED throws
        // IllegalArgumentException, not AddressException.
        if ((emailAddress != null) && (emailAddress.length() != 0) || !REQUIRED_EMAILADDRESS.equals(flag)) {
            returnValue = emailAddress == null ? null : parseEmailAddress(emailAddress, flag);

            // A REQUIRED address that parses to zero addresses fails here. An OPTIONAL one may
            // return null (parse error) or an empty array.
            if ((returnValue == null || returnValue.length == 0) && (REQUIRED_EMAILADDRESS.equals(flag))) {
                throw new AddressException("Missing InternetAddress.");
            }
        }
        else {
            throw new IllegalArgumentException("Email address is missing.");
        }
        return returnValue;
    }

    public String getRecepientList() throws MessagingException {
        Address[] addresses = mSMTPMessage.getAllRecipients();
        StringBuilder recepientList = new StringBuilder();
        if ((addresses != null) && (addresses.length > 0)) {
            // Joins with ", ", while getRecepients joins with " - ". The two strings are not
            // interchangeable.
            recepientList.append(addresses[0]);
            for (int i = 1; i < addresses.length; i++) {
                recepientList.append(", ");
                recepientList.append(addresses[i]);
            }
        }
        return recepientList.toString();
    }

    protected String getRecepients(Message.RecipientType type) throws MessagingException {
        StringBuilder returnValue = new StringBuilder();

        Address[] emailAddresses = mSMTPMessage.getRecipients(type);
        // getRecipients returns null when no address of this type exists; that case maps to "".
        if (emailAddresses == null) {
            return "";
        }
        if (emailAddresses.length > 0) {
            returnValue.append(emailAddresses[0]);
            for (int i = 1; i < emailAddresses.length; i++) {
                returnValue.append(" - ");
                returnValue.append(emailAddresses[i]);
            }
        }
        return returnValue.toString();
    }

    /**
     * Returns the live message, so changes made to it also apply to this object.
     */
    public SMTPMessage getSMTPMessage() {
        return mSMTPMessage;
    }

    public String getToRecipients() throws MessagingException {
        return getRecepients(Message.RecipientType.TO);
    }

    /**
     * Normalize the subject by removing carriage returns and line feeds
     * 
     * @param subject
     *            to <code>normalize</code>.
     * 
     * @return the <code>subject</code> without carriage returns
     */
    protected String normalizeSubject(String subject) {
        // Remove carriage returns
        String returnValue = subject;
        if (subject != null) {
            // CR and LF are removed so the subject stays a single header line. Runs are joined
            // without a space: "a\r\nb" becomes "ab".
            returnValue = subject.replaceAll("[\\n\\r]+", "");
        }
        return returnValue;
    }

    /**
     * Parse the given <code>emailAddress</code>: a parse error is rethrown for a required address and logged for an
     * optional address.
     * 
     * @param emailAddress
     *            to be parsed
     * @param flag
     *            OPTIONAL_EMAILADDRESS or REQUIRED_EMAILADDRESS
     * @return The parsed address
     * @throws AddressException
     */
    public static InternetAddress[] parseEmailAddress(String emailAddress, Integer flag) throws AddressException {
        InternetAddress[] returnValue = null;
        try {
            returnValue = InternetAddress.parse(emailAddress);
        }
        catch (AddressException e) {
            // Only stop if not optional
            if (REQUIRED_EMAILADDRESS.equals(flag)) {
                throw e;
            }
            // if optional, we just ignore it and log it
            else if (OPTIONAL_EMAILADDRESS.equals(flag)) {
                logger.error("Error occured while adding an optional email address: " + e.getMessage(), e);
            }
            else {
                // Reached only when parseEmailAddress is called directly with an unknown flag;
                // getInternetAddress has already rejected such flags.
                throw new IllegalArgumentException("Invalid email address flag option.");
            }
        }
        return returnValue;
    }

    public InternetAddress[] getValidatedEmails(InternetAddress[] nonValidatedAddresses) {
        if (nonValidatedAddresses == null || nonValidatedAddresses.length == 0) {
            return nonValidatedAddresses;
        }
        String allowedDomains = DefaultEmailSenderProperties.getInstance().getAllowedDomains();
        // A configured but empty allowed-domains value blocks every recipient, whitelisted ones
        // included, because this return comes before the whitelist check. An unset value (null)
        // lets every domain through below.
        if (allowedDomains != null && StringUtils.isEmpty(allowedDomains)) {
            return null;
        }

        List<InternetAddress> validAddresses = new ArrayList<InternetAddress>();

        String allowedEmailAddresses = DefaultEmailSenderProperties.getInstance().getEmailWhiteList();

        // A non-empty whitelist takes over completely: the allowed domains are not consulted at
        // all in that case.
        if (allowedEmailAddresses != null && StringUtils.isNotEmpty(allowedEmailAddresses)) {
            for (int i = 0; i < nonValidatedAddresses.length; i++) {
                String emailAddress = nonValidatedAddresses[i].getAddress();
                // we must validate that between internal recipcients
                if (internalEmailMessage == true) {
                    if (!isInternalAddress(emailAddress)) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("Email address " + emailAddress
                                    + " is not an allowed email address, only internal addresses are allowed for this email.");
                        }
                        continue;
                    }
                }
                // The whitelist is split on commas, semicolons and whitespace; an address passes
                // only if it equals one entry, ignoring case.
                if (Arrays.stream(allowedEmailAddresses.split("[\\s,;]+")).anyMatch(emailAddress::equalsIgnoreCase)) {
                    validAddresses.add(nonValidatedAddresses[i]);
                }
                else {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Email address " + emailAddress
                                + " is not an allowed email address (it is not configured in property "
                                + DefaultEmailSenderProperties.MAIL_ALLOWED_WHITELIST + ")");
                    }
                }

            }
        }
        else {
            for (int i = 0; i < nonValidatedAddresses.length; i++) {
                String emailAddress = nonValidatedAddresses[i].getAddress();
                // we must validate that between internal recipcients
                if (internalEmailMessage == true) {
                    if (!isInternalAddress(emailAddress)) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("Email address " + emailAddress
                                    + " is not an allowed email address, only internal addresses are allowed for this email.");
                        }
                        continue;
                    }
                }
                // An address in which EMAIL_DOMAIN finds nothing is dropped without a log line.
                Matcher m = Constants.Pattern.EMAIL_DOMAIN.matcher(emailAddress);
                if (m.find()) {
                    String domain = m.group(1);
                    // A null allowedDomains means the property is unset, so any domain is
                    // accepted.
                    if ((allowedDomains == null) || containsDomain(allowedDomains, domain)) {
                        validAddresses.add(nonValidatedAddresses[i]);
                    }
                    else {
                        if (logger.isDebugEnabled()) {
                            logger.debug("Email address " + emailAddress
                                    + " is not an allowed email address (it is not configured in property "
                                    + DefaultEmailSenderProperties.MAIL_ALLOWED_DOMAINS + ")");
                        }
                    }
                }
            }
        }

        // The result is never null from here on, but it is empty when every address was filtered
        // out.
        InternetAddress[] validatedEmails = new InternetAddress[validAddresses.size()];
        validAddresses.toArray(validatedEmails);
        return validatedEmails;
    }

    private boolean isInternalAddress(String emailAddress) {
        String internalDomains = DefaultEmailSenderProperties.getInstance().getInternalDomains();

        Matcher m = Constants.Pattern.EMAIL_DOMAIN.matcher(emailAddress);
        // The whole address must match the pattern; otherwise it never counts as internal.
        if (m.matches()) {
            String domain = m.group(1);
            // no internal domains configured: no address is internal
            if (internalDomains != null && containsDomain(internalDomains, domain)) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsDomain(String domains, String domain) {
        // The domain is quoted, so its dots match literally. The boundaries exclude word
        // characters, dots and hyphens, and the match is case-sensitive. With "a.be, b.be": "b.be"
        // is found; "be" and "xa.be" are not.
        Pattern p = Pattern.compile("(?:^|[^\\w.-])" + Pattern.quote(domain) + "(?:[^\\w.-]|$)");
        return p.matcher(domains).find();
    }

    /**
     * Set the subject of the email after having normalized it.
     * 
     * @param subject
     *            to be set.
     * @throws MessagingException
     */
    public void setEmailSubject(String subject) throws MessagingException {
        // Null is rejected but an empty subject is accepted.
        if (subject == null) {
            throw new IllegalArgumentException("Invalid email subject provided.");
        }

        // Normalize the subject
        String normalizedSubject = normalizeSubject(subject);

        mSMTPMessage.setSubject(normalizedSubject);
    }

    /**
     * You can use the constants NOTIFY_SUCCESS, NOTIFY_FAILURE, NOTIFY_DELAY, or NOTIFY_NEVER, or the bitwise OR of
     * these constants.
     */
    public void setNotifyOptions(int notifyOptions) {
        mSMTPMessage.setNotifyOptions(notifyOptions);
    }

    public void setReplyEmailAddress(String emailAddress, Integer flag) throws MessagingException {
        logger.debug("\t- trying to set Reply Email with value '" + emailAddress + "'");
        InternetAddress[] replyAddress = getInternetAddress(emailAddress, flag);
        if ((replyAddress != null) && (replyAddress.length > 0)) {
            // Reply-To is replaced, not appended, and is not filtered against the allowed domains
            // or whitelist.
            mSMTPMessage.setReplyTo(replyAddress);
        }
    }

    /**
     * Sets the RET parameter, which indicates what to return in the event of a delivery failure: RETURN_FULL (full
     * message) or RETURN_HDRS (headers only).
     */
    public void setReturnOption(int returnOption) {
        mSMTPMessage.setReturnOption(returnOption);
    }

    /**
     * Set the sender of the email
     * 
     * @param emailAddress
     *            of the sender.
     * @param flag
     *            OPTIONAL_EMAILADDRESS or REQUIRED_EMAILADDRESS
     * @throws MessagingException
     *             if something went wrong.
     */
    public void setSenderEmailAddress(String emailAddress, Integer flag) throws MessagingException {
        logger.debug("\t- trying to set Sender Email with value '" + emailAddress + "'");
        // The envelope sender is set from the raw string before parsing. It stays set even if
        // getInternetAddress then throws.
        mSMTPMessage.setEnvelopeFrom(emailAddress);
        InternetAddress[] senderAddress = getInternetAddress(emailAddress, flag);
        if ((senderAddress != null) && (senderAddress.length > 0)) {
            // addFrom appends, so repeated calls build up several From addresses. The sender is
            // not run through getValidatedEmails.
            mSMTPMessage.addFrom(senderAddress);
        }
    }

    /**
     * @param sentDate
     *            the sentDate to set
     * @throws MessagingException
     */
    public void setSentDate(Date sentDate) throws MessagingException {
        // check date
        if (sentDate == null) {
            throw new IllegalArgumentException("Sent Date is missing.");
        }
        mSMTPMessage.setSentDate(sentDate);
    }

    public boolean isInternalEmailMessage() {
        return internalEmailMessage;
    }

    /**
     * Filtering happens when recipients are added. Set this before calling the
     * add...EmailAddressList methods, because addresses already added are not checked again.
     */
    public void setInternalEmailMessage(boolean internalEmailMessage) {
        this.internalEmailMessage = internalEmailMessage;
    }

    public static void main(String[] args) {
        String internalDomains = DefaultEmailSenderProperties.getInstance().getInternalDomains();

        Matcher m = Constants.Pattern.EMAIL_DOMAIN.matcher("jane.doe@mail.example");
        // Prints MATCH or NO MATCH. It prints nothing when the address matches the pattern but its
        // domain is not in the internal list.
        if (m.matches()) {
            String domain = m.group(1);
            if (internalDomains != null && containsDomain(internalDomains, domain)) {
                System.out.println("MATCH");
            }
        }
        else {
            System.out.println("NO MATCH");
        }
    }

}
