/*
 * Holds one process-wide account number, 0 until other code assigns it.
 */
package com.vc.sdk;

public class AccountManager {
    public static long myAccount = 0;
}
