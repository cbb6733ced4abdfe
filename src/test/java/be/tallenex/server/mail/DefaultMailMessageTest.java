/*
 * Checks how DefaultMailMessage filters recipients according to the system properties
 * mail.allowed.domains, mail.allowed.whitelist and mail.internal.domains, and how
 * getInternetAddress reacts to its flag. Each test sets properties, runs the helper that parses
 * addresses and asks the message for the validated ones, then compares plain address strings. The
 * properties are JVM-wide and read on each call, so the @After method clears them to keep one
 * test's settings from reaching the next.
 */
package be.tallenex.server.mail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.junit.After;
import org.junit.Test;

public class DefaultMailMessageTest {
    private static final Integer REQUIRED = DefaultMailMessage.REQUIRED_EMAILADDRESS;
    private static final Integer OPTIONAL = DefaultMailMessage.OPTIONAL_EMAILADDRESS;

    @After
    public void clearSettings() {
        System.clearProperty("mail.allowed.domains");
        System.clearProperty("mail.allowed.whitelist");
        System.clearProperty("mail.internal.domains");
    }

    /**
     * Builds a message on an empty Session, parses each address, and maps the validated array to
     * strings; a null result is passed on as null so tests can tell it from an empty array.
     */
    private static String[] validated(boolean internal, String... addresses) throws Exception {
        DefaultMailMessage message = new DefaultMailMessage(Session.getInstance(new Properties()));
        message.setInternalEmailMessage(internal);
        InternetAddress[] parsed = new InternetAddress[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            parsed[i] = new InternetAddress(addresses[i]);
        }
        InternetAddress[] valid = message.getValidatedEmails(parsed);
        if (valid == null) {
            return null;
        }
        String[] result = new String[valid.length];
        for (int i = 0; i < valid.length; i++) {
            result[i] = valid[i].getAddress();
        }
        return result;
    }

    @Test
    public void allowedDomainsFilterRecipients() throws Exception {
        String[] all = { "a@mail.example", "b@other.example", "c@sub.mail.example" };
        assertArrayEquals(all, validated(false, all));

        // An empty domain list is expected to give null, not an empty array.
        System.setProperty("mail.allowed.domains", "");
        assertNull(validated(false, all));

        System.setProperty("mail.allowed.domains", "test.example, mail.example");
        assertArrayEquals(new String[] { "a@mail.example" }, validated(false, all));
    }

    @Test
    public void whitelistTakesOverFromAllowedDomains() throws Exception {
        System.setProperty("mail.allowed.domains", "mail.example");
        System.setProperty("mail.allowed.whitelist", "b@other.example");
        assertArrayEquals(new String[] { "b@other.example" }, validated(false, "a@mail.example", "b@other.example"));
        System.setProperty("mail.allowed.whitelist", "ab@other.example");
        assertArrayEquals(new String[0], validated(false, "b@other.example"));
    }

    @Test
    public void internalMessagesGoOnlyToInternalDomains() throws Exception {
        // An internal message with no internal domains set leaves no recipient.
        assertArrayEquals(new String[0], validated(true, "a@mail.example"));

        System.setProperty("mail.internal.domains", "mail.example");
        assertArrayEquals(new String[] { "a@mail.example" }, validated(true, "a@mail.example", "b@other.example"));
        System.setProperty("mail.allowed.whitelist", "a@mail.example b@other.example");
        assertArrayEquals(new String[] { "a@mail.example" }, validated(true, "a@mail.example", "b@other.example"));
    }

    @Test
    public void internetAddressFlags() throws Exception {
        assertArrayEquals(InternetAddress.parse("a@mail.example"),
                DefaultMailMessage.getInternetAddress("a@mail.example", REQUIRED));
        // With OPTIONAL, a broken or null address gives null instead of an exception.
        assertNull(DefaultMailMessage.getInternetAddress("<broken", OPTIONAL));
        assertNull(DefaultMailMessage.getInternetAddress(null, OPTIONAL));
        expectFailure(IllegalArgumentException.class, "a@mail.example", 2);
        // An empty address fails with IllegalArgumentException, while a blank one fails in parsing
        // with AddressException.
        expectFailure(IllegalArgumentException.class, "", REQUIRED);
        expectFailure(AddressException.class, "<broken", REQUIRED);
        expectFailure(AddressException.class, " ", REQUIRED);
    }

    /**
     * fail throws an AssertionError, which is not an Exception, so it escapes the catch and fails
     * the test when nothing is thrown.
     */
    private static void expectFailure(Class<? extends Exception> expected, String address, Integer flag) {
        try {
            DefaultMailMessage.getInternetAddress(address, flag);
            fail("no " + expected.getSimpleName() + " for '" + address + "'");
        } catch (Exception e) {
            if (!expected.isInstance(e)) {
                throw new AssertionError("unexpected " + e, e);
            }
        }
    }
}
