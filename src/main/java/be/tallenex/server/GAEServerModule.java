/*
 * Guice configuration that binds the MailSender interface to the GAEMailSender implementation, so
 * Guice injects GAEMailSender wherever MailSender is requested.
 */
package be.tallenex.server;

import be.tallenex.server.mail.GAEMailSender;
import be.tallenex.server.mail.MailSender;

import com.google.inject.AbstractModule;

public class GAEServerModule extends AbstractModule {

	@Override
	protected void configure() {
		bind(MailSender.class).to(GAEMailSender.class);
	}

}
