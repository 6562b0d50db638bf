/*
 * Supplies Italian user-facing text through the LocalizedStrings interface: a fixed language tag,
 * UI labels looked up by bc keys, and error messages looked up by code strings. Both lookup tables
 * are static maps that the constructor fills, so every instance reads the same shared data and the
 * tables stay empty until the first instance is built. getLabel and getErrorMessage are plain map
 * reads with no fallback, so a key absent from a table yields null and any default text is left to
 * the caller. Several entries contain %s placeholders that are stored unfilled.
 */
package app.core;

import com.paypal.android.sdk.bc;

import java.util.HashMap;
import java.util.Map;

/**
 * Italian implementation of LocalizedStrings.
 */
public final class ItalianStrings implements LocalizedStrings {
	
	/**
	 * Label table keyed by bc constants. It is declared with raw types, so values come back as
	 * Object and getLabel casts them to String. It is static, so the entries belong to the class
	 * rather than to one instance, and it holds nothing until a constructor call has run.
	 */
	private static Map labels = new HashMap();
	/**
	 * Error-message table keyed by code strings such as "10001" or "EXPIRED_CREDIT_CARD". Like
	 * labels, it is static, raw-typed and empty until a constructor call fills it.
	 */
	private static Map errorMessages = new HashMap();
	
	/**
	 * Fills both static tables. Each call puts the same keys with the same values, so building a
	 * second instance overwrites every entry with an identical string and leaves the map sizes
	 * unchanged; nothing is ever removed. The entries are written in a fixed order, but the order
	 * carries no meaning because HashMap lookups go by key alone.
	 */
	public ItalianStrings() {
		labels.put(bc.AUTHENTICATING, "Autenticazione");
        labels.put(bc.CANCEL, "Annulla");
        labels.put(bc.CHECKING_DEVICE, "Controllo dispositivo\u2026");
        labels.put(bc.CLEAR_CREDIT_CARD_INFO, "Rimuovi dati carta di credito");
        labels.put(bc.CONFIRM, "Conferma");
        labels.put(bc.CONFIRM_CLEAR_CREDIT_CARD_INFO, "Rimuovere dati della carta di credito?");
        labels.put(bc.CONFIRM_CHARGE_CREDIT_CARD, "Addebito su carta di credito");
        labels.put(bc.CONFIRM_LOG_OUT, "Uscire da PayPal?");
        labels.put(bc.CONFIRM_SEND_PAYMENT, "Invia pagamento");
        // Holds two %s placeholders, and their meaning comes only from position. A caller
        // formatting this with String.format must pass two arguments in the order the sentence
        // expects; passing only one would throw MissingFormatArgumentException.
        labels.put(bc.CREDIT_CARD_CHARGED, "Un addebito di %s sar\u00e0 riportato tra i movimenti della tua %s.");
        labels.put(bc.DONE_BUTTON, "Fine");
        labels.put(bc.EMAIL, "Email");
        // The whole pattern is two placeholders separated by a newline, so formatting with "A" and
        // "B" yields A, a line break, then B; all wording of the receipt body comes from the
        // arguments.
        labels.put(bc.EMAIL_RECEIPT_BODY, "%s\n%s");
        labels.put(bc.EMAIL_RECEIPT_TITLE, "Ricevuta per %s");
        labels.put(bc.ENVIRONMENT_MOCK_DATA, "Dati di esempio");
        labels.put(bc.ENVIRONMENT_SANDBOX, "Sandbox");
        labels.put(bc.EXPIRES_ON_DATE, "Scadenza");
        labels.put(bc.FORGOT_PASSWORD, "Password dimenticata?");
        labels.put(bc.FROM_ACCOUNT, "Da");
        labels.put(bc.INTERNAL_ERROR, "Errore interno");
        labels.put(bc.LOG_IN, "Accedi");
        labels.put(bc.LOG_IN_TO_PAYPAL, "Accedi a PayPal");
        // LOG_OUT_BUTTON and LOG_OUT on the next line map to the same text but are separate keys,
        // so editing one of these entries leaves the other unchanged.
        labels.put(bc.LOG_OUT_BUTTON, "Esci");
        labels.put(bc.LOG_OUT, "Esci");
        labels.put(bc.OK, "Ok");
        labels.put(bc.PASSWORD, "Password");
        labels.put(bc.PAY_WITH, "Paga con");
        labels.put(bc.PAY_WITH_CARD, "Paga con una carta");
        labels.put(bc.PAYMENT_SENT, "Il tuo pagamento di %s \u00e8 stato inviato. Grazie per aver pagato con PayPal.");
        labels.put(bc.PHONE, "Telefono");
        labels.put(bc.PIN, "PIN");
        labels.put(bc.PROCESSING, "Elaborazione in corso");
        labels.put(bc.SEND_RECEIPT_BUTTON, "Invia ricevuta");
        labels.put(bc.SERVER_PROBLEM, "Si \u00e8 verificato un problema con i nostri server. Riprova.");
        labels.put(bc.THANK_YOU, "Grazie.");
        labels.put(bc.UNAUTHORIZED_DEVICE_MESSAGE, "Pagamenti da questo dispositivo non consentiti.");
        labels.put(bc.UNAUTHORIZED_DEVICE_TITLE, "Dispositivo non autorizzato");
        labels.put(bc.YOU_ARE_LOGGED_IN_AS, "Sei uscito da PayPal come %s.");
        // Two %s placeholders plus an embedded newline, so the formatted result spans two lines.
        // The line break falls after both placeholders, and the second line starts with a space
        // that is kept as written.
        labels.put(bc.YOUR_CARD_NUMBER_HAS_BEEN_SAVED, "La tua %s %s \u00e8 stata salvata\n per acquisti futuri.");
        labels.put(bc.YOUR_ORDER, "Il tuo ordine");
        labels.put(bc.CLEAR_CC_ALERT_TITLE, "Rimuovere la carta?");
        labels.put(bc.CONNECTION_FAILED_TITLE, "Connessione non riuscita");
        labels.put(bc.LOGIN_FAILED_ALERT_TITLE, "Accesso non riuscito");
        labels.put(bc.LOGIN_WITH_EMAIL, "Accedi con la password");
        labels.put(bc.LOGIN_WITH_PHONE, "Accedi con il PIN");
        labels.put(bc.ONE_MOMENT, "Attendi\u2026");
        labels.put(bc.PAY_FAILED_ALERT_TITLE, "Pagamento non riuscito");
        labels.put(bc.SCAN_CARD_ICON_DESCRIPTION, "Scansione");
        labels.put(bc.VIA_LABEL, "tramite");

		// Error texts are keyed by strings and matched exactly and case-sensitively through
		// HashMap equality. A numeric code held as an int must therefore be turned into its
		// decimal string first: 10001 becomes "10001", while " 10001" or "010001" would find
		// nothing and getErrorMessage would return null.
		errorMessages.put("10001", "Errore di sistema. Riprova pi\u00f9 tardi.");
        errorMessages.put("10002", "Sessione scaduta. Ripeti l\u2019accesso e riprova.");
        // The [1] in this text is a literal token, not a %s placeholder, so String.format would
        // leave it untouched. Any substitution for it has to be done by string replacement on the
        // returned value.
        errorMessages.put("10003", "Manca un parametro nella richiesta. Includi [1] e invia di nuovo.");
        errorMessages.put("10004", "Transazione non riuscita.");
        errorMessages.put("10081", "Password o PIN non corretti.");
        errorMessages.put("10800", "Errore del server. Riprova pi\u00f9 tardi.");
        errorMessages.put("10801", "Il tuo conto \u00e8 limitato o bloccato. Vai su https://www.paypal.it per risolvere il problema.");
        // Many codes share one generic system-error text, such as 10802 here, 10001 and 10805.
        // Each code still needs its own put, because a code without an entry returns null rather
        // than falling back to the generic text.
        errorMessages.put("10802", "Errore di sistema. Riprova pi\u00f9 tardi.");
        errorMessages.put("10803", "Dati di accesso non validi. Riprova.");
        errorMessages.put("10804", "Accesso non riuscito. Per risolvere il problema, accedi dal computer.");
        errorMessages.put("10805", "Errore di sistema. Riprova pi\u00f9 tardi.");
        errorMessages.put("10806", "Spiacenti, non \u00e8 possibile elaborare la transazione. Riprova su www.paypal.com.");
        errorMessages.put("10807", "Transazione non riuscita.");
        errorMessages.put("10808", "Spiacenti, non \u00e8 possibile completare il pagamento. Se l\u2019errore persiste, visita www.paypal.it.");
        errorMessages.put("10809", "Transazione non completata. Numero di telefono o indirizzo email non validi.");
        errorMessages.put("10810", "Pagamento non completato. Non puoi inviare un pagamento a te stesso.");
        errorMessages.put("10811", "Pagamento rifiutato. Il destinatario non pu\u00f2 ricevere pagamenti.");
        errorMessages.put("10812", "Pagamento non completato. Per maggiori informazioni visita https://www.paypal.com .");
        errorMessages.put("10813", "Pagamento rifiutato. Il destinatario non accetta questa valuta.");
        errorMessages.put("10814", "Pagamento non completato. Il destinatario accetta pagamenti solo da indirizzi confermati. Vai su https://www.paypal.it per confermare il tuo indirizzo.");
        errorMessages.put("10815", "Pagamento non completato. Pagamento rifiutato dal destinatario.");
        errorMessages.put("10816", "Impossibile attivare il dispositivo. Per maggiori informazioni, visita il sito PayPal.");
        errorMessages.put("10817", "Errore di sistema. Riprova pi\u00f9 tardi.");
        errorMessages.put("10818", "Sessione scaduta. Ripeti l\u2019accesso e riprova.");
        errorMessages.put("10819", "Errore di sistema. Riprova pi\u00f9 tardi.");
        errorMessages.put("10820", "Pagamento non completato. L\u2019importo supera il limite di invio da cellulare.");
        errorMessages.put("10821", "Errore di sistema. Riprova pi\u00f9 tardi.");
        errorMessages.put("10822", "Errore di sistema. Riprova pi\u00f9 tardi.");
        errorMessages.put("10823", "Errore di sistema. Riprova pi\u00f9 tardi.");
        errorMessages.put("10824", "Errore di sistema. Riprova pi\u00f9 tardi.");
        errorMessages.put("10825", "Numero di telefono non valido.");
        errorMessages.put("10847", "Per accedere, digita il numero riportato sulla tua chiave di accesso dopo la password.");
        errorMessages.put("10848", "Tipo di pagamento non valido. Riprova pi\u00f9 tardi.");
        errorMessages.put("10849", "Il tuo conto PayPal \u00e8 limitato. Solo un genitore pu\u00f2 rimuovere questa limitazione.");
        errorMessages.put("10850", "Non hai denaro sufficiente sul conto PayPal per inviare il pagamento. Ricarica il conto e riprova.");
        errorMessages.put("10851", "Accesso non riuscito. Riprova pi\u00f9 tardi.");
        errorMessages.put("10852", "Questo conto esiste gi\u00e0.");
        errorMessages.put("10853", "Questa account key \u00e8 scaduta. Richiedi un\u2019altra account key e riprova. ");
        errorMessages.put("10854", "Chiave di accesso di preapprovazione scaduta.");
        errorMessages.put("10855", "Preapprovazione gi\u00e0 effettuata");
        errorMessages.put("10856", "PIN non valido o assente.");
        errorMessages.put("10857", "Chiave di accesso di preapprovazione non valida.");
        errorMessages.put("10858", "Carta di credito rifiutata.");
        errorMessages.put("10859", "Credito acquirenti rifiutato.");
        errorMessages.put("10860", "Transazione duplicata.");
        errorMessages.put("10861", "Limite di invio superato. Riprova dal computer.");
        errorMessages.put("10862", "Paese non supportato.");
        errorMessages.put("10863", "Impossibile aggiungere il numero di telefono.");
        errorMessages.put("10864", "Hai raggiunto il limite massimo di numeri di telefono sul tuo conto.");
        errorMessages.put("10865", "PIN non valido. Il PIN deve essere costituito da 4-8 cifre univoche difficili da indovinare.");
        errorMessages.put("10866", "Il nuovo PIN Mobile non pu\u00f2 essere identico a quello precedente.");
        errorMessages.put("10867", "Impossibile creare il PIN.");
        errorMessages.put("10868", "Impossibile aggiungere il numero di cellulare. Numero gi\u00e0 in uso su un altro conto PayPal.");
        errorMessages.put("10869", "Si \u00e8 verificato un problema con il dispositivo; invia di nuovo i dati.");
        errorMessages.put("10870", "Vai all\u2019App Store e installa l\u2019ultima versione dell\u2019App PayPal.");
        errorMessages.put("10871", "PayPal non supporta questo dispositivo.");
        errorMessages.put("10872", "PayPal non supporta questa piattaforma.");
        errorMessages.put("10873", "Aggiorna il tuo dispositivo all\u2019ultima versione.");
        errorMessages.put("10874", "ID app PayPal non valido.");
        errorMessages.put("10875", "Trasferimento da dispositivo mobile non disponibile");
        errorMessages.put("10876", "Collega un conto bancario per trasferire denaro dal tuo saldo PayPal. Vai al sito PayPal per collegare subito il tuo conto bancario.");
        errorMessages.put("10877", "Metodo di trasferimento non supportato");
        errorMessages.put("10878", "Trasferimento non riuscito: strumento non valido");
        errorMessages.put("10879", "Trasferimento non riuscito: superamento limiti");
        errorMessages.put("10880", "Trasferimento non riuscito: denaro insufficiente per pagare la tariffa.");
        errorMessages.put("10881", "Trasferimento non riuscito: denaro al di sotto del minimo richiesto");
        errorMessages.put("10882", "Trasferimento non riuscito.");
        errorMessages.put("10883", "Trasferimento non riuscito: carta non confermata.");
        errorMessages.put("10884", "Trasferimento non riuscito: carta inattiva o non collegata.");
        errorMessages.put("10885", "Trasferimento gi\u00e0 completato.");
        errorMessages.put("10886", "Trasferimento non riuscito. Riprova pi\u00f9 tardi.");
        errorMessages.put("10889", "Deposito Mobile non disponibile.");
        errorMessages.put("10890", "Invia il pagamento tramite il tuo conto bancario locale.");
        errorMessages.put("10891", "Collega un conto bancario per ricaricare il saldo PayPal. Vai al sito PayPal per collegare subito il tuo conto bancario.");
        errorMessages.put("10892", "L\u2019importo supera il limite di pagamento consentito. Digita un altro importo.");
        errorMessages.put("10895", "Nota: l\u2019importo da trasferire deve essere nella valuta del conto bancario in uso.");
        errorMessages.put("10896", "Per trasferire il tuo saldo, devi prima confermare il conto bancario.");
        errorMessages.put("10902", "Errore di sistema. Riprova pi\u00f9 tardi.");
        errorMessages.put("11084", "I dati della carta di credito non sono validi. Modifica i dati e invia di nuovo, oppure aggiungi un\u2019altra carta.");
        errorMessages.put("13800", "Questa carta di credito \u00e8 gi\u00e0 collegata al tuo conto PayPal. Aggiungi un\u2019altra carta.");
        errorMessages.put("13801", "Questa carta di credito \u00e8 gi\u00e0 collegata a un altro conto PayPal. Aggiungi un\u2019altra carta.");
        errorMessages.put("13802", "Per aggiungere altre carte di credito, verifica il tuo conto PayPal.");
        // Keys are not fixed width: this one has six digits while most numeric codes have five. A
        // code padded or cut to five characters before lookup would miss this entry.
        errorMessages.put("520002", "Errore di sistema. Riprova pi\u00f9 tardi.");
        // Non-numeric keys start here. These three share a prefix and the generic system-error
        // text, and they sit in the same map as the numeric codes, so one getErrorMessage call
        // serves both kinds.
        errorMessages.put("pp_service_error_empty_response", "Errore di sistema. Riprova pi\u00f9 tardi.");
        errorMessages.put("pp_service_error_json_parse_error", "Errore di sistema. Riprova pi\u00f9 tardi.");
        errorMessages.put("pp_service_error_missing_error_name", "Errore di sistema. Riprova pi\u00f9 tardi.");
        // Upper-case symbolic names follow. Because matching is case-sensitive,
        // "expired_credit_card" would not find the EXPIRED_CREDIT_CARD entry below.
        errorMessages.put("INTERNAL_SERVICE_ERROR", "Errore di sistema. Riprova pi\u00f9 tardi.");
        errorMessages.put("EXPIRED_CREDIT_CARD", "Carta di credito scaduta");
        // Contains an embedded newline, so the returned message is two lines when shown as-is.
        errorMessages.put("EXPIRED_CREDIT_CARD_TOKEN", "I dati di questa carta non sono pi\u00f9 in archivio.\nInoltrali di nuovo.");
        errorMessages.put("INVALID_ACCOUNT_NUMBER", "Il numero di conto non esiste.");
        errorMessages.put("INVALID_RESOURCE_ID", "Errore di sistema. Riprova pi\u00f9 tardi.");
        errorMessages.put("DUPLICATE_REQUEST_ID", "Errore di sistema. Riprova pi\u00f9 tardi.");
        errorMessages.put("TRANSACTION_LIMIT_EXCEEDED", "L\u2019importo supera il limite consentito.");
        errorMessages.put("REFUND_EXCEEDED_TRANSACTION_AMOUNT", "Il rimborso richiesto supera l\u2019importo della transazione originale.");
        errorMessages.put("REFUND_TIME_LIMIT_EXCEEDED", "Questa transazione \u00e8 troppo datata per essere rimborsata.");
        errorMessages.put("FULL_REFUND_NOT_ALLOWED_AFTER_PARTIAL_REFUND", "La transazione \u00e8 stata gi\u00e0 rimborsata parzialmente.");
        errorMessages.put("TRANSACTION_ALREADY_REFUNDED", "La transazione \u00e8 stata gi\u00e0 rimborsata.");
        errorMessages.put("CAPTURE_AMOUNT_LIMIT_EXCEEDED", "L\u2019importo supera il limite consentito.");
        errorMessages.put("AUTHORIZATION_ALREADY_COMPLETED", "L\u2019autorizzazione \u00e8 gi\u00e0 stata completata.");
        errorMessages.put("CANNOT_REAUTH_CHILD_AUTHORIZATION", "\u00c8 possibile riautorizzare solo le autorizzazioni originali.");
        errorMessages.put("CANNOT_REAUTH_INSIDE_HONOR_PERIOD", "La riautorizzazione non \u00e8 consentita nel periodo di validit\u00e0.");
        errorMessages.put("TOO_MANY_REAUTHORIZATIONS", "Per questa autorizzazione non sono pi\u00f9 consentite riautorizzazioni.");
        errorMessages.put("PERMISSION_DENIED", "L\u2019operazione richiesta non \u00e8 autorizzata.");
        errorMessages.put("AUTHORIZATION_VOIDED", "L\u2019autorizzazione \u00e8 stata annullata.");
        errorMessages.put("AUTHORIZATION_ID_DOES_NOT_EXIST", "L\u2019ID autorizzazione richiesto non esiste.");
        errorMessages.put("VALIDATION_ERROR", "I dati della carta di credito non sono validi. Correggi i tuoi dati e riprova.");
        errorMessages.put("CREDIT_CARD_REFUSED", "Carta di credito rifiutata");
        errorMessages.put("CREDIT_CARD_CVV_CHECK_FAILED", "I dati della carta di credito non sono validi. Correggi i tuoi dati e riprova.");
        errorMessages.put("PAYEE_ACCOUNT_RESTRICTED", "Questo venditore non pu\u00f2 ricevere pagamenti al momento.");
        errorMessages.put("PAYMENT_NOT_APPROVED_FOR_EXECUTION", "L\u2019acquirente non ha approvato il pagamento.");
        errorMessages.put("INVALID_PAYER_ID", "Errore di sistema (ID acquirente non valido). Riprova pi\u00f9 tardi.");
        errorMessages.put("PAYEE_ACCOUNT_LOCKED_OR_CLOSED", "Questo venditore non pu\u00f2 ricevere pagamenti al momento.");
        errorMessages.put("PAYMENT_APPROVAL_EXPIRED", "L\u2019approvazione del pagamento \u00e8 scaduta.");
        errorMessages.put("PAYMENT_EXPIRED", "Il pagamento \u00e8 scaduto.");
        errorMessages.put("DATA_RETRIEVAL", "Errore di sistema. Riprova pi\u00f9 tardi.");
        errorMessages.put("PAYEE_ACCOUNT_NO_CONFIRMED_EMAIL", "Il conto di beneficiario non ha un'email confermata.");
        errorMessages.put("PAYMENT_STATE_INVALID", "Richiesta non valida nella provincia di pagamento.");
        // The value ends with a trailing space, which getErrorMessage returns unchanged, as it
        // also does for the 10853 entry.
        errorMessages.put("TRANSACTION_REFUSED", "La transazione \u00e8 stata rifiutata. ");
        errorMessages.put("AMOUNT_MISMATCH", "Il totale del carrello non corrisponde all'importo delle vendite.");
        errorMessages.put("CURRENCY_NOT_ALLOWED", "Valuta non supportata da PayPal.");
        errorMessages.put("CURRENCY_MISMATCH", "La valuta di riscossione deve essere uguale a quella di autorizzazione.");
        errorMessages.put("AUTHORIZATION_EXPIRED", "L'autorizzazione \u00e8 scaduta.");
        errorMessages.put("INVALID_ARGUMENT", "Transazione rifiutata per problemi tecnici");
        errorMessages.put("PAYER_ID_MISSING_FOR_CARD_TOKEN", "Impossibile accedere ai dati della carta in archivio.");
        errorMessages.put("CARD_TOKEN_PAYER_MISMATCH", "Impossibile accedere ai dati della carta in archivio.");
        errorMessages.put("AUTHORIZATION_CANNOT_BE_VOIDED", "L'autorizzazione \u00e8 in una provincia che non pu\u00f2 essere annullata.");
	}
	
	@Override
	public final String getLanguage() {
		// Returns the constant two-letter tag "it" on every call, independent of either table.
		return "it";
	}
	
	@Override
	public final String getLabel(Enum key) {
		// Narrows the Enum to bc before the lookup. A key of any other enum type makes this cast
		// throw ClassCastException. A null key passes the cast, and because no null key is stored,
		// the lookup then returns null.
		bc typedKey = (bc)key;
		// The raw map returns Object, which is cast back to String. Every stored value is a String
		// literal put by the constructor, so this cast cannot fail. A bc constant with no entry
		// yields null.
		return (String)labels.get(typedKey);
	}
	
	@Override
	public final String getErrorMessage(String code) {
		// Direct lookup with no default: an unknown code or a null code returns null. HashMap
		// accepts a null key without throwing, so callers have to handle the null result
		// themselves.
		return (String)errorMessages.get(code);
	}
}
