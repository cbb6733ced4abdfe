/*
 * Sends real mail over SMTP to an in-process GreenMail server and inspects what arrives. Each test
 * gets a fresh server on a free port, and the port and sender address go in as system properties,
 * which the sender reads per call, so they must be set before sending and cleared afterwards. The
 * sender always comes from Guice through ServerModuleFactory with a non-App Engine server info,
 * which the first test asserts gives a DefaultMailSender.
 */
package be.tallenex.server.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import be.tallenex.server.ServerModuleFactory;
import be.tallenex.server.builder.MailMessageBuilder;

import com.google.inject.Guice;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DefaultMailSenderTest {
    private GreenMail greenMail;

    @Before
    public void startServer() {
        // Port 0 together with dynamicPort lets the server pick a free port, read back on the next
        // line.
        greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        greenMail.start();
        // mail.smtp.host comes from the test application.properties
        System.setProperty("mail.smtp.port", String.valueOf(greenMail.getSmtp().getPort()));
        System.setProperty("mail.sender", "sender@mail.example");
    }

    @After
    public void stopServer() {
        greenMail.stop();
        System.clearProperty("mail.smtp.port");
        System.clearProperty("mail.sender");
        // Cleared here too, because one test sets it.
        System.clearProperty("mail.allowed.domains");
    }

    private static MailSender injectedSender() {
        return Guice.createInjector(ServerModuleFactory.createServerModule("jetty/9.4")).getInstance(MailSender.class);
    }

    @Test
    public void sendsMailThroughServerModuleFactoryAndGuice() throws Exception {
        MailSender sender = injectedSender();
        assertTrue(sender instanceof DefaultMailSender);

        sender.sendMail(new MailMessageBuilder().addToRecepient("to@mail.example")
                .addCCRecepient("cc@mail.example").addBCCRecepient("bcc@mail.example").subject("Hello")
                .plainTextBody("plain body").htmlBody("<b>html body</b>")
                .addAttachment(new MailAttachment("a.bin", "attached".getBytes(), null)).build());

        MimeMessage[] received = greenMail.getReceivedMessages();
        // one delivery per recipient: to, cc and bcc
        assertEquals(3, received.length);
        String whole = GreenMailUtil.getWholeMessage(received[0]);
        assertEquals("Hello", received[0].getSubject());
        // The From address is the mail.sender value set in startServer.
        assertEquals("sender@mail.example", received[0].getFrom()[0].toString());
        assertTrue(whole.contains("To: to@mail.example"));
        assertTrue(whole.contains("Cc: cc@mail.example"));
        // The bcc address must not appear anywhere in the delivered headers or body.
        assertFalse(whole.contains("bcc@mail.example"));
        assertTrue(whole.contains("plain body"));
        assertTrue(whole.contains("<b>html body</b>"));
        // An attachment with a null MIME type still arrives under its file name.
        assertTrue(whole.contains("filename=a.bin"));
    }

    @Test
    public void dropsRecipientsOutsideAllowedDomainsAndReportsWhenNoneIsLeft() throws Exception {
        System.setProperty("mail.allowed.domains", "mail.example");
        DefaultMailSender sender = (DefaultMailSender) injectedSender();

        sender.sendMail(new MailMessageBuilder().addToRecepient("in@mail.example")
                .addToRecepient("out@other.example").subject("s").plainTextBody("b").build());
        assertEquals(1, greenMail.getReceivedMessages().length);
        assertEquals("in@mail.example", greenMail.getReceivedMessages()[0].getAllRecipients()[0].toString());
        // A successful send leaves no report.
        assertNull(sender.getMessagingExceptionReport());

        try {
            // Here the only recipient is filtered out, so the send must fail with a
            // SendEmailException whose cause names the missing recipients.
            sender.sendMail(new MailMessageBuilder().addToRecepient("out@other.example").subject("s")
                    .plainTextBody("b").build());
            fail("a mail without recipients was sent");
        } catch (SendEmailException e) {
            assertTrue(e.getCause().getMessage().contains("recepients are missing"));
        }
        // The count is still 1 from the first send, so nothing went out, and the report stays on
        // the sender after the failure.
        assertEquals(1, greenMail.getReceivedMessages().length);
        assertTrue(sender.getMessagingExceptionReport()
                .contains("Messaging Exception: Unable to send the mail, recepients are missing."));
    }

    @Test
    public void failsNamingTheMissingSender() throws Exception {
        // Cleared before the sender is created and used, so the failure's cause must name
        // mail.sender and no mail is delivered.
        System.clearProperty("mail.sender");
        try {
            injectedSender().sendMail(new MailMessageBuilder().addToRecepient("to@mail.example").subject("s")
                    .plainTextBody("b").build());
            fail("sent without mail.sender");
        } catch (SendEmailException e) {
            assertTrue(e.getCause().getMessage().contains("mail.sender"));
        }
        assertEquals(0, greenMail.getReceivedMessages().length);
    }
}
