/*
 * Runs GAEMailSender against the App Engine SDK's local mail service, which records each message
 * instead of delivering it. The helper's setUp installs that service before each test and tearDown
 * removes it, and sent() reads the recorded messages in send order. One test gets the sender
 * through Guice with an App Engine server info, the other builds it directly and uses its
 * single-recipient methods.
 */
package be.tallenex.server.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import be.tallenex.server.ServerModuleFactory;
import be.tallenex.server.builder.MailMessageBuilder;

import com.google.appengine.api.mail.MailServicePb;
import com.google.appengine.tools.development.testing.LocalMailServiceTestConfig;
import com.google.appengine.tools.development.testing.LocalServiceTestHelper;
import com.google.inject.Guice;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class GAEMailSenderTest {
    /**
     * JUnit makes a new test object per test method, so each test gets its own helper.
     */
    private final LocalServiceTestHelper appEngine = new LocalServiceTestHelper(new LocalMailServiceTestConfig());

    @Before
    public void setUp() {
        appEngine.setUp();
        System.setProperty("mail.sender", "sender@mail.example");
    }

    @After
    public void tearDown() {
        appEngine.tearDown();
        System.clearProperty("mail.sender");
    }

    /**
     * Valid only between setUp and tearDown, while the local service is installed.
     */
    private static List<MailServicePb.MailMessage> sent() {
        return LocalMailServiceTestConfig.getLocalMailService().getSentMessages();
    }

    @Test
    public void sendsMailThroughServerModuleFactoryAndGuice() throws Exception {
        MailSender sender = Guice.createInjector(ServerModuleFactory.createServerModule("Google App Engine/2.0.29"))
                .getInstance(MailSender.class);
        assertTrue(sender instanceof GAEMailSender);

        sender.sendMail(new MailMessageBuilder().addToRecepient("to@mail.example")
                .addCCRecepient("cc@mail.example").addBCCRecepient("bcc@mail.example").subject("Hello")
                .plainTextBody("plain body").htmlBody("<b>html body</b>")
                .addAttachment(new MailAttachment("a.txt", "attached".getBytes(), "text/plain")).build());

        // All recipients travel in one recorded message, unlike the SMTP test, where each
        // recipient is a separate delivery.
        assertEquals(1, sent().size());
        MailServicePb.MailMessage mail = sent().get(0);
        assertEquals("sender@mail.example", mail.getSender());
        assertEquals(Arrays.asList("to@mail.example"), mail.getToList());
        assertEquals(Arrays.asList("cc@mail.example"), mail.getCcList());
        assertEquals(Arrays.asList("bcc@mail.example"), mail.getBccList());
        assertEquals("Hello", mail.getSubject());
        assertEquals("plain body", mail.getTextBody());
        assertEquals("<b>html body</b>", mail.getHtmlBody());
        assertEquals("a.txt", mail.getAttachment(0).getFileName());
        // The attachment data is read back as UTF-8 and must equal the bytes that were sent.
        assertEquals("attached", mail.getAttachment(0).getData().toStringUtf8());
    }

    @Test
    public void sendsHtmlAndTextMailToOneRecipient() throws Exception {
        // Built without Guice; mail.sender still comes from the system property set in setUp.
        GAEMailSender sender = new GAEMailSender();
        sender.sendHtmlMail("to@mail.example", "html", "<b>html body</b>", "a.txt", "attached".getBytes());
        // A null attachment name and data must give a mail with no attachment and, as the text
        // mail, no HTML body.
        sender.sendTextMail("to@mail.example", "text", "plain body", null, null);

        assertEquals(2, sent().size());
        MailServicePb.MailMessage html = sent().get(0);
        assertEquals(Arrays.asList("to@mail.example"), html.getToList());
        assertEquals("<b>html body</b>", html.getHtmlBody());
        assertEquals("a.txt", html.getAttachment(0).getFileName());
        MailServicePb.MailMessage text = sent().get(1);
        assertEquals("plain body", text.getTextBody());
        assertFalse(text.hasHtmlBody());
        assertEquals(0, text.getAttachmentCount());
    }
}
