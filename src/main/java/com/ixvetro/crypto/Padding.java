package com.ixvetro.crypto;

/**
 * The paddings a block cipher can apply to the last part of a message.
 */
public final class Padding {

    /**
     * Names one padding method.
     */
    public static final class ID {

        /**
         * The name is the JCE padding string; padding is compared by identity, and RC4Cipher tests
         * it with !=.
         */
        private final String name;

        private ID(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }

    /**
     * Only these constants name a padding, since the constructor is private.
     */
    public static final ID NONE = new ID("NoPadding");

    public static final ID PKCS5 = new ID("PKCS5Padding");

    private Padding() {
    }
}
