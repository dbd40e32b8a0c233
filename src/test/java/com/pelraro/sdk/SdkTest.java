/*
 * Checks how ErrorUtils turns raw error text into the user's messages, and how an action moves
 * through the app's flux store to its listeners. Server error bodies are read as JSON with an
 * errors list, and transport failures are matched on exception text or HTTP status. For flux,
 * ActionCreators.invoke hands an action and its payload to a store, which updates its own data and
 * then tells the listeners registered for that action. Removing a listener stops further events
 * for it.
 */
package com.pelraro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pelraro.qs.R;
import com.pelraro.qs.data.LikeData;
import com.pelraro.qs.data.gson.LikeList;
import com.pelraro.qs.flux.FluxActions;
import com.pelraro.qs.flux.FluxGlobal;
import com.pelraro.qs.flux.stores.MyFollowsStore;
import com.pelraro.sdk.flux.ActionCreators;
import com.pelraro.sdk.flux.ActionEvent;
import com.pelraro.sdk.flux.Event;
import com.pelraro.sdk.flux.EventListener;
import com.pelraro.sdk.utils.ErrorUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The sdk's error texts and its flux plumbing, through the app's own stores. */
@RunWith(RobolectricTestRunner.class)
public class SdkTest {

    /**
     * Looks up a string resource in the running app, so expected texts follow the app's resources.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void serverErrorBodyGivesTheUsersMessage() {
        // The error's detail text picks the message, even though its code is "x" and the status is
        // Bad Request.
        assertEquals(text(R.string.err_smscode_registered_mobile), ErrorUtils.getException(
                "{\"errors\":[{\"code\":\"x\",\"detail\":\"Mobile number registered before\"}]}", "Bad Request").getLocalizedMessage());
        assertEquals("", ErrorUtils.getException("{\"errors\":[{\"code\":\"err_smscode_exceed\"}]}", "").getLocalizedMessage());
    }

    @Test
    public void transportErrorsGiveTheAlertTexts() {
        // A message naming SocketTimeoutException maps to the slow-network alert, and the Service
        // Unavailable status with an empty body maps to the service-unavailable alert.
        assertEquals(text(R.string.alert_slow_network),
                ErrorUtils.getException("java.net.SocketTimeoutException: timeout").getLocalizedMessage());
        assertEquals(text(R.string.alert_service_unavailable),
                ErrorUtils.getException("", "Service Unavailable").getLocalizedMessage());
    }

    @Test
    public void actionReachesTheStoreAndItsListeners() {
        // The store is the app-wide one from FluxGlobal, the same instance the app's screens use.
        MyFollowsStore store = FluxGlobal.getInstance().myFollowsStore;
        final List<Event> heard = new ArrayList<>();
        EventListener listener = new EventListener() {
            @Override
            public void onEvent(Event e) {
                heard.add(e);
            }
        };
        store.addEventListener(FluxActions.ADD_USER_TO_MY_FOLLOWS, listener);
        // The follows list is first set to a new LikeList, so the add that follows appends to it.
        // Only ADD_USER_TO_MY_FOLLOWS has a listener, so this action is not heard.
        ActionCreators.invoke(store, FluxActions.SET_MY_FOLLOWS_LIST, new LikeList());
        LikeData like = new LikeData();
        ActionCreators.invoke(store, FluxActions.ADD_USER_TO_MY_FOLLOWS, like);

        assertEquals(1, heard.size());
        // The event is an ActionEvent whose target is the added payload and whose source is the
        // store.
        assertSame(like, ((ActionEvent) heard.get(0)).getTarget());
        assertSame(store, heard.get(0).getSource());
        assertTrue(store.getList().likes.contains(like));

        store.removeEventListener(FluxActions.ADD_USER_TO_MY_FOLLOWS, listener);
        ActionCreators.invoke(store, FluxActions.ADD_USER_TO_MY_FOLLOWS, new LikeData());
        // After the listener is removed, a further add produces no event, so the count stays at 1.
        assertEquals(1, heard.size());
    }
}
