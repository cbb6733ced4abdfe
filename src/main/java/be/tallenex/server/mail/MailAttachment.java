package be.tallenex.server.mail;

/**
 * One attachment of a MailMessage: its file name, its data and its MIME type, null for none.
 */
public class MailAttachment {
    private final String attachName;
    private final byte[] attachData;
    private final String mimeType;

    public MailAttachment(String attachName, byte[] attachData, String mimeType) {
        this.attachName = attachName;
        this.attachData = attachData;
        this.mimeType = mimeType;
    }

    public String getAttachName() {
        return attachName;
    }

    public byte[] getAttachData() {
        return attachData;
    }

    public String getMimeType() {
        return mimeType;
    }
}
