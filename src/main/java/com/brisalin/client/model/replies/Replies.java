/*
 * The wrapper for the replies response. RepliesReceived reads the list through
 * getReplies().getReply() when success equals Constants.CODE_SUCCESS.
 */
package com.brisalin.client.model.replies;

import com.brisalin.client.model.CommonResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Replies extends CommonResponse {

    @SerializedName("replies")
    private Replies_ replies;

    public Replies_ getReplies() {
        return replies;
    }

    public static class Replies_ {
        @SerializedName("reply")
        private List<Reply> reply;

        public List<Reply> getReply() {
            return reply;
        }
    }
}
