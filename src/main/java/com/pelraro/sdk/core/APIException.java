/*
 * Checked exception for API errors that keeps the raw error text in rawMessage beside the message
 * and prints the message on creation. getLocalizedMessage maps messages containing Timeout to
 * alert_slow_network, and messages containing Exception or Unavailable to
 * alert_service_unavailable, both fetched through AppGlobal.
 */
package com.pelraro.sdk.core;

public class APIException extends Exception {

    private static final String TAG = "SDK-APIException:";
    public String rawMessage = "";

    public APIException(String message) {
        super(message);
        this.rawMessage = message;
        System.out.println(TAG + "Error = " + message);
    }

    public APIException(String simplifiedMessage, String rawMessage) {
        super(simplifiedMessage);
        this.rawMessage = rawMessage;
        System.out.println(TAG + "Error = " + simplifiedMessage);
    }

    @Override
    public String getLocalizedMessage() {
        String message = this.getMessage();
        System.out.println(TAG + "getLocalizedMessage = " + message);
        // Timeout is tested first, so SocketTimeoutException, which contains both words, maps to
        // the slow-network text.
        if (message.contains("Timeout")) {
            return AppGlobal.getInstance().getStringResourceByName("alert_slow_network");
        } else if (message.contains("Exception") || message.contains("Unavailable")) {
            return AppGlobal.getInstance().getStringResourceByName("alert_service_unavailable");
        }
        return super.getLocalizedMessage();
    }


}
