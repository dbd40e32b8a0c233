/*
 * Demo screen that, after setting its layout, starts the Baidu push service with the application
 * context, the integer 0 and an API key string.
 */
package com.pelraro.debug;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.android.pushservice.PushManager;
import com.pelraro.qs.R;

public class PushDemoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_demo);

        PushManager.startWork(getApplicationContext(),
                0,
                "YOUR_BAIDU_PUSH_API_KEY");
    }
}
