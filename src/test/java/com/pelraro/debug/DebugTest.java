package com.pelraro.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.pelraro.debug.flux.AppGlobal;
import com.pelraro.debug.flux.data.TodoDataList;
import com.pelraro.debug.flux.events.TodoEvent;
import com.pelraro.debug.flux.stores.TodoStore;
import com.pelraro.qs.R;
import com.pelraro.qs.StandIn;
import com.pelraro.sdk.data.gson.GetCodeData;
import com.pelraro.sdk.flux.ActionCreators;
import com.pelraro.sdk.flux.Event;
import com.pelraro.sdk.flux.EventListener;
import com.pelraro.sdk.social.HeHaManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The debug screens, started by an explicit intent as nothing in the app links them. */
@RunWith(RobolectricTestRunner.class)
public class DebugTest {

    /** Clicks a console button and waits for the console's "onSuccess" toast. */
    private static void clickAndSucceed(Activity console, int id) {
        // Clearing earlier toasts means the wait below ends only on a toast raised after this
        // click.
        ShadowToast.reset();
        console.findViewById(id).performClick();
        // waitUntil idles the main looper every 20 ms and fails the test after about ten seconds.
        StandIn.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("onSuccess", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accountConsoleSendsCodeLogsInAndLogsOut() {
        // Runs before HeHaManager.getInstance() below, since the managers read scheme and host
        // only once.
        StandIn.pointApp();
        final HeHaManager heha = HeHaManager.getInstance();
        Activity console = Robolectric.buildActivity(DebugHehaActivity.class).setup().get();

        // the console's fixed number gets an SMS code; typed in, it verifies
        clickAndSucceed(console, R.id.btn_register);
        String code = ((GetCodeData) StandIn.call(t -> heha.getCodeForTesting("86", "13000000000", t))).code;
        ((EditText) console.findViewById(R.id.txt_input_password)).setText(code);
        clickAndSucceed(console, R.id.btn_verify_code);

        // the verified number signs up with the console's password; the console then logs it in and out
        StandIn.call(t -> heha.getHeHaToken("86", "13000000000", "YOUR_PASSWORD", false, true, t));
        // Cleared before the console's login, so the non-empty token asserted next is the one read
        // after that login.
        heha.clearData();
        clickAndSucceed(console, R.id.btn_login);
        assertFalse(heha.accessToken.isEmpty());
        clickAndSucceed(console, R.id.btn_logout);
    }

    @Test
    public void consoleOpensTheTestScreensWhichStart() {
        Activity console = Robolectric.buildActivity(DebugActivity.class).setup().get();
        console.findViewById(R.id.btnHeHa).performClick();
        // The click only records the start; the intent is read back here without running the
        // screen.
        Intent next = shadowOf(console).getNextStartedActivity();
        assertEquals(DebugHehaActivity.class.getName(), next.getComponent().getClassName());

        // Each screen only has to get through create, start and resume without throwing and build
        // a window.
        for (Class<? extends Activity> screen : new Class[]{DebugSinaWeiboActivity.class, DebugWechatActivity.class,
                DebugQQActivity.class, PushDemoActivity.class}) {
            assertNotNull(Robolectric.buildActivity(screen).setup().get().getWindow().getDecorView());
        }
    }

    @Test
    public void todoStoreAddsAndRemovesItemsAndTellsItsListeners() {
        // The store is the shared AppGlobal instance; the same listener object is added for both
        // event types, so heard holds both kinds in order.
        TodoStore store = AppGlobal.getInstance().todoStore;
        final List<Event> heard = new ArrayList<>();
        EventListener listener = new EventListener() {
            @Override
            public void onEvent(Event event) {
                heard.add(event);
            }
        };
        store.addEventListener(TodoEvent.ADD_ITEM, listener);
        store.addEventListener(TodoEvent.REMOVE_ITEM, listener);

        ActionCreators.invoke(store, TodoEvent.ADD_ITEM, "milk");
        ActionCreators.invoke(store, TodoEvent.ADD_ITEM, "tea");
        // heard.get(1) is the second add; its target is the list the store keeps, which is read
        // again after the removal below.
        TodoDataList todos = (TodoDataList) ((TodoEvent) heard.get(1)).getTarget();
        assertEquals(2, todos.count);
        // Removes by the id of the first item, "milk", which leaves "tea" at index 0.
        ActionCreators.invoke(store, TodoEvent.REMOVE_ITEM, todos.list.get(0).id);

        assertEquals(1, todos.count);
        assertEquals("tea", todos.list.get(0).content);
        // Two adds and one remove give three events; assertSame shows the store changed the same
        // list instead of handing out a new one.
        assertEquals(3, heard.size());
        assertSame(todos, ((TodoEvent) heard.get(2)).getTarget());
        assertEquals(TodoEvent.REMOVE_ITEM, heard.get(2).getType());
    }
}
