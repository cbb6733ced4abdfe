package be.tallenex.example;

import be.tallenex.server.ServerModuleFactory;
import be.tallenex.server.builder.MailMessageBuilder;
import be.tallenex.server.mail.MailAttachment;
import be.tallenex.server.mail.MailSender;

import com.google.appengine.tools.development.testing.LocalMailServiceTestConfig;
import com.google.appengine.tools.development.testing.LocalServiceTestHelper;
import com.google.inject.Guice;

import java.nio.charset.StandardCharsets;

/**
 * A caller's part: picks the module from the server info, takes the MailSender from Guice and sends
 * one mail. Arguments: server info, to, cc, bcc. Settings come as -D options.
 * <p>
 * App Engine itself does not run here: for an App Engine server info the host's part is played by
 * the SDK's local mail service (appengine-testing), which logs each mail it is given.
 */
public class SendMailExample {

    public static void main(String[] args) throws Exception {
        LocalServiceTestHelper appEngine = null;
        if (args[0].contains("Google App Engine")) {
            appEngine = new LocalServiceTestHelper(new LocalMailServiceTestConfig().setLogMailBody(true));
            appEngine.setUp();
        }
        MailSender mailSender = Guice.createInjector(ServerModuleFactory.createServerModule(args[0]))
                .getInstance(MailSender.class);
        mailSender.sendMail(new MailMessageBuilder().addToRecepient(args[1]).addCCRecepient(args[2])
                .addBCCRecepient(args[3]).subject("Example mail").plainTextBody("Hello in plain text.")
                .htmlBody("<p>Hello in <b>HTML</b>.</p>")
                .addAttachment(new MailAttachment("hello.txt", "Hello attachment".getBytes(StandardCharsets.UTF_8),
                        "text/plain"))
                .build());
        System.out.println("Sent through " + mailSender.getClass().getSimpleName());
        if (appEngine != null) {
            appEngine.tearDown();
        }
    }
}
