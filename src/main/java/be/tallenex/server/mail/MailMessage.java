/*
 * Mutable holder of one mail's recipients, subject, two bodies and attachments, with no checks of
 * its own. Every field starts null until its setter runs, and each setter stores the given
 * reference itself, so a list changed after being set is seen through the getter.
 */
package be.tallenex.server.mail;

import java.util.List;

/**
 * A mail as MailMessageBuilder fills it; a MailSender turns it into the message it sends.
 */
public class MailMessage {
    /**
     * The three recipient lists are separate: to, cc and bcc each stay null unless set, so a
     * reader must allow for null as well as an empty list.
     */
    private List<String> toRecepients;
    private List<String> ccRecepients;
    private List<String> bccRecepients;
    private String subject;
    private String htmlBody;
    private String plainTextBody;
    /**
     * Null when no attachment was set, which differs from an empty list.
     */
    private List<MailAttachment> attachments;

    public List<String> getToRecepients() {
        return toRecepients;
    }

    public void setToRecepients(List<String> toRecepients) {
        this.toRecepients = toRecepients;
    }

    public List<String> getCcRecepients() {
        return ccRecepients;
    }

    public void setCcRecepients(List<String> ccRecepients) {
        this.ccRecepients = ccRecepients;
    }

    public List<String> getBccRecepients() {
        return bccRecepients;
    }

    public void setBccRecepients(List<String> bccRecepients) {
        this.bccRecepients = bccRecepients;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getHtmlBody() {
        return htmlBody;
    }

    public void setHtmlBody(String htmlBody) {
        this.htmlBody = htmlBody;
    }

    public String getPlainTextBody() {
        return plainTextBody;
    }

    public void setPlainTextBody(String plainTextBody) {
        this.plainTextBody = plainTextBody;
    }

    public List<MailAttachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<MailAttachment> attachments) {
        this.attachments = attachments;
    }
}
