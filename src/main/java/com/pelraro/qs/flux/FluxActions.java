/*
 * Action and event type names for the flux stores, plus a basic event that carries only a type.
 * Each store's invoke switches on these strings, and after handling one it dispatches a
 * FluxActions with the same string. So SET_POST_LIST is both the action sent to PostStore and the
 * type of the event PostStore sends back. Subclasses such as CityLocateEvent and PostMessageEvent
 * add a payload.
 */
package com.pelraro.qs.flux;

import com.pelraro.sdk.flux.ActionEvent;

public class FluxActions extends ActionEvent {

    //UserStore
    public static final String GET_USER = "get_user";
    /**
     * UserStore treats GET_USER and SET_USER alike: both store the given UserData.
     */
    public static final String SET_USER = "set_user";
    public static final String UPDATE_USER_PICTURE = "update_user_picture";
    public static final String UPDATE_USER_USERNAME = "update_user_username";
    public static final String UPDATE_USER_GENDER = "update_user_gender";

    //PostStore
    public static final String SET_POST_LIST = "set_post_list";
    public static final String CLEAR_POST_LIST = "clear_post_list";
    public static final String LIKE_POST = "like_post";
    public static final String UNLIKE_POST = "unlike_post";
    public static final String DELETE_POST = "delete_post";
    public static final String CREATE_POST = "create_post";
    public static final String CREATE_COMMENT = "create_comment";

    //MyFollowsStore
    public static final String SET_MY_FOLLOWS_LIST = "set_my_follows_list";
    public static final String CLEAR_MY_FOLLOWS_LIST = "clear_my_follows_list";
    public static final String ADD_USER_TO_MY_FOLLOWS = "add_user_to_my_follows";
    public static final String REMOVE_USER_FROM_MY_FOLLOWS = "remove_user_from_my_follows";

    //MyFansStore
    public static final String SET_MY_FANS_LIST = "set_my_fans_list";
    public static final String CLEAR_MY_FANS_LIST = "clear_my_fans_list";
    public static final String ADD_USER_TO_MY_FANS = "add_user_to_my_fans";
    public static final String REMOVE_USER_FROM_MY_FANS = "remove_user_from_my_fans";

    //MessageStore
    public static final String NEW_MESSAGE = "new_message";
    public static final String READ_MESSAGE = "read_message";

    //CityLocateStore
    public static final String LOCATE_SUCCESS = "locate_success";
    public static final String LOCATE_FAILED = "locate_failed";


    //-----------------------------------------------------------------------------------------------------

    public FluxActions(String type) {
        // type is a field of ActionEvent; setting it here means subclasses that call super(type)
        // need not set it again.
        this.type = type;
    }
}
