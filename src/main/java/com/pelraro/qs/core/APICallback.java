/*
 * Gives every result overload of the app and SDK callback interfaces an empty body, so a caller
 * can subclass it and override only the cases it expects, as UserGridAdapter does with
 * onSuccess(LikeData) and onFail. APIResponseTask picks the overload from the runtime class of the
 * response, and an overload left empty silently drops that result. No method here uses the type
 * parameter T.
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
import com.pelraro.sdk.core.APIException;
import com.pelraro.sdk.data.gson.ConfigurationLoginData;
import com.pelraro.sdk.data.gson.GetCodeData;
import com.pelraro.sdk.social.data.HeHaData;

import java.util.List;

public class APICallback<T> implements APICallbackInterface {

    @Override
    public void onSuccess(List result) {

    }

    @Override
    public void onSuccess(TagList result) {

    }

    @Override
    public void onSuccess(PostList result) {

    }

    @Override
    public void onSuccess(LikeList result) {

    }

    /**
     * Called for a null response, meaning a reply with no payload.
     */
    @Override
    public void onSuccess() {

    }

    @Override
    public void onSuccess(UserData data) {

    }

    @Override
    public void onSuccess(POIData data) {

    }

    @Override
    public void onSuccess(POIList result) {

    }

    @Override
    public void onSuccess(FileData data) {

    }

    @Override
    public void onSuccess(PostData result) {

    }

    @Override
    public void onSuccess(AppVersionData result) {

    }

    @Override
    public void onSuccess(CommentList result) {

    }

    @Override
    public void onSuccess(ActivitiesList result) {

    }

    @Override
    public void onSuccess(AdList result) {

    }

    @Override
    public void onSuccess(MyMessageList result) {

    }

    @Override
    public void onSuccess(LikeData result) {

    }

    @Override
    public void onSuccess(CommentData result) {

    }

    @Override
    public void onSuccess(TopicDataList result) {

    }

    @Override
    public void onSuccess(TopicDataByTag result) {

    }

    @Override
    public void onSuccess(PointShopAuthData data) {

    }

    /**
     * Receives the APIException produced by a failed request. The default does nothing, so a
     * caller that shows a dialog must override this to clear it.
     */
    @Override
    public void onFail(APIException exception) {

    }

    @Override
    public void onSuccess(TagSearchData result) {

    }

    @Override
    public void onSuccess(GetCodeData data) {

    }

    @Override
    public void onSuccess(HeHaData data) {

    }

    @Override
    public void onSuccess(ConfigurationLoginData data) {

    }

    @Override
    public void onSuccess(Boolean isFirstLogin) {

    }

    @Override
    public void onSuccess(Integer result) {

    }

}
