package be.tallenex.example;

import be.tallenex.server.ServerModuleFactory;
import be.tallenex.server.builder.MailMessageBuilder;
import be.tallenex.server.mail.MailAttachment;
import be.tallenex.server.mail.MailSender;

import com.google.inject.Guice;

import java.nio.charset.StandardCharsets;

/**
 * A caller's part: picks the module from the server info, takes the MailSender from Guice and sends
 * one mail. Arguments: server info, to, cc, bcc. Settings come as -D options.
 */
public class SendMailExample {

    public static void main(String[] args) throws Exception {
        MailSender mailSender = Guice.createInjector(ServerModuleFactory.createServerModule(args[0]))
                .getInstance(MailSender.class);
        mailSender.sendMail(new MailMessageBuilder().addToRecepient(args[1]).addCCRecepient(args[2])
                .addBCCRecepient(args[3]).subject("Example mail").plainTextBody("Hello in plain text.")
                .htmlBody("<p>Hello in <b>HTML</b>.</p>")
                .addAttachment(new MailAttachment("hello.txt", "Hello attachment".getBytes(StandardCharsets.UTF_8),
                        "text/plain"))
                .build());
        System.out.println("Sent through " + mailSender.getClass().getSimpleName());
    }
}
