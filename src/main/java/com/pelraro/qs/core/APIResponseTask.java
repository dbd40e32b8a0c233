/*
 * Turns a finished API response into a call on the matching APICallback overload. onPostExecute
 * tests the response in a fixed order. Null becomes onSuccess() with no argument, an APIException
 * becomes onFail, any List goes to onSuccess(List), and each other known class goes to its own
 * overload after a cast; anything else is only printed. Each branch prints the matched type name
 * to standard output, except the last four typed branches. The onSuccess overloads at the end pass
 * a typed result unchanged to the inherited execute.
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

public class APIResponseTask<T> extends com.pelraro.sdk.core.APIResponseTask {
    /**
     * Receives every outcome; the constructor sets it once and nothing here replaces it.
     */
    protected APICallback<T> callback;

    /**
     * Callers pass an APICallback subclass that overrides only the overloads it expects; results
     * of any other type reach an empty method.
     */
    public APIResponseTask(APICallback<T> callback) {
        this.callback = callback;
    }

    @Override
    protected void onPostExecute(Object response) {
        // No payload counts as success, not failure.
        if (response == null) {
            callback.onSuccess();
        } else {
            // Every check except the List one compares exact classes, so an instance of a subclass
            // of any listed type matches none of them and reaches the final branch.
            if (response.getClass().equals(APIException.class)) {
                System.out.println("APIException");
                // The exception object itself is passed on, so the callback can read its message,
                // as UserGridAdapter does with getLocalizedMessage.
                callback.onFail((APIException) response);
            } else if (response instanceof List) {
                System.out.println("List");
                callback.onSuccess((List) response);

            } else if (response.getClass().equals(PostList.class)) {
                System.out.println("PostList");
                // The cast selects the overload. Java chooses among the onSuccess methods by the
                // argument's static type, so this cast is what routes the value to
                // onSuccess(PostList).
                callback.onSuccess((PostList) response);

            } else if (response.getClass().equals(LikeList.class)) {
                System.out.println("LikeList");
                callback.onSuccess((LikeList) response);

            } else if (response.getClass().equals(UserData.class)) {
                System.out.println("UserData");
                callback.onSuccess((UserData) response);
            } else if (response.getClass().equals(POIList.class)) {
                System.out.println("POIList");
                callback.onSuccess((POIList) response);
            } else if (response.getClass().equals(POIData.class)) {
                System.out.println("POIData");
                callback.onSuccess((POIData) response);
            } else if (response.getClass().equals(FileData.class)) {
                System.out.println("FileData");
                callback.onSuccess((FileData) response);
            } else if (response.getClass().equals(TagList.class)) {
                System.out.println("TagList");
                callback.onSuccess((TagList) response);
            } else if (response.getClass().equals(PostData.class)) {
                System.out.println("PostData");
                callback.onSuccess((PostData) response);
            } else if (response.getClass().equals(AppVersionData.class)) {
                System.out.println("AppVersionData");
                callback.onSuccess((AppVersionData) response);
            } else if (response.getClass().equals(CommentList.class)) {
                System.out.println("CommentList");
                callback.onSuccess((CommentList) response);
            } else if (response.getClass().equals(ActivitiesList.class)) {
                System.out.println("ActivitiesList");
                callback.onSuccess((ActivitiesList) response);
            } else if (response.getClass().equals(AdList.class)) {
                System.out.println("AdList");
                callback.onSuccess((AdList) response);
            } else if (response.getClass().equals(MyMessageList.class)) {
                System.out.println("MyMessageList");
                callback.onSuccess((MyMessageList) response);
            } else if (response.getClass().equals(LikeData.class)) {
                // A LikeData reply lands here. For a follow from UserGridAdapter this is the
                // overload it overrides, which hides its dialog and updates the follows store.
                System.out.println("LikeData");
                callback.onSuccess((LikeData) response);
            } else if (response.getClass().equals(CommentData.class)) {
                System.out.println("CommentData");
                callback.onSuccess((CommentData) response);
            } else if (response.getClass().equals(PointShopAuthData.class)) {
                System.out.println("PointShopAuthData");
                callback.onSuccess((PointShopAuthData) response);
            } else if (response.getClass().equals(TopicDataList.class)) {
                System.out.println("TopicDataList");
                callback.onSuccess((TopicDataList) response);
            } else if (response.getClass().equals(TopicDataByTag.class)) {
                System.out.println("TopicDataByTag");
                callback.onSuccess((TopicDataByTag) response);
            } else if (response.getClass().equals(TagSearchData.class)) {
                System.out.println("TagSearchData");
                callback.onSuccess((TagSearchData) response);
            } else if (response.getClass().equals(Integer.class)) {
                System.out.println("Integer");
                callback.onSuccess((Integer) response);
            } else if (response.getClass().equals(Boolean.class)) {
                callback.onSuccess((Boolean) response);
            } else if (response.getClass().equals(HeHaData.class)) {
                callback.onSuccess((HeHaData) response);
            } else if (response.getClass().equals(GetCodeData.class)) {
                callback.onSuccess((GetCodeData) response);
            } else if (response.getClass().equals(ConfigurationLoginData.class)) {
                callback.onSuccess((ConfigurationLoginData) response);
            } else {
                // An unmatched class calls no callback method; only this line is printed.
                System.out.println("Else");

            }
        }
    }

    public void onSuccess(List result) {
        execute(result);
    }

    @Override
    public void onSuccess(Integer result) {
        execute(result);
    }

    public void onSuccess(PostList result) {
        execute(result);
    }

    public void onSuccess(LikeList result) {
        execute(result);
    }

    public void onSuccess(UserData result) {
        execute(result);
    }

    public void onSuccess(POIList result) {
        execute(result);
    }

    public void onSuccess(POIData result) {
        execute(result);
    }

    public void onSuccess(FileData result) {
        execute(result);
    }

    public void onSuccess(PostData result) {
        execute(result);
    }

    public void onSuccess(TagList result) {
        execute(result);
    }

    public void onSuccess(AppVersionData result) {
        execute(result);
    }

    public void onSuccess(CommentList result) {
        execute(result);
    }

    public void onSuccess(ActivitiesList result) {
        execute(result);
    }

    public void onSuccess(AdList result) {
        execute(result);
    }

    public void onSuccess(MyMessageList result) {
        execute(result);
    }

    public void onSuccess(LikeData result) {
        execute(result);
    }

    public void onSuccess(CommentData result) {
        execute(result);
    }

    public void onSuccess(PointShopAuthData data) {
        execute(data);
    }

    public void onSuccess(TopicDataList result) {
        execute(result);
    }

    public void onSuccess(TopicDataByTag result) {
        execute(result);
    }

    public void onSuccess(TagSearchData result) {
        execute(result);
    }

}
