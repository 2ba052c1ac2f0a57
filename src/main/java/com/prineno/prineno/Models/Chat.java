/*
 * Serializable models for a chat and its messages. A Chat holds its participants as User.Friend
 * entries, its trip and its list of ChatMessage objects. ChatMessage.Builder creates a message
 * with only a type and a body, for messages that are not parsed.
 */
package com.prineno.prineno.Models;

import java.io.Serializable;
import java.util.List;

public class Chat implements Serializable {

    private String _id;
    private String updatedAt;
    private String createdAt;
    private boolean deleted;
    /**
     * Participants share the friend model used elsewhere, so a chat user can be shown like any
     * friend.
     */
    private List<User.Friend> chatUsers;
    private Trip trip;
    private List<ChatMessage> chatMessages;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public List<User.Friend> getChatUsers() {
        return chatUsers;
    }

    public void setChatUsers(List<User.Friend> chatUsers) {
        this.chatUsers = chatUsers;
    }

    public Trip getTrip() {
        return trip;
    }

    public void setTrip(Trip trip) {
        this.trip = trip;
    }

    public List<ChatMessage> getChatMessages() {
        return chatMessages;
    }

    public void setChatMessages(List<ChatMessage> chatMessages) {
        this.chatMessages = chatMessages;
    }

    /**
     * Must be Serializable, because a serialized Chat writes out every message in its list.
     */
    public static class ChatMessage implements Serializable {
        private String body;
        private String userName;
        private String _id;
        private String chatUser;
        private String date;
        private List<String> visibleTo;
        private int mType;

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public String getChatUser() {
            return chatUser;
        }

        public void setChatUser(String chatUser) {
            this.chatUser = chatUser;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setVisibleTo(List<String> visibleTo) {
            this.visibleTo = visibleTo;
        }

        public int getmType() {
            return mType;
        }

        public void setmType(int mType) {
            this.mType = mType;
        }

        /**
         * A message typed or received live; the type is the mType (0 own, 1 someone else's).
         */
        public static class Builder {
            /**
             * The builder fills one instance, and build returns that same object. Calling message
             * after build therefore changes a message already handed out, so use each builder
             * once.
             */
            private ChatMessage chatMessage = new ChatMessage();

            public Builder(int mType) {
                chatMessage.setmType(mType);
            }

            public Builder message(String body) {
                chatMessage.setBody(body);
                return this;
            }

            public ChatMessage build() {
                return chatMessage;
            }
        }
    }
}
