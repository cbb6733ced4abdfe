/*
 * Collects the parts of an email through chained calls that each return the same builder, then
 * copies them into a new MailMessage when build is called. Recipient and attachment lists can be
 * grown one item at a time or replaced whole. Nothing is validated, so build may be called at any
 * point, even with no field set.
 */
package be.tallenex.server.builder;

import be.tallenex.server.mail.MailAttachment;
import be.tallenex.server.mail.MailMessage;

import java.util.ArrayList;
import java.util.List;

public class MailMessageBuilder {

	
	private List<String>toRecepients;
	
	public MailMessageBuilder addToRecepient(String toRecepient) {
		// The list is created on the first add, so a builder with no recipients keeps null rather
		// than an empty list.
		if (toRecepients == null) {
			toRecepients = new ArrayList<String>();
		}
		toRecepients.add(toRecepient);
		return this;
	}
	public MailMessageBuilder toRecepients (List<String> toRecepients) {
		// Stores the given list itself, so later addToRecepient calls append to the caller's list;
		// passing null clears it, and the next add starts a fresh list.
		this.toRecepients = toRecepients;
		return this;
	}
	
	private List<String>ccRecepients;
	
	public MailMessageBuilder addCCRecepient(String ccRecepient) {
		if (ccRecepients == null) {
			ccRecepients = new ArrayList<String>();
		}
		ccRecepients.add(ccRecepient);
		return this;
	}
	public MailMessageBuilder ccRecepients (List<String> ccRecepients) {
		this.ccRecepients = ccRecepients;
		return this;
	}
	
	private List<String>bccRecepients;
	
	public MailMessageBuilder addBCCRecepient(String bccRecepient) {
		if (bccRecepients == null) {
			bccRecepients = new ArrayList<String>();
		}
		bccRecepients.add(bccRecepient);
		return this;
	}
	public MailMessageBuilder bccRecepients (List<String> bccRecepients) {
		this.bccRecepients = bccRecepients;
		return this;
	}
	
	private String subject;
	
	public MailMessageBuilder subject (String subject) {
		this.subject = subject;
		return this;
	}
	
	private String htmlBody;
	
	public MailMessageBuilder htmlBody (String htmlBody) {
		this.htmlBody = htmlBody;
		return this;
	}
	
	private String plainTextBody;
	
	public MailMessageBuilder plainTextBody (String plainTextBody) {
		this.plainTextBody = plainTextBody;
		return this;
	}
	
	private List<MailAttachment>attachments;
	
	public MailMessageBuilder addAttachment(MailAttachment attachment) {
		if (attachments == null) {
			attachments = new ArrayList<MailAttachment>();
		}
		attachments.add(attachment);
		return this;
	}
	public MailMessageBuilder attachments (List<MailAttachment> attachments) {
		this.attachments = attachments;
		return this;
	}
	
	/**
	 * Each field goes to its setter unchanged, and any field never set arrives as null. Calling
	 * build twice passes the same list objects to both messages' setters.
	 */
	public MailMessage build() {
		MailMessage instance = new MailMessage();
		instance.setToRecepients(this.toRecepients);
		instance.setCcRecepients(this.ccRecepients);
		instance.setBccRecepients(this.bccRecepients);
		instance.setSubject(this.subject);
		instance.setHtmlBody(this.htmlBody);
		instance.setPlainTextBody(this.plainTextBody);
		instance.setAttachments(this.attachments);
		return instance;
	}

}
