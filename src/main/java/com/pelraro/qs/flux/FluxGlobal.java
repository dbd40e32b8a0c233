/*
 * Process-wide holder for one instance of each flux store, created eagerly when the class loads.
 * Stores reach one another through it, as MessageStore does when it updates postStore.
 */
package com.pelraro.qs.flux;

import com.pelraro.qs.flux.stores.CityLocateStore;
import com.pelraro.qs.flux.stores.MessageStore;
import com.pelraro.qs.flux.stores.MyFansStore;
import com.pelraro.qs.flux.stores.MyFollowsStore;
import com.pelraro.qs.flux.stores.PostStore;
import com.pelraro.qs.flux.stores.UserStore;

public class FluxGlobal {

    /**
     * Created at class initialization, so getInstance never returns null and needs no locking.
     */
    private static FluxGlobal ourInstance = new FluxGlobal();

    public static FluxGlobal getInstance() {
        return ourInstance;
    }

    //stores
    public MyFansStore myFansStore = new MyFansStore();
    public MyFollowsStore myFollowsStore = new MyFollowsStore();
    public UserStore userStore = new UserStore();
    public PostStore postStore = new PostStore();
    public MessageStore messageStore = new MessageStore();
    public CityLocateStore cityLocateStore = new CityLocateStore();
}
