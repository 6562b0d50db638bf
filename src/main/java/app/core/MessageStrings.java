/*
 * Holds English texts for two lookups: one keyed by bc constants, one keyed by error code strings.
 * The constructor fills two static maps, so every instance shares the same tables. Building a
 * second instance only overwrites entries with equal values. Both lookups are plain map reads that
 * return null for any key never put, and getLocale reports the fixed tag "en" for all of it.
 * Callers that format a text must supply arguments matching the placeholders inside it.
 */
package app.core;

import com.paypal.android.sdk.bc;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements LocalizedStrings for English only; the tables live in static fields, so no single
 * instance owns them.
 */
public final class MessageStrings implements LocalizedStrings {
    /**
     * Maps each bc constant to its text; it stays empty until the first MessageStrings is
     * constructed.
     */
    private static Map enumMessages = new HashMap();
    /**
     * Maps error code strings, numeric or symbolic, to texts for display; keys are matched
     * exactly, including case.
     */
    private static Map errorMessages = new HashMap();

    // Fills the English texts for UI keys and for server error codes.
    public MessageStrings() {
        // Each key is put once here; a key put twice would keep only its last text, and running
        // the constructor again leaves the contents unchanged.
        enumMessages.put(bc.AUTHENTICATING, "Authenticating");
        enumMessages.put(bc.CANCEL, "Cancel");
        enumMessages.put(bc.CHECKING_DEVICE, "Checking this device…");
        enumMessages.put(bc.CLEAR_CREDIT_CARD_INFO, "Clear credit card information");
        enumMessages.put(bc.CONFIRM, "Confirm");
        enumMessages.put(bc.CONFIRM_CLEAR_CREDIT_CARD_INFO, "Are you sure you want to clear your credit card information?");
        enumMessages.put(bc.CONFIRM_CHARGE_CREDIT_CARD, "Charge Credit Card");
        enumMessages.put(bc.CONFIRM_LOG_OUT, "Are you sure you want to log out of PayPal?");
        enumMessages.put(bc.CONFIRM_SEND_PAYMENT, "Send Payment");
        // Positional placeholders in java.util.Formatter syntax: %1$s takes the first argument and
        // %2$s the second, so formatting with "10.00" and "card" yields "A 10.00 charge will
        // appear on your card statement."
        enumMessages.put(bc.CREDIT_CARD_CHARGED, "A %1$s charge will appear on your %2$s statement.");
        enumMessages.put(bc.DONE_BUTTON, "Done");
        enumMessages.put(bc.EMAIL, "Email");
        // Joins both arguments with a newline, so the first argument fills one line and the second
        // fills the next.
        enumMessages.put(bc.EMAIL_RECEIPT_BODY, "%1$s\n%2$s");
        // A plain %s, filled by the first format argument.
        enumMessages.put(bc.EMAIL_RECEIPT_TITLE, "Receipt for %s");
        // Labels for the mock-data and sandbox environments.
        enumMessages.put(bc.ENVIRONMENT_MOCK_DATA, "Mock Data");
        enumMessages.put(bc.ENVIRONMENT_SANDBOX, "Sandbox");
        enumMessages.put(bc.EXPIRES_ON_DATE, "Expires");
        enumMessages.put(bc.FORGOT_PASSWORD, "Forgot password?");
        enumMessages.put(bc.FROM_ACCOUNT, "From");
        enumMessages.put(bc.INTERNAL_ERROR, "Internal Error");
        enumMessages.put(bc.LOG_IN, "Log In");
        enumMessages.put(bc.LOG_IN_TO_PAYPAL, "Log in to PayPal");
        enumMessages.put(bc.LOG_OUT_BUTTON, "Log Out");
        // LOG_OUT_BUTTON and LOG_OUT are separate keys whose texts differ only in the case of
        // "out".
        enumMessages.put(bc.LOG_OUT, "Log out");
        enumMessages.put(bc.OK, "Okay");
        enumMessages.put(bc.PASSWORD, "Password");
        enumMessages.put(bc.PAY_WITH, "Pay with");
        enumMessages.put(bc.PAY_WITH_CARD, "Pay with Card");
        // One %s, filled with the amount text the caller passes.
        enumMessages.put(bc.PAYMENT_SENT, "Your payment of %s has been sent. Thank you for paying with PayPal.");
        enumMessages.put(bc.PHONE, "Phone");
        enumMessages.put(bc.PIN, "PIN");
        enumMessages.put(bc.PROCESSING, "Processing");
        enumMessages.put(bc.SEND_RECEIPT_BUTTON, "Send Receipt");
        // A general text for server trouble, separate from the per-code texts in errorMessages
        // below.
        enumMessages.put(bc.SERVER_PROBLEM, "There was a problem communicating with the PayPal servers. Please try again.");
        enumMessages.put(bc.THANK_YOU, "Thank you!");
        enumMessages.put(bc.UNAUTHORIZED_DEVICE_MESSAGE, "Payments from this device are not allowed.");
        enumMessages.put(bc.UNAUTHORIZED_DEVICE_TITLE, "Unauthorized Device");
        enumMessages.put(bc.YOU_ARE_LOGGED_IN_AS, "You are logged in to PayPal as %s.");
        // Two placeholders and an embedded newline, so the formatted text spans two lines.
        enumMessages.put(bc.YOUR_CARD_NUMBER_HAS_BEEN_SAVED, "Your %1$s %2$s has been saved\nfor future purchases.");
        enumMessages.put(bc.YOUR_ORDER, "Your Order");
        // The order of these puts has no effect on lookups, since HashMap keeps no insertion
        // order.
        enumMessages.put(bc.CLEAR_CC_ALERT_TITLE, "Clear Credit Card?");
        enumMessages.put(bc.CONNECTION_FAILED_TITLE, "Connection Failed");
        enumMessages.put(bc.LOGIN_FAILED_ALERT_TITLE, "Login Failed");
        enumMessages.put(bc.LOGIN_WITH_EMAIL, "Log in with password");
        enumMessages.put(bc.LOGIN_WITH_PHONE, "Log in with PIN");
        // Uses a single ellipsis character, like CHECKING_DEVICE above, not three dots.
        enumMessages.put(bc.ONE_MOMENT, "One moment…");
        enumMessages.put(bc.PAY_FAILED_ALERT_TITLE, "Payment Failed");
        enumMessages.put(bc.SCAN_CARD_ICON_DESCRIPTION, "Scan");
        enumMessages.put(bc.VIA_LABEL, "Via");
        // Codes are stored as strings, so a numeric code must be turned into text before lookup:
        // 10001 becomes "10001".
        errorMessages.put("10001", "System error. Please try again later.");
        errorMessages.put("10002", "Session time-out. Please log in to try again.");
        // "[1]" is literal text, not a Formatter placeholder, so String.format leaves it
        // unchanged.
        errorMessages.put("10003", "Missing Parameter in the request. Please include [1] and resend.");
        errorMessages.put("10004", "Transaction failed.");
        errorMessages.put("10081", "Incorrect password or PIN.");
        // Several codes share the generic system-error text, so the text alone cannot tell which
        // code was received.
        errorMessages.put("10800", "Server error. Please try again later.");
        errorMessages.put("10801", "Your account is restricted or locked. Go to https://www.paypal.com to resolve.");
        errorMessages.put("10802", "System error. Please try again later.");
        errorMessages.put("10803", "Invalid login information. Please try again.");
        errorMessages.put("10804", "Login failed. Go online to resolve this issue.");
        errorMessages.put("10805", "System error. Please try again later.");
        // Uses typographic apostrophes (’), as do other entries, so the text needs a display
        // encoding that carries them.
        errorMessages.put("10806", "We’re sorry, we can’t process this transaction at this time. Please try again on www.paypal.com.");
        errorMessages.put("10807", "Transaction failed.");
        errorMessages.put("10808", "We’re sorry we can’t complete your payment. If you continue to receive this error, please visit www.paypal.com.");
        errorMessages.put("10809", "Transaction not completed. Invalid phone number or email.");
        errorMessages.put("10810", "Payment not completed. You cannot send a payment to yourself.");
        errorMessages.put("10811", "Payment declined. Recipient cannot receive payments.");
        errorMessages.put("10812", "Payment not completed. Visit us online at https://www.paypal.com for more information.");
        errorMessages.put("10813", "Payment declined. Recipient does not accept that currency.");
        errorMessages.put("10814", "Payment not completed. Recipient only accepts payments from a confirmed address. Go to https://www.paypal.com to confirm yours.");
        errorMessages.put("10815", "Payment not completed. Payment denied by recipient.");
        errorMessages.put("10816", "Your device could not be activated. Visit us online for more information.");
        errorMessages.put("10817", "System error. Please try again later.");
        errorMessages.put("10818", "Session time-out. Please log in to try again.");
        errorMessages.put("10819", "System error. Please try again later.");
        errorMessages.put("10820", "Payment not completed. The amount exceeds your mobile sending limit.");
        errorMessages.put("10821", "System error. Please try again later.");
        errorMessages.put("10822", "System error. Please try again later.");
        errorMessages.put("10823", "System error. Please try again later.");
        errorMessages.put("10824", "System error. Please try again later.");
        errorMessages.put("10825", "Invalid phone number.");
        // Keys jump from 10825 to 10847; a code not put here, such as "10826", returns null from
        // getErrorMessage.
        errorMessages.put("10847", "Please add the number on your security key to the end of the password to log in.");
        errorMessages.put("10848", "Invalid payment type. Please try again later.");
        errorMessages.put("10849", "Your PayPal account is restricted. Only your parent can remove this restriction.");
        errorMessages.put("10850", "There is not enough money in your PayPal account to make this payment. Add money to your account and try again.");
        errorMessages.put("10851", "Login failed. Please try again later.");
        errorMessages.put("10852", "This account already exists.");
        errorMessages.put("10853", "This account key has expired. Please obtain another account key and then retry.");
        errorMessages.put("10854", "The preapproval key expired.");
        errorMessages.put("10855", "The preapproval is already approved.");
        errorMessages.put("10856", "Invalid or missing PIN.");
        errorMessages.put("10857", "Invalid preapproval key.");
        errorMessages.put("10858", "Credit card declined.");
        errorMessages.put("10859", "Buyer credit declined.");
        errorMessages.put("10860", "Duplicate transaction.");
        errorMessages.put("10861", "Sending limit exceeded. Please try again online from your computer.");
        errorMessages.put("10862", "Unsupported country.");
        errorMessages.put("10863", "Unable to add phone.");
        errorMessages.put("10864", "You reached the limit of phone numbers on your account.");
        // The 4-8 range is only wording; nothing in this class checks a PIN.
        errorMessages.put("10865", "Invalid PIN. Make sure PIN consisting of 4-8 unique numbers and difficult for others to guess.");
        errorMessages.put("10866", "Mobile PIN cannot be the same as old PIN.");
        errorMessages.put("10867", "Unable to create a PIN.");
        errorMessages.put("10868", "Unable to add mobile number. This number was already added to another PayPal account.");
        errorMessages.put("10869", "There is a problem with this device, please resend device information.");
        errorMessages.put("10870", "Please go to the App Store to install the latest version of the PayPal app.");
        errorMessages.put("10871", "PayPal doesn’t support this device.");
        errorMessages.put("10872", "PayPal doesn’t support this platform.");
        errorMessages.put("10873", "Please update your device to the latest version.");
        errorMessages.put("10874", "Invalid PayPal Application ID.");
        errorMessages.put("10875", "Mobile withdraw unavailable.");
        errorMessages.put("10876", "You need to link a bank account to withdraw money from your balance. Go to the PayPal website to link your bank now.");
        errorMessages.put("10877", "Withdraw method not supported.");
        // The withdrawal codes run from 10875 to 10886; the next key is 10889, so "10887" and
        // "10888" return null.
        errorMessages.put("10878", "Withdraw failed due to invalid instrument.");
        errorMessages.put("10879", "Withdraw failed: exceeds limits.");
        errorMessages.put("10880", "Withdraw failed as there are not enough funds to cover the fee.");
        errorMessages.put("10881", "Withdraw failed: funds are less than minimum required.");
        errorMessages.put("10882", "Withdrawal failed.");
        errorMessages.put("10883", "Withdraw failed as Credit Card is not verified.");
        errorMessages.put("10884", "Withdraw failed as Credit Card is inactive or not present.");
        errorMessages.put("10885", "Withdraw already Completed.");
        errorMessages.put("10886", "Withdrawal failed. Please try again later.");
        errorMessages.put("10889", "Mobile deposit unavailable.");
        errorMessages.put("10890", "Please use your local bank account for this transfer.");
        errorMessages.put("10891", "You need to link a bank account to add money to your PayPal balance. Go to the PayPal website to link your bank now.");
        errorMessages.put("10892", "This amount exceeds PayPal’s funding limit. Please enter a new amount.");
        // Keys jump from 10892 to 10895 here, so "10893" and "10894" return null.
        errorMessages.put("10895", "Note: The amount you are trying to transfer should be in the currency of the bank account you chose to use.");
        errorMessages.put("10896", "Need to confirm bank to allow balance transfers.");
        errorMessages.put("10902", "System error. Please try again later.");
        // Codes outside the 108xx block follow, still matched as exact text.
        errorMessages.put("11084", "The credit card information is invalid. Please correct this and submit again, or add a new card.");
        errorMessages.put("13800", "This credit card is already linked to your PayPal account. Please add a different card.");
        errorMessages.put("13801", "This credit card is already linked to another PayPal account. Please add a different card.");
        errorMessages.put("13802", "You must Verify your PayPal account before adding additional credit cards.");
        // The only six-digit key; string lookup does no numeric comparison, so "520002" matches
        // only itself.
        errorMessages.put("520002", "System error. Please try again later.");
        // Lowercase keys with a shared prefix sit in the same map as the numeric codes, and all
        // three map to the generic system-error text.
        errorMessages.put("pp_service_error_empty_response", "System error. Please try again later.");
        errorMessages.put("pp_service_error_json_parse_error", "System error. Please try again later.");
        errorMessages.put("pp_service_error_missing_error_name", "System error. Please try again later.");
        // From here keys are uppercase names; lookup is case-sensitive, so
        // "internal_service_error" would return null.
        errorMessages.put("INTERNAL_SERVICE_ERROR", "System error. Please try again later.");
        errorMessages.put("EXPIRED_CREDIT_CARD", "Credit card has expired");
        // An embedded newline splits this text over two lines.
        errorMessages.put("EXPIRED_CREDIT_CARD_TOKEN", "The information for this credit card is no longer on file.\nPlease submit again.");
        errorMessages.put("INVALID_ACCOUNT_NUMBER", "That account number does not exist.");
        errorMessages.put("INVALID_RESOURCE_ID", "System error. Please try again later.");
        errorMessages.put("DUPLICATE_REQUEST_ID", "System error. Please try again later.");
        // TRANSACTION_LIMIT_EXCEEDED and CAPTURE_AMOUNT_LIMIT_EXCEEDED share the same text.
        errorMessages.put("TRANSACTION_LIMIT_EXCEEDED", "The amount exceeds the allowable limit.");
        errorMessages.put("REFUND_EXCEEDED_TRANSACTION_AMOUNT", "The requested refund exceeds the amount of the original transaction.");
        errorMessages.put("REFUND_TIME_LIMIT_EXCEEDED", "This transaction is too old to refund.");
        errorMessages.put("FULL_REFUND_NOT_ALLOWED_AFTER_PARTIAL_REFUND", "This transaction has already been partially refunded.");
        errorMessages.put("TRANSACTION_ALREADY_REFUNDED", "This transaction has already been refunded.");
        errorMessages.put("CAPTURE_AMOUNT_LIMIT_EXCEEDED", "The amount exceeds the allowable limit.");
        errorMessages.put("AUTHORIZATION_ALREADY_COMPLETED", "This authorization has already been completed.");
        errorMessages.put("CANNOT_REAUTH_CHILD_AUTHORIZATION", "Can only reauthorize the original authorization, not a reauthorization.");
        errorMessages.put("CANNOT_REAUTH_INSIDE_HONOR_PERIOD", "Reauthorization is not allowed within the honor period.");
        errorMessages.put("TOO_MANY_REAUTHORIZATIONS", "No more reauthorizations for this authorization are allowed.");
        errorMessages.put("PERMISSION_DENIED", "No permission for the requested operation.");
        errorMessages.put("AUTHORIZATION_VOIDED", "Authorization has been voided.");
        errorMessages.put("AUTHORIZATION_ID_DOES_NOT_EXIST", "The requested authorization ID does not exist.");
        // VALIDATION_ERROR and CREDIT_CARD_CVV_CHECK_FAILED map to identical texts, as do
        // PAYER_ID_MISSING_FOR_CARD_TOKEN and CARD_TOKEN_PAYER_MISMATCH below.
        errorMessages.put("VALIDATION_ERROR", "The credit card information is invalid. Please correct and submit again.");
        errorMessages.put("CREDIT_CARD_REFUSED", "Credit card declined.");
        errorMessages.put("CREDIT_CARD_CVV_CHECK_FAILED", "The credit card information is invalid. Please correct and submit again.");
        errorMessages.put("PAYEE_ACCOUNT_RESTRICTED", "This vendor cannot receive payments at this time.");
        errorMessages.put("PAYMENT_NOT_APPROVED_FOR_EXECUTION", "Payer has not approved payment.");
        errorMessages.put("INVALID_PAYER_ID", "System error (invalid Payer ID). Please try again later.");
        errorMessages.put("PAYEE_ACCOUNT_LOCKED_OR_CLOSED", "This vendor cannot receive payments at this time.");
        errorMessages.put("PAYMENT_APPROVAL_EXPIRED", "Payment approval has expired.");
        errorMessages.put("PAYMENT_EXPIRED", "The payment has expired.");
        errorMessages.put("DATA_RETRIEVAL", "System error. Please try again later.");
        errorMessages.put("PAYEE_ACCOUNT_NO_CONFIRMED_EMAIL", "Payee account does not have a confirmed email.");
        errorMessages.put("PAYMENT_STATE_INVALID", "This request is invalid due to the current state of the payment.");
        errorMessages.put("TRANSACTION_REFUSED", "The transaction was refused.");
        errorMessages.put("AMOUNT_MISMATCH", "Cart item amounts total does not match sale amount.");
        errorMessages.put("CURRENCY_NOT_ALLOWED", "This currency is not currently supported by PayPal.");
        errorMessages.put("CURRENCY_MISMATCH", "Currency of capture must be the same as currency of authorization.");
        errorMessages.put("AUTHORIZATION_EXPIRED", "Authorization has expired.");
        errorMessages.put("INVALID_ARGUMENT", "Transaction refused because of an invalid argument");
        errorMessages.put("PAYER_ID_MISSING_FOR_CARD_TOKEN", "Cannot access saved card information.");
        errorMessages.put("CARD_TOKEN_PAYER_MISMATCH", "Cannot access saved card information.");
        // Last entry; nothing else in this class adds to either map.
        errorMessages.put("AUTHORIZATION_CANNOT_BE_VOIDED", "Authorization is in a state that cannot be voided.");
    }

    @Override // app.core.LocalizedStrings
    public final String getLocale() {
        // A constant tag, matching the English-only tables above.
        return "en";
    }

    @Override // app.core.LocalizedStrings
    public final String getMessage(Enum key) {
        // The key is cast to bc before lookup, so a constant of any other enum type throws
        // ClassCastException. A null key passes the cast and returns null, as does any bc constant
        // not put above.
        return (String) enumMessages.get((bc) key);
    }

    @Override // app.core.LocalizedStrings
    public final String getErrorMessage(String code) {
        // A plain HashMap read: an unknown code or null returns null, so the caller gets no
        // default text.
        return (String) errorMessages.get(code);
    }
}
