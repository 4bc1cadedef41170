/*
 * Format checks of the account names a user types: a mainland China mobile number or an e-mail
 * address.
 */
package com.jalvofen.ipc.util;

import android.util.Patterns;

public class CheckAccountUtil {

    /**
     * Eleven digits starting with 1 and then 3 to 9, e.g. 13812345678.
     */
    public static boolean isMobileNO(String number) {
        return number.matches("1[3-9][0-9]{9}");
    }

    public static boolean isEmailNO(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
