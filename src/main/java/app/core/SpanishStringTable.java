/*
 * Holds Spanish text for the user interface and for error messages in two lookup tables: one keyed
 * by bc enum constants for screen text, the other keyed by error-code strings. The constructor
 * fills both tables, and the three getters are plain lookups that return null for any key that was
 * never added. Both tables are static, so every instance shares them, and at least one instance
 * must be constructed before any getter can return text. getLocale reports which locale the tables
 * serve.
 */
package app.core;

import com.paypal.android.sdk.bc;

import java.util.HashMap;
import java.util.Map;

/**
 * Localized user-facing messages in Spanish.
 */
public final class SpanishStringTable implements LocalizedStrings {

    /**
     * Raw static map from bc constants to display strings, filled only by the constructor, so it
     * stays empty until an instance exists. Building another instance puts the same pairs again,
     * which leaves the contents unchanged.
     */
    private static Map messages = new HashMap();

    /**
     * Raw static map whose keys are strings of three kinds: numeric codes such as "10001",
     * lowercase pp_service_error names, and uppercase error names. Matching is exact and
     * case-sensitive, so "10001" matches but " 10001" or "internal_service_error" does not.
     */
    private static Map errorMessages = new HashMap();

    /**
     * Fills both tables in order; a second put with the same key would replace the first value,
     * and in this constructor each key is put only once per table.
     */
    public SpanishStringTable() {

        // UI messages
        messages.put(bc.AUTHENTICATING, "Autenticando");
        // Values that contain %s are format patterns; a caller formatting them must pass one
        // argument per %s, in order.
        messages.put(bc.CANCEL, "Cancelar");
        messages.put(bc.CHECKING_DEVICE, "Comprobando el dispositivo…");
        messages.put(bc.CLEAR_CREDIT_CARD_INFO, "Borrar los datos de la tarjeta de crédito");
        messages.put(bc.CONFIRM, "Confirmar");
        messages.put(bc.CONFIRM_CLEAR_CREDIT_CARD_INFO, "¿Seguro que desea eliminar los datos de su tarjeta de crédito?");
        messages.put(bc.CONFIRM_CHARGE_CREDIT_CARD, "Cargar a tarjeta de crédito");
        messages.put(bc.CONFIRM_LOG_OUT, "¿Seguro que desea cerrar la sesión de PayPal?");
        messages.put(bc.CONFIRM_SEND_PAYMENT, "Enviar pago");
        // Takes two %s arguments; String.format with only one argument throws
        // MissingFormatArgumentException, while extra arguments are ignored.
        messages.put(bc.CREDIT_CARD_CHARGED, "Aparecerá un cargo de %s en su estado de cuenta de %s.");
        messages.put(bc.DONE_BUTTON, "Listo");
        messages.put(bc.EMAIL, "Correo electrónico");
        // Two %s joined by a newline, so the body is two lines made only of the caller's
        // arguments.
        messages.put(bc.EMAIL_RECEIPT_BODY, "%s\n%s");
        // Takes one %s argument.
        messages.put(bc.EMAIL_RECEIPT_TITLE, "Recibo por %s");
        messages.put(bc.ENVIRONMENT_MOCK_DATA, "Datos de prueba");
        messages.put(bc.ENVIRONMENT_SANDBOX, "Sandbox de PayPal");
        // Holds only the word itself with no %s, even though the key name mentions a date.
        messages.put(bc.EXPIRES_ON_DATE, "Caduca");
        messages.put(bc.FORGOT_PASSWORD, "¿Olvidó su contraseña?");
        messages.put(bc.FROM_ACCOUNT, "De");
        messages.put(bc.INTERNAL_ERROR, "Error interno");
        messages.put(bc.LOG_IN, "Iniciar sesión");
        messages.put(bc.LOG_IN_TO_PAYPAL, "Iniciar sesión en PayPal");
        // LOG_OUT_BUTTON and LOG_OUT map to the same text but are separate keys, so either can be
        // changed without touching the other.
        messages.put(bc.LOG_OUT_BUTTON, "Cerrar sesión");
        messages.put(bc.LOG_OUT, "Cerrar sesión");
        messages.put(bc.OK, "Aceptar");
        messages.put(bc.PASSWORD, "Contraseña");
        messages.put(bc.PAY_WITH, "Pagar con");
        messages.put(bc.PAY_WITH_CARD, "Pagar con tarjeta");
        // Takes one %s inside the sentence.
        messages.put(bc.PAYMENT_SENT, "Se envió su pago por %s. Gracias por pagar con PayPal.");
        messages.put(bc.PHONE, "Teléfono");
        // The PIN key uses the term NIP, the same term the PIN-related error messages below use.
        messages.put(bc.PIN, "NIP");
        messages.put(bc.PROCESSING, "Proceso en curso");
        messages.put(bc.SEND_RECEIPT_BUTTON, "Enviar recibo");
        messages.put(bc.SERVER_PROBLEM, "Se produjo un problema en la comunicación con los servidores de PayPal. Intente de nuevo.");
        messages.put(bc.THANK_YOU, "¡Gracias!");
        messages.put(bc.UNAUTHORIZED_DEVICE_MESSAGE, "No se permiten los pagos desde este dispositivo.");
        messages.put(bc.UNAUTHORIZED_DEVICE_TITLE, "Dispositivo no autorizado");
        // Takes one %s argument.
        messages.put(bc.YOU_ARE_LOGGED_IN_AS, "Inició sesión en PayPal como %s.");
        // Two %s split over two lines by the \n; with "Visa" and "1234" this yields the card words
        // on the first line and the remainder on the second.
        messages.put(bc.YOUR_CARD_NUMBER_HAS_BEEN_SAVED, "Se ha guardado su %s %s\npara futuras compras.");
        messages.put(bc.YOUR_ORDER, "Su pedido");

        // This group is added after the main list; order makes no difference to lookup in a
        // HashMap.
        messages.put(bc.CLEAR_CC_ALERT_TITLE, "¿Tarjeta de crédito liberada?");
        messages.put(bc.CONNECTION_FAILED_TITLE, "Error de conexión");
        messages.put(bc.LOGIN_FAILED_ALERT_TITLE, "Error de inicio de sesión");
        messages.put(bc.LOGIN_WITH_EMAIL, "Iniciar sesión con contraseña");
        messages.put(bc.LOGIN_WITH_PHONE, "Iniciar sesión con NIP");
        // Uses the single ellipsis character, as CHECKING_DEVICE does, rather than three periods.
        messages.put(bc.ONE_MOMENT, "Un momento…");
        messages.put(bc.PAY_FAILED_ALERT_TITLE, "Error de pago");

        // Miscellaneous
        messages.put(bc.SCAN_CARD_ICON_DESCRIPTION, "Escanear");
        messages.put(bc.VIA_LABEL, "Vía");


        // Error messages
        errorMessages.put("10001", "Error del sistema. Intente de nuevo más tarde.");
        errorMessages.put("10002", "La sesión expiró. Inicie sesión nuevamente e intente de nuevo.");
        // The marker [1] is not a %s pattern; String.format copies it through unchanged, so
        // replacing it needs separate substitution.
        errorMessages.put("10003", "Falta un parámetro en la solicitud. Incluya [1] y reenvíe.");
        errorMessages.put("10004", "La transacción no se realizó.");
        errorMessages.put("10081", "Contraseña o NIP incorrectos.");
        errorMessages.put("10800", "Error de servidor. Intente de nuevo más tarde.");
        // Text ends with a web address; 10806, 10808, 10812 and 10814 also point users to the
        // website.
        errorMessages.put("10801", "Su cuenta está restringida o bloqueada. Para resolver, vaya a https://www.paypal.com.");
        errorMessages.put("10802", "Error del sistema. Intente de nuevo más tarde.");
        errorMessages.put("10803", "Información de inicio de sesión no válida. Intente de nuevo.");
        errorMessages.put("10804", "Error de inicio de sesión. Para resolver este problema, vaya al sitio Web.");
        errorMessages.put("10805", "Error del sistema. Intente de nuevo más tarde.");
        errorMessages.put("10806", "Lo sentimos, por el momento no podemos procesar esta transacción. Intente de nuevo en www.paypal.com.");
        errorMessages.put("10807", "La transacción no se realizó.");
        errorMessages.put("10808", "Lo sentimos, pero no podemos completar el pago. Si sigue apareciendo este error, visite www.paypal.com.");
        errorMessages.put("10809", "Transacción no realizada. Número de teléfono o correo no validos.");
        errorMessages.put("10810", "Pago no efectuado. No puede enviarse un pago a sí mismo.");
        errorMessages.put("10811", "Pago declinado. El destinatario no puede recibir pagos.");
        errorMessages.put("10812", "Pago no efectuado. Para obtener más información, visite https://www.paypal.com.");
        errorMessages.put("10813", "Pago declinado. El destinatario no acepta esa divisa.");
        errorMessages.put("10814", "Pago no efectuado. El destinatario solo acepta pagos con dirección confirmada. Para confirmar el suyo, vaya a https://www.paypal.com.");
        errorMessages.put("10815", "Pago no efectuado. Pago declinado por el destinatario.");
        errorMessages.put("10816", "Su dispositivo no pudo activarse. Visítenos en línea para obtener más información.");
        errorMessages.put("10817", "Error del sistema. Intente de nuevo más tarde.");
        // Repeats the text of 10002 under a different code.
        errorMessages.put("10818", "La sesión expiró. Inicie sesión nuevamente e intente de nuevo.");
        errorMessages.put("10819", "Error del sistema. Intente de nuevo más tarde.");
        errorMessages.put("10820", "Pago no efectuado. El importe supera el límite de envío para móvil.");
        // 10821 to 10824 all map to the generic system error text.
        errorMessages.put("10821", "Error del sistema. Intente de nuevo más tarde.");
        errorMessages.put("10822", "Error del sistema. Intente de nuevo más tarde.");
        errorMessages.put("10823", "Error del sistema. Intente de nuevo más tarde.");
        errorMessages.put("10824", "Error del sistema. Intente de nuevo más tarde.");
        errorMessages.put("10825", "Número de teléfono no válido.");
        errorMessages.put("10847", "Para iniciar sesión, agregue el número de su clave de seguridad al final de la contraseña.");
        errorMessages.put("10848", "Tipo de pago no válido. Intente de nuevo más tarde.");
        errorMessages.put("10849", "Su cuenta PayPal está restringida. Solo sus padres pueden eliminar esta restricción.");
        errorMessages.put("10850", "No hay dinero suficiente en su cuenta PayPal para realizar este pago. Recargue saldo a la cuenta e inténtelo de nuevo.");
        errorMessages.put("10851", "Error de inicio de sesión. Intente de nuevo más tarde.");
        errorMessages.put("10852", "Esta cuenta ya existe.");
        errorMessages.put("10853", "Esta clave de cuenta expiró. Obtenga otra clave de cuenta e inténtelo nuevamente.");
        errorMessages.put("10854", "La clave de aprobación previa expiró.");
        errorMessages.put("10855", "La aprobación previa ya fue aprobada.");
        errorMessages.put("10856", "NIP no válido o inexistente.");
        errorMessages.put("10857", "Clave de aprobación previa no válida.");
        errorMessages.put("10858", "Tarjeta de crédito rechazada.");
        errorMessages.put("10859", "Crédito del comprador rechazado.");
        errorMessages.put("10860", "Transacción duplicada.");
        errorMessages.put("10861", "El límite de envío fue superado. Intente de nuevo desde su computadora conectada en línea.");
        errorMessages.put("10862", "País no compatible.");
        errorMessages.put("10863", "No se pudo incorporar el teléfono.");
        errorMessages.put("10864", "Ya alcanzó el límite de números telefónicos en su cuenta.");
        // The 4 to 8 range is part of the message text only; nothing in this class checks a PIN's
        // length.
        errorMessages.put("10865", "NIP no válido. Asegúrese de que el NIP consista de 4 a 8 números únicos que resulten difíciles de adivinar para los demás.");
        errorMessages.put("10866", "El número NIP de PayPal para móvil no puede ser igual al NIP anterior.");
        errorMessages.put("10867", "No es posible crear un NIP.");
        errorMessages.put("10868", "No es posible incorporar un número de móvil. Este número ya fue agregado a otra cuenta PayPal.");
        errorMessages.put("10869", "Hay un problema con este dispositivo. Vuelva a enviar la información del dispositivo.");
        errorMessages.put("10870", "Vaya a la App Store para instalar la versión más reciente de la aplicación de PayPal.");
        errorMessages.put("10871", "PayPal no es compatible con este dispositivo.");
        errorMessages.put("10872", "PayPal no es compatible con esta plataforma.");
        errorMessages.put("10873", "Actualice su dispositivo a la versión más reciente.");
        errorMessages.put("10874", "Identidad de aplicación PayPal no válida.");
        errorMessages.put("10875", "Retiro de fondos con móvil no disponible.");
        errorMessages.put("10876", "Debe asociar una cuenta bancaria para retirar dinero de su saldo. Vaya al sitio Web de PayPal para asociar su cuenta bancaria ahora.");
        errorMessages.put("10877", "La forma de retiro de fondos no es compatible.");
        errorMessages.put("10878", "Error al retirar fondos debido a instrumento no válido.");
        errorMessages.put("10879", "Error al retirar fondos: supera el límite.");
        errorMessages.put("10880", "Error al retirar fondos, ya que no hay fondos suficientes para cubrir la comisión.");
        errorMessages.put("10881", "Error al retirar fondos: los fondos son menos que el mínimo requerido.");
        errorMessages.put("10882", "Error al retirar fondos.");
        errorMessages.put("10883", "Error al retirar fondos ya que la tarjeta de crédito no está verificada.");
        errorMessages.put("10884", "Error al retirar fondos ya que la tarjeta de crédito está inactiva o no se encuentra.");
        errorMessages.put("10885", "El retiro de fondos ya se completó.");
        errorMessages.put("10886", "Error al retirar fondos. Intente de nuevo más tarde.");
        // The keys skip from 10886 to 10889 and from 10892 to 10895; a code with no entry makes
        // getErrorMessage return null.
        errorMessages.put("10889", "El depósito a través de móviles no está disponible.");
        errorMessages.put("10890", "Use su cuenta bancaria local para esta transferencia.");
        errorMessages.put("10891", "Debe asociar una cuenta bancaria para recargar su saldo PayPal. Vaya al sitio Web de PayPal para asociar su cuenta bancaria ahora.");
        errorMessages.put("10892", "Este importe supera el límite de ingreso de fondos de PayPal. Ingrese un nuevo importe.");
        errorMessages.put("10895", "Nota: el importe que intenta transferir debe estar en la divisa de la cuenta bancaria que eligió usar.");
        errorMessages.put("10896", "Necesita confirmar el banco para permitir la transferencia.");
        errorMessages.put("10902", "Error del sistema. Intente de nuevo más tarde.");
        errorMessages.put("11084", "La información de la tarjeta de crédito no es válida. Corrija esto y envíe nuevamente, o asocie una tarjeta nueva.");
        errorMessages.put("13800", "Esta tarjeta de crédito ya está asociada a su cuenta PayPal. Asocie otra tarjeta.");
        errorMessages.put("13801", "Esta tarjeta de crédito está asociada a otra cuenta PayPal. Asocie otra tarjeta.");
        errorMessages.put("13802", "Debe verificar su cuenta PayPal antes de asociar tarjetas de crédito adicionales.");
        // A six-digit code, still stored and matched as a plain string.
        errorMessages.put("520002", "Error del sistema. Intente de nuevo más tarde.");

        // Lowercase non-numeric keys; all three map to the generic system error text.
        errorMessages.put("pp_service_error_empty_response", "Error del sistema. Intente de nuevo más tarde.");
        errorMessages.put("pp_service_error_json_parse_error", "Error del sistema. Intente de nuevo más tarde.");
        errorMessages.put("pp_service_error_missing_error_name", "Error del sistema. Intente de nuevo más tarde.");

        // Uppercase name keys start here; like every key in this table, they must match exactly.
        errorMessages.put("INTERNAL_SERVICE_ERROR", "Error del sistema. Intente de nuevo más tarde.");
        errorMessages.put("EXPIRED_CREDIT_CARD", "La tarjeta de crédito caducó");
        // The \n splits the message into two lines.
        errorMessages.put("EXPIRED_CREDIT_CARD_TOKEN", "Los datos de esta tarjeta de crédito ya no están registrados.\nEnvíelos nuevamente.");
        errorMessages.put("INVALID_ACCOUNT_NUMBER", "Ese número de cuenta no existe.");
        errorMessages.put("INVALID_RESOURCE_ID", "Error del sistema. Intente de nuevo más tarde.");
        errorMessages.put("DUPLICATE_REQUEST_ID", "Error del sistema. Intente de nuevo más tarde.");
        errorMessages.put("TRANSACTION_LIMIT_EXCEEDED", "El importe supera el límite aceptable.");
        errorMessages.put("REFUND_EXCEEDED_TRANSACTION_AMOUNT", "El reembolso solicitado supera el importe de la transacción original.");
        errorMessages.put("REFUND_TIME_LIMIT_EXCEEDED", "Esta transacción es muy antigua para reembolsar.");
        errorMessages.put("FULL_REFUND_NOT_ALLOWED_AFTER_PARTIAL_REFUND", "Esta transacción se ha reembolsado parcialmente.");
        errorMessages.put("TRANSACTION_ALREADY_REFUNDED", "Ya se reembolsó esta transacción.");
        errorMessages.put("CAPTURE_AMOUNT_LIMIT_EXCEEDED", "El importe supera el límite aceptable.");
        errorMessages.put("AUTHORIZATION_ALREADY_COMPLETED", "Ya se realizó esta autorización.");
        errorMessages.put("CANNOT_REAUTH_CHILD_AUTHORIZATION", "Solo puede volver a autorizar la autorización original, no una nueva autorización.");
        errorMessages.put("CANNOT_REAUTH_INSIDE_HONOR_PERIOD", "No se permite la nueva autorización en el período de tramitación.");
        errorMessages.put("TOO_MANY_REAUTHORIZATIONS", "No se permiten nuevas autorizaciones para esta autorización.");
        errorMessages.put("PERMISSION_DENIED", "No hay permiso para la operación solicitada.");
        errorMessages.put("AUTHORIZATION_VOIDED", "La autorización se anuló.");
        errorMessages.put("AUTHORIZATION_ID_DOES_NOT_EXIST", "La Id. de la autorización solicitada no existe.");
        // VALIDATION_ERROR and CREDIT_CARD_CVV_CHECK_FAILED share one text.
        errorMessages.put("VALIDATION_ERROR", "La información de la tarjeta de crédito no es válida. Corríjalos y envíelos de nuevo.");
        errorMessages.put("CREDIT_CARD_REFUSED", "Tarjeta de crédito rechazada.");
        errorMessages.put("CREDIT_CARD_CVV_CHECK_FAILED", "La información de la tarjeta de crédito no es válida. Corríjalos y envíelos de nuevo.");
        errorMessages.put("PAYEE_ACCOUNT_RESTRICTED", "Este vendedor no puede recibir pagos en este momento.");
        errorMessages.put("PAYMENT_NOT_APPROVED_FOR_EXECUTION", "El pagador no ha aprobado el pago.");
        // The only generic system error text that adds a detail in parentheses.
        errorMessages.put("INVALID_PAYER_ID", "Error del sistema (Id. del Pagador no válida). Intente de nuevo más tarde.");
        errorMessages.put("PAYEE_ACCOUNT_LOCKED_OR_CLOSED", "Este vendedor no puede recibir pagos en este momento.");
        errorMessages.put("PAYMENT_APPROVAL_EXPIRED", "Caducó la aprobación del pago.");
        errorMessages.put("PAYMENT_EXPIRED", "El pago caducó.");
        errorMessages.put("DATA_RETRIEVAL", "Error del sistema. Intente de nuevo más tarde.");
        errorMessages.put("PAYEE_ACCOUNT_NO_CONFIRMED_EMAIL", "La cuenta del beneficiario no dispone de un correo electrónico confirmado.");
        errorMessages.put("PAYMENT_STATE_INVALID", "Esta solicitud no es válida debido al estado actual del pago.");
        errorMessages.put("TRANSACTION_REFUSED", "La transacción se declinó. ");
        errorMessages.put("AMOUNT_MISMATCH", "El importe total de los artículos del carrito no coincide con el de la venta.");
        errorMessages.put("CURRENCY_NOT_ALLOWED", "Esta divisa no es compatible actualmente con PayPal.");
        errorMessages.put("CURRENCY_MISMATCH", "La divisa de la captura debe ser igual que la divisa de la autorización.");
        errorMessages.put("AUTHORIZATION_EXPIRED", "La autorización ha caducado.");
        errorMessages.put("INVALID_ARGUMENT", "La transacción se declinó debido a un argumento no válido");
        // PAYER_ID_MISSING_FOR_CARD_TOKEN and CARD_TOKEN_PAYER_MISMATCH share one text.
        errorMessages.put("PAYER_ID_MISSING_FOR_CARD_TOKEN", "No puede acceder a la información de la tarjeta guardada.");
        errorMessages.put("CARD_TOKEN_PAYER_MISMATCH", "No puede acceder a la información de la tarjeta guardada.");
        errorMessages.put("AUTHORIZATION_CANNOT_BE_VOIDED", "La autorización está en un estado que no se puede anular.");
    }

    @Override
    public final String getLocale() {
        // Underscore-separated language_country form, as java.util.Locale.toString produces, not a
        // hyphenated language tag.
        return "es_MX";
    }

    @Override
    public final String getMessage(final Enum key) {
        // Casting any other enum type throws ClassCastException before the lookup; a null key
        // passes the cast and the lookup then returns null, since no null key is stored.
        final bc keyc = (bc) key;
        // Returns null for a constant that was never put, and for every key if no instance has
        // been constructed yet.
        return (String) messages.get(keyc);
    }

    @Override
    public final String getErrorMessage(final String key) {
        // Exact string lookup; an unknown code, a differently cased name or null returns null.
        return (String) errorMessages.get(key);
    }

}
