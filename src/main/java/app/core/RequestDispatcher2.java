/*
 * Builds a typed request object for each API call, hands it to one shared HTTP transport, and
 * turns finished requests into messages for the response handler. The constructor checks the user
 * agent and builds the shared headers, then creates the transport with this object as its result
 * callback, so completed requests come back through handleResult. handleResult drops cancelled
 * requests and posts the rest to the handler as a message tagged 2. dispatchResult records the
 * response with the request tracker and passes the request to every registered listener. stop
 * shuts the transport down.
 */
package app.core;

import android.os.Message;

import com.paypal.android.sdk.R;
import com.paypal.android.sdk.m_2;
import com.paypal.android.sdk.o_2;

/**
 * Queues API requests on the HTTP transport and posts their results back
 * through the response handler.
 */
public class RequestDispatcher2 implements ApiEnvironment {

    /**
     * Package-private so the static dispatchResult can reach a given dispatcher's listeners;
     * addListener and removeListener change this same registry.
     */
    final ListenerRegistry listeners = new ListenerRegistry();

    /**
     * Passed unchanged to the transport and as the first argument of every request object.
     */
    private String clientId;

    private EndpointConfig environment;
    
    private HttpTransport transport;

    private ResponseHandler handler;

    /**
     * Holds the error broker given to the constructor; it also goes to the header builder and to
     * every request, so all of them share one broker.
     */
    private ErrorCallback config;

    private long lastSentTime = 0;

    public RequestDispatcher2(final String clientId, final EndpointConfig environment, final ErrorCallback errorBroker) {
        this.clientId = clientId;
        this.environment = environment;
        this.config = errorBroker;
        // Created before the user-agent check, but if that check throws, the constructor never
        // returns, so no caller gets a dispatcher without a transport.
        this.handler = new ResponseHandler(this);
        // The user agent is read from the environment's getClientId, not taken from the clientId
        // argument.
        final String userAgent = this.environment.getClientId();
        if (RequestSigner.isEmpty(userAgent)) {
            throw new RuntimeException("User agent not set correctly.  It must be set to a non-null, non-empty string in the coreEnvironment.");
        }
        final String headers = RequestHeaderBuilder.build(errorBroker, environment);
        // Built last, only after the user agent passed the check; passing this as the callback is
        // what routes the transport's results into handleResult.
        transport = new HttpTransport(clientId, this.environment, this, 90000, userAgent, headers);
    }

    // Records the response and hands the finished request to the registered listeners.
    static void dispatchResult(final RequestDispatcher2 dispatcher, final RequestData result) {
        // Recorded before any listener runs, so the tracker is updated even if a listener throws.
        RequestTracker.getInstance().recordResponse();
        dispatcher.listeners.notifyListeners(result, 0L);
    }

    /**
     * Every public request method goes through here; each request is built with the same clientId,
     * dispatcher, environment and error broker.
     */
    private void enqueue(final RequestData request) {
        transport.submit(request);
    }

    @Override
    public final void handleResult(final RequestData result) {
        // Cancelled requests stop here and reach neither the handler nor the listeners.
        if (!result.isCancelled()) {
            final Message message = new Message();
            // The tag 2 and the request in obj are what the handler receives; code that reads this
            // tag has to change together with it.
            message.what = 2;
            message.obj = result;
            handler.sendMessage(message);
        }
    }

    public final void stop() {
        // Only the transport is stopped; the handler and the registered listeners stay as they
        // are.
        transport.stop();
    }

    public final void submitPayment(final m_2 type, final boolean flag, final String amount, final String currency, final String recipientId, final String invoiceNumber) {
        enqueue(new SubmitPaymentRequest(clientId, this, environment, config, type, flag, amount, currency, recipientId, invoiceNumber));
    }

    public final void requestToken(final String identifier) {
        enqueue(new RequestTokenRequest(clientId, this, environment, config, identifier));
    }

    public final void submitCard(final String identifier, o_2 cardType, String expMonth, String expYear) {
        enqueue(new ChargeCardRequest(clientId, this, environment, config, identifier, cardType, expMonth, expYear));
    }

    public final void lookupAccount(final String identifierTypeC, final String identifierC) {
        enqueue(new AccountLookupRequest(clientId, this, environment, config, identifierTypeC, identifierC));
    }

    public final void registerDevice(final String appId, final String identity, final String os, final String model) {
        enqueue(new DeviceRegisterRequest(clientId, this, environment, config, appId, identity, os, model));
    }

    /**
     * Uses one PaymentDetailsRequest constructor; submitPaymentWithMetadata below uses a different
     * one with more fields.
     */
    public final void submitPaymentDetails(final String cartId, final String cartData, final String hash, final String payerId, final o_2 cardType, final String encryptedCardData) {
        enqueue(new PaymentDetailsRequest(clientId, this, environment, config, cartId, cartData, hash, payerId, cardType, encryptedCardData));
    }

    public final void submitPayout(final String payerId, final String standardPaymentDetails, final String additionalPaymentDetails, final String processorPaymentDetails, final String paymentTypeC, final int year, final int month) {
        enqueue(new R(clientId, this, environment, config, payerId, standardPaymentDetails, additionalPaymentDetails, processorPaymentDetails, paymentTypeC, year, month));
    }

    public final void submitPaymentWithMetadata(final String payerId, final String standardPaymentDetails, final String additionalPaymentDetails, final String processorPaymentDetails, final String paymentTypeC, final int year, final int month, final String encyptedMetadata, final o_2 cardType, final String encryptedCardData) {
        enqueue(new PaymentDetailsRequest(clientId, this, environment, config, payerId, standardPaymentDetails, additionalPaymentDetails, processorPaymentDetails, paymentTypeC, year, month, encyptedMetadata, cardType, encryptedCardData));
    }

    public final void sendCardDetails(final CardDetails details) {
        enqueue(new SendCardRequest(clientId, this, environment, config, details));
    }

    public final void addListener(final ResultListener toAdd) {
        listeners.add(toAdd);
    }

    public final void removeListener(final ResultListener toRemove) {
        listeners.remove(toRemove);
    }

}
