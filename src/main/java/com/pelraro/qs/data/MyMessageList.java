/*
 * Pairs a list of MessageCommentData with a total count. The constructor stores the given list
 * reference as it is.
 */
package com.pelraro.qs.data;

import java.util.List;

public class MyMessageList {
    public List<MessageCommentData> messageList;
    public int total;
    public MyMessageList(List<MessageCommentData> messagelist, int totalInt){
        messageList = messagelist;
        total = totalInt;
    }
}
