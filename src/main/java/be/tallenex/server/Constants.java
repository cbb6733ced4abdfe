package be.tallenex.server;

public class Constants {

    public static class Pattern {
        /**
         * A whole e-mail address; group 1 is its domain.
         */
        public static final java.util.regex.Pattern EMAIL_DOMAIN = java.util.regex.Pattern
                .compile("[^@\\s]+@([^@\\s]+)");
    }
}
