package com.pelraro.qs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelraro.qs.activity.LaunchActivity;

import com.pelraro.qs.core.APICallback;
import com.pelraro.qs.core.APIResponseTask;
import com.pelraro.qs.data.CommentData;
import com.pelraro.qs.data.FileData;
import com.pelraro.qs.data.LikeData;
import com.pelraro.qs.data.MyMessageList;
import com.pelraro.qs.data.POIData;
import com.pelraro.qs.data.PostData;
import com.pelraro.qs.data.UserData;
import com.pelraro.qs.data.gson.CommentList;
import com.pelraro.qs.data.gson.LikeList;
import com.pelraro.qs.data.gson.POIList;
import com.pelraro.qs.data.gson.PostList;
import com.pelraro.sdk.core.APIException;
import com.pelraro.sdk.data.gson.GetCodeData;
import com.pelraro.sdk.social.HeHaManager;
import com.pelraro.stub.server.StandInServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Test helper: points the app at the stand-in server, waits for callbacks, signs a fresh member in. */
public final class StandIn {
    public static final String AREA = "86";
    public static final String PASSWORD = "secret123";

    /** Call before the app's HeHaManager / APIManager are first touched: they read scheme and host once. */
    public static void pointApp() {
        StandInServer.start();
        // The host can be changed with the standin.host property; it is localhost by default.
        String host = System.getProperty("standin.host", "localhost");
        // The app and the sdk each have their own SettingsManager, so both are pointed at the
        // server.
        com.pelraro.qs.core.SettingsManager qs = com.pelraro.qs.core.SettingsManager.getInstance();
        qs.scheme = "http";
        qs.apiHost = host;
        qs.oauthHost = host;
        com.pelraro.sdk.core.SettingsManager sdk = com.pelraro.sdk.core.SettingsManager.getInstance();
        sdk.scheme = "http";
        sdk.apiHost = host;
        sdk.oauthHost = host;
    }

    public static void waitUntil(BooleanSupplier condition) {
        // The wait gives up after 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling the main looper runs posted callbacks; the sleep below gives background
            // requests time to land.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The condition is checked before the deadline, so a condition that turns true late
            // still passes.
            if (System.currentTimeMillis() > end) throw new AssertionError("stand-in: timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Registers a new member (SMS code, verify, register) and leaves HeHaManager signed in; returns the mobile. */
    public static String signIn() {
        pointApp();
        final HeHaManager heha = HeHaManager.getInstance();
        // Always 11 digits: from 13910000000 to 13999999999.
        final String mobile = "139" + (10000000 + new Random().nextInt(90000000));
        // Order matters: the number is checked, its code fetched and verified, and only then is
        // the member registered with PASSWORD.
        call(task -> heha.verifyMobile(AREA, mobile, false, task));
        final String code = ((GetCodeData) call(task -> heha.getCodeForTesting(AREA, mobile, task))).code;
        call(task -> heha.verifyCode(AREA, mobile, code, task));
        call(task -> heha.getHeHaToken(AREA, mobile, PASSWORD, false, true, task));
        return mobile;
    }

    /** Runs one app request and returns what its callback got (null for onSuccess()); a failure fails the test. */
    public static Object call(Consumer<APIResponseTask> request) {
        Object out = run(request);
        // The failure's raw server message goes into the assertion, to show what was refused.
        if (out instanceof APIException) throw new AssertionError("stand-in refused: " + ((APIException) out).rawMessage);
        return out;
    }

    /** Runs one app request that must fail and returns the exception its callback got. */
    public static APIException failure(Consumer<APIResponseTask> request) {
        Object out = run(request);
        if (!(out instanceof APIException)) throw new AssertionError("expected a failure, got " + out);
        return (APIException) out;
    }

    private static Object run(Consumer<APIResponseTask> request) {
        // One-element arrays, because the anonymous callback can only write to effectively final
        // locals.
        final Object[] out = new Object[1];
        final boolean[] done = {false};
        request.accept(new APIResponseTask(new APICallback() {
            // Every callback records its value in the same way; call and failure then tell an
            // APIException apart from a result by its type.
            void got(Object o) { out[0] = o; done[0] = true; }
            @Override public void onSuccess() { got(null); }
            @Override public void onFail(APIException e) { got(e); }
            @Override public void onSuccess(GetCodeData data) { got(data); }
            @Override public void onSuccess(Boolean data) { got(data); }
            @Override public void onSuccess(Integer data) { got(data); }
            @Override public void onSuccess(List data) { got(data); }
            @Override public void onSuccess(PostList data) { got(data); }
            @Override public void onSuccess(PostData data) { got(data); }
            @Override public void onSuccess(LikeList data) { got(data); }
            @Override public void onSuccess(LikeData data) { got(data); }
            @Override public void onSuccess(CommentList data) { got(data); }
            @Override public void onSuccess(CommentData data) { got(data); }
            @Override public void onSuccess(MyMessageList data) { got(data); }
            @Override public void onSuccess(UserData data) { got(data); }
            @Override public void onSuccess(POIList data) { got(data); }
            @Override public void onSuccess(POIData data) { got(data); }
            @Override public void onSuccess(FileData data) { got(data); }
        }));
        waitUntil(() -> done[0]);
        return out[0];
    }

    /** The text each row of a list shows in the given view, the list's header and footer rows left out. */
    public static List<String> texts(ListView list, int textId) {
        List<String> out = new ArrayList<>();
        // A list without an adapter gives no rows.
        int rows = list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
        for (int i = 0; i < rows; i++) {
            // Positions are offset by the header count, so that i = 0 is the first data row.
            View row = list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
            out.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return out;
    }

    /** Puts an app on the device, as far as the package manager tells; its share manager drops an earlier test's context. */
    public static void install(String packageName, Object shareManager) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        ReflectionHelpers.setField(shareManager, "mContext", null);
    }

    /** A test's screens, closed after it so their store and bus listeners do not reach later tests. */
    public static final class Screens extends ExternalResource {
        private final List<ActivityController<?>> opened = new ArrayList<>();

        public <T extends Activity> T open(Class<T> screen, Intent intent) {
            // setup takes the screen through create, start and resume.
            ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
            opened.add(controller);
            return controller.get();
        }

        /** Starts the app as a user does and returns the intent of the screen the launcher opens. */
        public Intent launch() {
            LaunchActivity launch = open(LaunchActivity.class, null);
            // The launcher finishes itself after starting the next screen.
            waitUntil(launch::isFinishing);
            return shadowOf(launch).getNextStartedActivity();
        }

        /** Starts the app and opens the screen the launcher names. */
        public Activity start() throws Exception {
            Intent next = launch();
            // The screen's class is found by the name in the intent and opened with that same
            // intent.
            return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }

        @Override
        protected void after() {
            for (ActivityController<?> screen : opened) {
                // Each screen is taken down in lifecycle order, so its onPause, onStop and
                // onDestroy all run.
                screen.pause().stop().destroy();
            }
        }
    }
}
