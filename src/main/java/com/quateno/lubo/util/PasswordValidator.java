/*
 * Judges a password by length alone; true means rejected.
 */
package com.quateno.lubo.util;

/**
 * A password must have 6 to 16 characters.
 */
public class PasswordValidator {

    public boolean isLengthInvalid(String password) {
        // Inclusive bounds: 6 and 16 pass, while 5 and 17 give true.
        return password.length() < 6 || password.length() > 16;
    }

    /**
     * True when the password fails the check, as isLengthInvalid.
     */
    public boolean validate(String password) {
        return isLengthInvalid(password);
    }
}
