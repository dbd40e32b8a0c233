/*
 * Action event that pairs a type string with the PostData it concerns; MessageStore dispatches it
 * with type NEW_MESSAGE, and the data may be null.
 */
package com.pelraro.qs.flux.Events;

import com.pelraro.qs.data.PostData;
import com.pelraro.qs.flux.FluxActions;

public class PostMessageEvent extends FluxActions{


    private PostData postData;

    @Override
    public String getType() {
        return type;
    }

    public PostData getPostData() {
        return postData;
    }

    public PostMessageEvent(String type , PostData data) {
        super(type);
        this.type = type;
        this.postData = data;
    }

}
