package com.pelraro.sdk.core;

import android.os.AsyncTask;

import com.pelraro.sdk.data.gson.ConfigurationLoginData;
import com.pelraro.sdk.data.gson.GetCodeData;
import com.pelraro.sdk.social.data.HeHaData;

/**
 * AsyncTask that carries one API result to the wrapped APICallback. Each onSuccess overload and
 * onFail passes its value to execute, and doInBackground returns that value unchanged.
 * onPostExecute, which AsyncTask runs on the main thread, then picks the callback method by the
 * result's exact class. A task can be executed only once, so one such call per instance.
 */
public class APIResponseTask extends AsyncTask<Object, Object, Object> {

    protected APICallback callback;

    public APIResponseTask(APICallback callback){
        this.callback = callback;
    }

    public APIResponseTask(){

    }


    @Override
    protected Object doInBackground(Object... params) {
        return (params.length > 0) ? params[0] : null;
    }

    @Override
    protected void onPostExecute(Object result) {
        // onSuccess() passes no value, giving null here and calling callback.onSuccess(); an
        // APIException goes to onFail. A subclass of a listed type matches no branch and is only
        // printed.
        if (result == null){
            this.callback.onSuccess();
        } else if (result.getClass().equals(ConfigurationLoginData.class)) {
            this.callback.onSuccess((ConfigurationLoginData)result);
        } else if (result.getClass().equals(Boolean.class)) {
            this.callback.onSuccess((Boolean)result);
        } else if (result.getClass().equals(Integer.class)) {
            this.callback.onSuccess((Integer) result);
        } else if (result.getClass().equals(HeHaData.class)) {
            this.callback.onSuccess((HeHaData) result);
        } else if (result.getClass().equals(GetCodeData.class)) {
            this.callback.onSuccess((GetCodeData) result);
        } else if (result.getClass().equals(APIException.class)) {
            this.callback.onFail((APIException) result);
        } else {
            System.out.println("SDK-APIResponseTask: Else");
        }
    }

    public void onSuccess(){
        execute();
    }

    public void onSuccess(ConfigurationLoginData data){
        execute(data);
    }

    public void onSuccess(HeHaData data){
        execute(data);
    }

    public void onSuccess(GetCodeData data){
        execute(data);
    }

    public void onSuccess(Boolean data){
        execute(data);
    }

    public void onSuccess(Integer data){
        execute(data);
    }

    public void onFail(APIException data){
        execute(data);
    }
}
