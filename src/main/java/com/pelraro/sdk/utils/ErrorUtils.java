/*
 * Turns a failed HTTP response into an APIException. The two-argument form picks which text to
 * parse, then the one-argument form reads it as an ErrorList JSON, maps the first error's code to
 * a string resource name and looks up the localized message. Text that fails to parse becomes the
 * exception message unchanged.
 */
package com.pelraro.sdk.utils;

import com.google.gson.Gson;
import com.pelraro.sdk.core.APIException;
import com.pelraro.sdk.core.AppGlobal;
import com.pelraro.sdk.data.gson.ErrorList;

public class ErrorUtils {
    private static final String TAG = "SDK-ErrorUtils:";

    /**
     * Both arguments must be non-null. A non-empty body is used as is; otherwise the message is
     * kept only if it contains "Exception" or "Unavailable", else an empty string is parsed.
     */
    public static APIException getException(String responseBody, String responseMessage){
        System.out.println(TAG+"responseBody = "+responseBody);
        System.out.println(TAG+"responseMessage = "+responseMessage);
        String errorString = "";
        if (!responseBody.isEmpty()){
            errorString = responseBody;
        }
        else {
            if (responseMessage.contains("Exception") || responseMessage.contains("Unavailable")){
                errorString = responseMessage;
            }
        }
        return getException(errorString);
    }


    /**
     * Gson returns null for empty input, so an empty errorString leaves message empty.
     */
    public static APIException getException(String  errorString){
        Gson gson = new Gson() ;
        String message = "";
        String code = "";
        String error_detail = "";

        System.out.println(TAG+"jsonString = "+errorString);

        try {
            ErrorList errorList = gson.fromJson(errorString, ErrorList.class);
            if(errorList !=null){
                // A missing errors list throws inside the try and lands in the catch, giving an
                // exception whose message is the raw string.
                if(errorList.errors.size()>0){
                    code = errorList.errors.get(0).code;
                    error_detail = errorList.errors.get(0).detail;
                    if(error_detail == null){
                        error_detail ="";
                    }
                }
            }
        }catch (Exception e){
            // Any parse failure returns early with the raw text as the message, skipping the
            // resource lookup.
            System.out.println(TAG+"errorString not is a json format");
            message = errorString;
            return new APIException(message);
        }

        // These two exact detail texts replace whatever code the server sent, so they decide the
        // resource name.
        if (error_detail.equals("Mobile number registered before")){
            code = "err_smscode_registered_mobile";
        }
        else if (error_detail.equals("User not registered before")){
            code = "err_smscode_not_registered_mobile";
        }

        // A null or empty code, such as an error entry without one, skips the lookup and leaves
        // message empty.
        if (code!=null){
            if (!code.isEmpty()){
                System.out.println(TAG+"message = "+code);
                // This code is replaced with an empty string before the lookup.
                if (code.equals("err_smscode_exceed")){
                    code = "";
                }

                message = AppGlobal.getInstance().getStringResourceByName(code);
            }
        }

        return new APIException(message);
    }

}
