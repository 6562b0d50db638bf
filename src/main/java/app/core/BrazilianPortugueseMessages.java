/*
 * Holds Brazilian Portuguese display text for the LocalizedStrings contract and serves it through
 * two lookup tables. One table is keyed by bc constants and the other by string error codes. The
 * constructor fills both tables, and the three overridden methods only read them, so text can be
 * looked up only after an instance has been built. Both tables are static, so every instance
 * shares one pair of maps. A missing key gives null rather than a fallback string, and callers
 * must handle that.
 */
package app.core;

import com.paypal.android.sdk.bc;

import java.util.HashMap;
import java.util.Map;

/**
 * Is an immutable-looking final class whose state is entirely static, so extra instances add no
 * new text; they only re-put the same entries the first one stored.
 */
public final class BrazilianPortugueseMessages implements LocalizedStrings {
	/**
	 * Maps bc keys to UI text; it is raw-typed, so getMessage has to cast each value back to
	 * String, and nothing stops a non-String from being put here by code that can reach the field.
	 */
	private static Map enumMessages = new HashMap();
	/**
	 * Maps server or client error codes, stored as strings, to user-facing text; numeric codes and
	 * symbolic names share this single key space, so a lookup must use the exact spelling and
	 * case.
	 */
	private static Map codeMessages = new HashMap();

	/**
	 * Populates both shared tables on every construction; because HashMap.put replaces the value
	 * for an existing key, building a second instance leaves the contents unchanged rather than
	 * duplicating anything.
	 */
	public BrazilianPortugueseMessages() {
		// Entries here are keyed by bc constants and read back through getMessage, which casts its
		// Enum argument to bc before the lookup.
		enumMessages.put(bc.AUTHENTICATING, "Autenticando");
		enumMessages.put(bc.CANCEL, "Cancelar");
		enumMessages.put(bc.CHECKING_DEVICE, "Verificando dispositivo…");
		enumMessages.put(bc.CLEAR_CREDIT_CARD_INFO, "Limpar informações cart. crédito");
		enumMessages.put(bc.CONFIRM, "Confirmar");
		enumMessages.put(bc.CONFIRM_CLEAR_CREDIT_CARD_INFO, "Deseja mesmo limpar as informações do seu cartão crédito?");
		enumMessages.put(bc.CONFIRM_CHARGE_CREDIT_CARD, "Cobrar cartão de crédito");
		enumMessages.put(bc.CONFIRM_LOG_OUT, "Tem certeza de que deseja sair do PayPal?");
		enumMessages.put(bc.CONFIRM_SEND_PAYMENT, "Enviar pagamento");
		// Two %s placeholders are kept in the stored text; getMessage returns it unformatted, so
		// whoever formats it must supply two arguments, for example an amount and then a statement
		// name, or String.format will throw MissingFormatArgumentException.
		enumMessages.put(bc.CREDIT_CARD_CHARGED, "Uma cobrança de %s aparecerá no extrato de %s.");
		enumMessages.put(bc.DONE_BUTTON, "Concluído");
		enumMessages.put(bc.EMAIL, "E-mail");
		// Consists only of two %s placeholders separated by a newline, so the final text depends
		// entirely on the two values the caller formats into it.
		enumMessages.put(bc.EMAIL_RECEIPT_BODY, "%s\n%s");
		enumMessages.put(bc.EMAIL_RECEIPT_TITLE, "Recibo para %s");
		enumMessages.put(bc.ENVIRONMENT_MOCK_DATA, "Dados simulados");
		enumMessages.put(bc.ENVIRONMENT_SANDBOX, "Sandbox");
		enumMessages.put(bc.EXPIRES_ON_DATE, "Vencimento");
		enumMessages.put(bc.FORGOT_PASSWORD, "Esqueceu a senha?");
		enumMessages.put(bc.FROM_ACCOUNT, "De");
		enumMessages.put(bc.INTERNAL_ERROR, "Erro interno");
		enumMessages.put(bc.LOG_IN, "Acessar a conta");
		enumMessages.put(bc.LOG_IN_TO_PAYPAL, "Acesse o PayPal");
		enumMessages.put(bc.LOG_OUT_BUTTON, "Sair");
		// LOG_OUT and LOG_OUT_BUTTON are separate keys that happen to map to identical text;
		// changing one does not change the other.
		enumMessages.put(bc.LOG_OUT, "Sair");
		enumMessages.put(bc.OK, "OK");
		enumMessages.put(bc.PASSWORD, "Senha");
		enumMessages.put(bc.PAY_WITH, "Pagar com");
		enumMessages.put(bc.PAY_WITH_CARD, "Pagar c/ cartão");
		enumMessages.put(bc.PAYMENT_SENT, "Seu pagamento de %s foi enviado. Obrigado por pagar com o PayPal.");
		enumMessages.put(bc.PHONE, "Telefone");
		enumMessages.put(bc.PIN, "Senha de celular");
		enumMessages.put(bc.PROCESSING, "Processamento");
		enumMessages.put(bc.SEND_RECEIPT_BUTTON, "Enviar recibo");
		enumMessages.put(bc.SERVER_PROBLEM, "Problema na comunicação com os servidores do PayPal. Tente novamente.");
		enumMessages.put(bc.THANK_YOU, "Obrigado!");
		enumMessages.put(bc.UNAUTHORIZED_DEVICE_MESSAGE, "Pagamentos deste disposit. não permitidos.");
		enumMessages.put(bc.UNAUTHORIZED_DEVICE_TITLE, "Disposit. não autorizado");
		enumMessages.put(bc.YOU_ARE_LOGGED_IN_AS, "Você já entrou no PayPal como %s.");
		// Contains two %s placeholders and an embedded newline, so the formatted result spans two
		// lines; a caller passing one argument would fail at format time.
		enumMessages.put(bc.YOUR_CARD_NUMBER_HAS_BEEN_SAVED, "Seu %s %s foi salvo\npara compras futuras.");
		enumMessages.put(bc.YOUR_ORDER, "Seu pedido");

		// These keys are in the same map as the entries above; the blank line is only grouping and
		// has no effect on lookup.
		enumMessages.put(bc.CLEAR_CC_ALERT_TITLE, "Apagar cartão de crédito?");
		enumMessages.put(bc.CONNECTION_FAILED_TITLE, "Falha de conexão");
		enumMessages.put(bc.LOGIN_FAILED_ALERT_TITLE, "Falha de acesso");
		enumMessages.put(bc.LOGIN_WITH_EMAIL, "Acessar conta com senha");
		enumMessages.put(bc.LOGIN_WITH_PHONE, "Acessar conta com senha de celular");
		enumMessages.put(bc.ONE_MOMENT, "Aguarde...");
		enumMessages.put(bc.PAY_FAILED_ALERT_TITLE, "Falha no pagamento");
		enumMessages.put(bc.SCAN_CARD_ICON_DESCRIPTION, "Digitalizar");
		enumMessages.put(bc.VIA_LABEL, "Via");

		// From here on, keys are plain strings looked up by getMessageByCode; many distinct codes
		// deliberately share one generic retry message, for example "10001", "10802" and "10805"
		// all return the same sentence.
		codeMessages.put("10001", "Erro do sistema. Tente novamente mais tarde.");
		codeMessages.put("10002", "A sessão expirou. Acesse sua conta e tente novamente.");
		// Uses a bracketed [1] marker instead of %s, so String.format would leave it untouched;
		// any substitution for this message has to be done separately.
		codeMessages.put("10003", "Parâmetro da solicitação inexistente. Inclua [1] e reenvie.");
		codeMessages.put("10004", "Falha na transação.");
		codeMessages.put("10081", "Senha ou senha de celular incorreta.");
		codeMessages.put("10800", "Erro de servidor. Tente novamente mais tarde.");
		codeMessages.put("10801", "Sua conta está restrita ou bloqueada. Para resolver o problema, acesse https://www.paypal.com.br.");
		// Several adjacent codes in this range map to the same generic text, so the returned
		// string alone cannot tell a caller which of them occurred.
		codeMessages.put("10802", "Erro do sistema. Tente novamente mais tarde.");
		codeMessages.put("10803", "Informações de acesso inválidas. Tente novamente.");
		codeMessages.put("10804", "Falha de acesso. Conecte-se à internet para resolver esse problema.");
		codeMessages.put("10805", "Erro do sistema. Tente novamente mais tarde.");
		codeMessages.put("10806", "Infelizmente, não podemos processar esta transação no momento. Tente novamente no www.paypal.com.");
		codeMessages.put("10807", "Falha na transação.");
		codeMessages.put("10808", "Infelizmente, não podemos concluir seu pagamento. Se continuar a receber este erro, visite www.paypal.com.br.");
		codeMessages.put("10809", "Transação não concluída. Nº de telefone ou e-mail inválido.");
		codeMessages.put("10810", "Pagamento não concluído. Você não pode enviar um pagamento para si mesmo.");
		codeMessages.put("10811", "Pagamento recusado. O destinatário não pode receber pagamentos.");
		codeMessages.put("10812", "Pagamento não concluído. Para obter mais informações, visite-nos online em https://www.paypal.com.br.");
		codeMessages.put("10813", "Pagamento recusado. O destinatário não aceita essa moeda.");
		codeMessages.put("10814", "Pagamento não concluído. O destinatário aceita pagamentos somente de um endereço confirmado. Para confirmar o seu, acesse https://www.paypal.com.br.");
		codeMessages.put("10815", "Pagamento não concluído. Pagamento negado pelo destinatário.");
		codeMessages.put("10816", "Não foi possível ativar seu celular. Visite-nos online para obter mais informações.");
		codeMessages.put("10817", "Erro do sistema. Tente novamente mais tarde.");
		codeMessages.put("10818", "A sessão expirou. Acesse sua conta e tente novamente.");
		codeMessages.put("10819", "Erro do sistema. Tente novamente mais tarde.");
		codeMessages.put("10820", "Pagamento não concluído. O valor excede o limite de envio por celular.");
		codeMessages.put("10821", "Erro do sistema. Tente novamente mais tarde.");
		codeMessages.put("10822", "Erro do sistema. Tente novamente mais tarde.");
		codeMessages.put("10823", "Erro do sistema. Tente novamente mais tarde.");
		codeMessages.put("10824", "Erro do sistema. Tente novamente mais tarde.");
		codeMessages.put("10825", "Nº de telefone inválido.");
		// Codes are not contiguous; gaps such as 10826 to 10846 have no entry, and looking them up
		// returns null.
		codeMessages.put("10847", "Para acessar sua conta, adicione o número da chave de segurança ao final da senha.");
		codeMessages.put("10848", "Tipo de pagamento inválido. Tente novamente mais tarde.");
		codeMessages.put("10849", "Sua conta do PayPal está restrita. Apenas os seus pais podem remover essa restrição.");
		codeMessages.put("10850", "Não há fundos suficientes em sua conta do PayPal para fazer este pagamento. Adicione recursos à conta e tente de novo.");
		codeMessages.put("10851", "Falha de acesso. Tente novamente mais tarde.");
		codeMessages.put("10852", "Esta conta já existe.");
		codeMessages.put("10853", "Esta chave de conta expirou. Obtenha outra chave da conta e tente novamente.");
		codeMessages.put("10854", "A chave de pré-aprovação expirou.");
		codeMessages.put("10855", "A pré-aprovação já está aprovada.");
		codeMessages.put("10856", "Senha de celular inválida ou faltando.");
		codeMessages.put("10857", "Chave de pré-aprovação inválida.");
		codeMessages.put("10858", "Cartão crédito recusado.");
		codeMessages.put("10859", "Créd. do comprador recusado.");
		codeMessages.put("10860", "Transação duplicada.");
		codeMessages.put("10861", "Limite de envio excedido. Tente novamente online do seu computador.");
		codeMessages.put("10862", "País não suportado.");
		codeMessages.put("10863", "Não é possível adicionar telefone.");
		codeMessages.put("10864", "Você atingiu o limite de nºs de telefone na sua conta.");
		// Describes a 4 to 8 digit rule only in the text; nothing in this class enforces or checks
		// that range.
		codeMessages.put("10865", "Senha de celular inválida. Verifique se a sua senha de celular consiste entre 4 e 8 números e seja difícil de outros adivinharem.");
		codeMessages.put("10866", "A senha de celular não pode ser a mesma que a antiga.");
		codeMessages.put("10867", "Não é possível criar uma senha de celular.");
		codeMessages.put("10868", "Não é possível adicionar o número do celular. Este nº já foi adicionado a outra conta do PayPal.");
		codeMessages.put("10869", "Existe um problema com esse dispositivo, reenvie as informações do dispositivo.");
		codeMessages.put("10870", "Vá até a AppStore para instalar a última versão do apl. do PayPal.");
		codeMessages.put("10871", "O PayPal não é compatível com este dispositivo.");
		codeMessages.put("10872", "O PayPal não é compatível com esta plataforma.");
		codeMessages.put("10873", "Atualize o seu dispositivo para a última versão.");
		codeMessages.put("10874", "ID do aplicativo PayPal inválida.");
		codeMessages.put("10875", "Saque pelo celular indisponível.");
		codeMessages.put("10876", "Você precisa vincular uma conta bancária para retirar fundos de seu saldo. Acesse o site do PayPal para vincular seu banco agora.");
		codeMessages.put("10877", "O método de retirada não é aceito.");
		codeMessages.put("10878", "Falha na retirada devido ao instrumento inválido.");
		codeMessages.put("10879", "Falha na retirada: limite excedido.");
		codeMessages.put("10880", "Falha na retirada, pois não há fundos suficientes para cobrir a tarifa.");
		codeMessages.put("10881", "Falha na retirada: o valor é menor que o mínimo exigido.");
		codeMessages.put("10882", "Falha na retirada.");
		codeMessages.put("10883", "Falha na retirada porque o cartão de crédito não foi verificado.");
		codeMessages.put("10884", "Falha na retirada porque o cartão de crédito está inativo ou não está no sistema.");
		codeMessages.put("10885", "Saque já concluído.");
		codeMessages.put("10886", "Falha na retirada. Tente novamente mais tarde.");
		codeMessages.put("10889", "Depósito móvel não disponível.");
		codeMessages.put("10890", "Use a conta do seu banco local para esta transferência.");
		codeMessages.put("10891", "Você precisa vincular uma conta bancária para adicionar fundos a seu saldo do PayPal. Acesse o site do PayPal para vincular seu banco agora.");
		codeMessages.put("10892", "Esse valor ultrapassa o limite de financiamento de PayPal. Insira um novo valor.");
		codeMessages.put("10895", "Observação: O valor que está tentando transferir deve estar na mesma moeda da conta bancária que escolheu usar.");
		codeMessages.put("10896", "É necessário confirmar o banco para permitir transferências de saldo.");
		codeMessages.put("10902", "Erro do sistema. Tente novamente mais tarde.");
		codeMessages.put("11084", "Os dados do cartão de crédito são inválidos. Corrija os dados e envie novamente, ou adicione um novo cartão.");
		codeMessages.put("13800", "Este cartão de crédito já está vinculado à sua conta do PayPal. Adicione outro cartão.");
		codeMessages.put("13801", "Este cartão de crédito já está vinculado a outra conta do PayPal. Adicione outro cartão.");
		codeMessages.put("13802", "Você precisa verificar sua conta do PayPal antes de adicionar outros cartões de crédito.");

		// A six-digit numeric code sits beside the five-digit ones; because keys are compared as
		// strings, "520002" and the integer-looking "10001" are unrelated entries with no numeric
		// ordering.
		codeMessages.put("520002", "Erro do sistema. Tente novamente mais tarde.");
		// These lowercase keys share the table with numeric and upper-case codes; a lookup with a
		// different case, such as "PP_SERVICE_ERROR_EMPTY_RESPONSE", misses and returns null.
		codeMessages.put("pp_service_error_empty_response", "Erro do sistema. Tente novamente mais tarde.");
		codeMessages.put("pp_service_error_json_parse_error", "Erro do sistema. Tente novamente mais tarde.");
		codeMessages.put("pp_service_error_missing_error_name", "Erro do sistema. Tente novamente mais tarde.");
		// Symbolic upper-case names begin here and continue to the end of the constructor; several
		// of them, like INVALID_RESOURCE_ID and DUPLICATE_REQUEST_ID, fall back to the same
		// generic retry text.
		codeMessages.put("INTERNAL_SERVICE_ERROR", "Erro do sistema. Tente novamente mais tarde.");
		codeMessages.put("EXPIRED_CREDIT_CARD", "O cartão de crédito expirou");
		// The value carries an embedded newline, so the message renders on two lines wherever line
		// breaks are honoured.
		codeMessages.put("EXPIRED_CREDIT_CARD_TOKEN", "Não há registro das informações desse cartão de crédito.\nEnvie novamente.");
		codeMessages.put("INVALID_ACCOUNT_NUMBER", "Esse número de conta não existe.");
		codeMessages.put("INVALID_RESOURCE_ID", "Erro do sistema. Tente novamente mais tarde.");
		codeMessages.put("DUPLICATE_REQUEST_ID", "Erro do sistema. Tente novamente mais tarde.");
		codeMessages.put("TRANSACTION_LIMIT_EXCEEDED", "O valor excede o limite permitido.");
		codeMessages.put("REFUND_EXCEEDED_TRANSACTION_AMOUNT", "O reembolso solicitado excede o valor da transação original.");
		codeMessages.put("REFUND_TIME_LIMIT_EXCEEDED", "Transação muito antiga para reembolso.");
		codeMessages.put("FULL_REFUND_NOT_ALLOWED_AFTER_PARTIAL_REFUND", "Esta transação já foi parcialmente reembolsada.");
		codeMessages.put("TRANSACTION_ALREADY_REFUNDED", "Esta transação já foi reembolsada.");
		codeMessages.put("CAPTURE_AMOUNT_LIMIT_EXCEEDED", "O valor excede o limite permitido.");
		codeMessages.put("AUTHORIZATION_ALREADY_COMPLETED", "Esta autorização já foi concluída.");
		codeMessages.put("CANNOT_REAUTH_CHILD_AUTHORIZATION", "Só é possível reautorizar a autorização original, não uma nova autorização.");
		codeMessages.put("CANNOT_REAUTH_INSIDE_HONOR_PERIOD", "Nova autorização não permitida no período de honra.");
		codeMessages.put("TOO_MANY_REAUTHORIZATIONS", "Nenhuma reautorização permitida para esta autorização.");
		codeMessages.put("PERMISSION_DENIED", "Sem permissão para a operação solicitada.");
		codeMessages.put("AUTHORIZATION_VOIDED", "A autorização foi anulada.");
		codeMessages.put("AUTHORIZATION_ID_DOES_NOT_EXIST", "O ID de autorização solicitada não existe.");
		// VALIDATION_ERROR and CREDIT_CARD_CVV_CHECK_FAILED map to the same text, so the user sees
		// no difference between the two failures.
		codeMessages.put("VALIDATION_ERROR", "Os dados do cartão de crédito são inválidos. Corrija e envie novamente.");
		codeMessages.put("CREDIT_CARD_REFUSED", "Cartão crédito recusado.");
		codeMessages.put("CREDIT_CARD_CVV_CHECK_FAILED", "Os dados do cartão de crédito são inválidos. Corrija e envie novamente.");
		codeMessages.put("PAYEE_ACCOUNT_RESTRICTED", "O fornecedor não pode receber pagamentos agora.");
		codeMessages.put("PAYMENT_NOT_APPROVED_FOR_EXECUTION", "O pagador não aprovou o pagamento.");
		codeMessages.put("INVALID_PAYER_ID", "Erro do sistema (ID de pagador inválido). Tente novamente mais tarde.");
		codeMessages.put("PAYEE_ACCOUNT_LOCKED_OR_CLOSED", "O fornecedor não pode receber pagamentos agora.");
		codeMessages.put("PAYMENT_APPROVAL_EXPIRED", "A aprovação do pagamento venceu.");
		codeMessages.put("PAYMENT_EXPIRED", "O pagamento venceu.");
		codeMessages.put("DATA_RETRIEVAL", "Erro do sistema. Tente novamente mais tarde.");
		codeMessages.put("PAYEE_ACCOUNT_NO_CONFIRMED_EMAIL", "A conta do destinatário não possui um e-mail confirmado.");
		codeMessages.put("PAYMENT_STATE_INVALID", "Solicitação inválida devido ao status atual do pagamento.");
		codeMessages.put("TRANSACTION_REFUSED", "A transação foi recusada.");
		codeMessages.put("AMOUNT_MISMATCH", "O valor total dos itens no carrinho não coincide com o valor da venda.");
		codeMessages.put("CURRENCY_NOT_ALLOWED", "O PayPal não aceita esta moeda no momento.");
		codeMessages.put("CURRENCY_MISMATCH", "A moeda de captura deve ser a mesma que a moeda da autorização.");
		codeMessages.put("AUTHORIZATION_EXPIRED", "A autorização expirou.");
		codeMessages.put("INVALID_ARGUMENT", "Transação recusada devido a um argumento inválido");
		codeMessages.put("PAYER_ID_MISSING_FOR_CARD_TOKEN", "Não é possível acessar as informações salvas do cartão.");
		codeMessages.put("CARD_TOKEN_PAYER_MISMATCH", "Não é possível acessar as informações salvas do cartão.");
		codeMessages.put("AUTHORIZATION_CANNOT_BE_VOIDED", "O estado da autorização não permite a anulação.");
	}

	/**
	 * Returns the language and country joined by an underscore, the same form
	 * java.util.Locale.toString produces for a language plus a country, which lets callers compare
	 * it against a Locale string directly.
	 */
	@Override
	public final String getLocale() {
		return "pt_BR";
	}

	/**
	 * Looks up text for a bc key; a null key passes the cast and yields null from HashMap.get, and
	 * any key without an entry also yields null, never an exception.
	 */
	@Override
	public final String getMessage(Enum key) {
		// Narrows the argument so only bc keys are accepted; passing a non-null Enum of another
		// type throws ClassCastException here before any lookup happens.
		bc messageKey = (bc) key;
		// Returns the stored text raw, with any %s placeholders still in it; formatting is left to
		// the caller.
		return (String) enumMessages.get(messageKey);
	}

	/**
	 * Looks up error text by exact string match on the code; a null code or an unknown code, for
	 * example "99999", returns null, so callers need their own fallback.
	 */
	@Override
	public final String getMessageByCode(String code) {
		// Reads the shared static table directly, so the result reflects whatever the most recent
		// constructor call stored, which is the same content each time.
		return (String) codeMessages.get(code);
	}

}
