/*
 * Extends the SDK callback interface with one onSuccess overload per app result type, so a single
 * callback object can accept any of them; APICallback implements all of them with empty bodies.
 * Java picks the overload from the argument's static type, which is why APIResponseTask casts each
 * response before the call.
 */
package com.pelraro.qs.core;

import com.pelraro.qs.data.CommentData;
import com.pelraro.qs.data.FileData;
import com.pelraro.qs.data.LikeData;
import com.pelraro.qs.data.MyMessageList;
import com.pelraro.qs.data.POIData;
import com.pelraro.qs.data.PointShopAuthData;
import com.pelraro.qs.data.PostData;
import com.pelraro.qs.data.TagSearchData;
import com.pelraro.qs.data.TopicDataByTag;
import com.pelraro.qs.data.TopicDataList;
import com.pelraro.qs.data.UserData;
import com.pelraro.qs.data.gson.ActivitiesList;
import com.pelraro.qs.data.gson.AdList;
import com.pelraro.qs.data.gson.AppVersionData;
import com.pelraro.qs.data.gson.CommentList;
import com.pelraro.qs.data.gson.LikeList;
import com.pelraro.qs.data.gson.POIList;
import com.pelraro.qs.data.gson.PostList;
import com.pelraro.qs.data.gson.TagList;

import java.util.List;

/**
 * Package-private, so only classes in this package can name it; outside code reaches it through
 * APICallback.
 */
interface APICallbackInterface extends com.pelraro.sdk.core.APICallbackInterface {
    /**
     * Takes any List response, whatever its element type.
     */
    void onSuccess(List result);

    void onSuccess(TagList result);

    void onSuccess(PostList result);

    void onSuccess(LikeList result);

    void onSuccess(UserData data);

    void onSuccess(PostData result);

    void onSuccess(POIList result);

    void onSuccess(POIData result);

    void onSuccess(AppVersionData result);

    void onSuccess(CommentList result);

    void onSuccess(CommentData result);

    void onSuccess(ActivitiesList result);

    void onSuccess(AdList result);

    void onSuccess(MyMessageList result);

    void onSuccess(LikeData result);

    void onSuccess(TopicDataList result);

    void onSuccess(TopicDataByTag result);

    void onSuccess(PointShopAuthData data);

    void onSuccess(TagSearchData data);

    void onSuccess(FileData data);
}
