/*
 * Reads mail settings from the application configuration on every call, with no caching, so a
 * changed value is seen by the next getter call. The smtp keys follow JavaMail session property
 * names, while the username, password, sender and allowed or internal domain keys belong to this
 * application. DefaultMailMessage reaches the domain and whitelist getters through the shared
 * instance to filter recipients.
 */
package be.tallenex.server.mail;

import be.tallenex.common.config.ApplicationConfigManager;

public class DefaultEmailSenderProperties implements EmailSenderProperties {
    public static final String SMTP_AUTH = "mail.smtp.auth";
    public static final String SMTP_TLS_ENABLED = "mail.smtp.starttls.enable";
    public static final String SMTP_HOSTNAME = "mail.smtp.host";
    public static final String SMTP_PORT = "mail.smtp.port";
    public static final String SMTP_SSL_TRUST = "mail.smtp.ssl.trust";
    public static final String SMTP_SSL_PROTOCOLS = "mail.smtp.ssl.protocols";
    public static final String SMTP_LOCALHOST = "mail.smtp.localhost";
    public static final String USERNAME = "mail.username";
    public static final String PASSWORD = "mail.password";
    public static final String MAIL_ALLOWED_DOMAINS = "mail.allowed.domains";
    public static final String MAIL_ALLOWED_WHITELIST = "mail.allowed.whitelist";
    public static final String MAIL_INTERNAL_DOMAINS = "mail.internal.domains";
    public static final String EMAIL_SENDER = "mail.sender";

    /**
     * Created eagerly at class load, and getInstance hands out this one object.
     */
    protected static DefaultEmailSenderProperties mEmailSenderProperties = new DefaultEmailSenderProperties();

    public static final DefaultEmailSenderProperties getInstance() {
        return mEmailSenderProperties;
    }

    /**
     * The optional getters pass null as the fallback, so a missing key comes back as null rather
     * than an empty string.
     */
    public String getSmtpAuth() {
        return ApplicationConfigManager.getInstance().getPropertyAccessor()
                .getOptionalStringProperty(SMTP_AUTH, null);
    }

    public String getSmtpTlsEnabled() {
        return ApplicationConfigManager.getInstance().getPropertyAccessor()
                .getOptionalStringProperty(SMTP_TLS_ENABLED, null);
    }

    public String getSmtpSslTrust() {
        return ApplicationConfigManager.getInstance().getPropertyAccessor()
                .getOptionalStringProperty(SMTP_SSL_TRUST, null);
    }

    public String getSmtpSslProtocols() {
        return ApplicationConfigManager.getInstance().getPropertyAccessor()
                .getOptionalStringProperty(SMTP_SSL_PROTOCOLS, null);
    }

    public String getSmtpLocalhost() {
        return ApplicationConfigManager.getInstance().getPropertyAccessor()
                .getOptionalStringProperty(SMTP_LOCALHOST, null);
    }

    public String getUsername() {
        return ApplicationConfigManager.getInstance().getPropertyAccessor()
                .getOptionalStringProperty(USERNAME, null);
    }

    public String getPassword() {
        return ApplicationConfigManager.getInstance().getPropertyAccessor()
                .getOptionalStringProperty(PASSWORD, null);
    }

    public String getSmtpHostName() {
        // Host and sender use the required accessor instead of a null fallback.
        return ApplicationConfigManager.getInstance().getPropertyAccessor().getRequiredStringProperty(SMTP_HOSTNAME);
    }

    public String getSmtpPort() {
        return ApplicationConfigManager.getInstance().getPropertyAccessor()
                .getOptionalStringProperty(SMTP_PORT, null);
    }

    /**
     * In getValidatedEmails, a non-empty whitelist replaces the domain check: an address passes
     * only if it equals one listed entry, ignoring case.
     */
    public String getEmailWhiteList() {
        return ApplicationConfigManager.getInstance().getPropertyAccessor()
                .getOptionalStringProperty(MAIL_ALLOWED_WHITELIST, null);
    }

    /**
     * For getValidatedEmails, null lets every domain through, while a set but empty value drops
     * every recipient, whitelisted ones included.
     */
    public String getAllowedDomains() {
        return ApplicationConfigManager.getInstance().getPropertyAccessor()
                .getOptionalStringProperty(MAIL_ALLOWED_DOMAINS, null);
    }

    /**
     * When this is null, isInternalAddress treats no address as internal, so a message marked
     * internal keeps no recipients.
     */
    public String getInternalDomains() {
        return ApplicationConfigManager.getInstance().getPropertyAccessor()
                .getOptionalStringProperty(MAIL_INTERNAL_DOMAINS, null);
    }

    public String getEmailSender() {
        return ApplicationConfigManager.getInstance().getPropertyAccessor().getRequiredStringProperty(EMAIL_SENDER);
    }
}
