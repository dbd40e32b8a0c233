/*
 * Handles message actions. A new message updates the matching post in the shared PostStore and is
 * then announced with its PostData, while reading a message is announced with no payload.
 */
package com.pelraro.qs.flux.stores;

import com.pelraro.qs.data.PostData;
import com.pelraro.qs.flux.Events.PostMessageEvent;
import com.pelraro.qs.flux.FluxActions;
import com.pelraro.qs.flux.FluxGlobal;
import com.pelraro.sdk.flux.Store;

public class MessageStore extends Store {

    private void onNewMessage(PostData data) {
        PostMessageEvent event = new PostMessageEvent(FluxActions.NEW_MESSAGE, data);
        dispatchEvent(event);
    }

    private void onReadMessage() {
        FluxActions event = new FluxActions(FluxActions.READ_MESSAGE);
        dispatchEvent(event);
    }

    @Override
    public void invoke(final String action, final Object[] data) {
        super.invoke(action, data);

        switch (action) {

            case FluxActions.NEW_MESSAGE:
                // Unlike the other stores, a missing or empty payload is accepted here and
                // announced with null data.
                if(data != null && data.length > 0) {
                    PostData postData = (PostData) data[0];
                    // Replaces the same-id post in postStore's list; a false result, meaning no
                    // match, is ignored.
                    FluxGlobal.getInstance().postStore.set(postData);
                    onNewMessage(postData);
                }else{
                    onNewMessage(null);
                }
                break;

            case FluxActions.READ_MESSAGE:
                onReadMessage();
                break;
         
        }
    }
}
