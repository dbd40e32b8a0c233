package com.pelraro.qs.flux.Events.bus;

/**
 * Command carrying the tag picked for the post being written.
 */
public class PostTagTransferCommand extends QSCommand {

    /**
     * This tag string is the simple class name.
     */
    public static final String TAG = "PostTagTransferCommand";

    private String tag;

    public String getTag() {
        return tag;
    }

    public PostTagTransferCommand(String tag) {
        super();
        // The tag is stored as given; null is not checked here.
        this.tag = tag;
    }
}
