/*
 * Guice module that binds the MailSender interface to DefaultMailSender, so an injected MailSender
 * gets that implementation.
 */
package be.tallenex.server;

import be.tallenex.server.mail.DefaultMailSender;
import be.tallenex.server.mail.MailSender;

import com.google.inject.AbstractModule;

public class DefaultServerModule extends AbstractModule {
    @Override
    protected void configure() {

        bind(MailSender.class).to(DefaultMailSender.class);
    }
}
