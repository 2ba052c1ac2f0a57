/*
 * Plain data types for the social side of the app, with no logic beyond getters and setters. A
 * Notifications object can point to a trip by id strings, carry a FriendRequest and a User.Friend,
 * and names its kind through NotificationType.getIdentifier. A Comment forms a tree by holding
 * replies of its own type in childComments. Its Builder fills one Comment step by step and hands
 * that same object back.
 */
package com.prineno.prineno.Models;

import java.io.Serializable;
import java.util.List;

/**
 * Holder of the social types: hashtags, notifications, friend requests and comments.
 */
public class SocialRelated {

    /**
     * Serializable matters because Trip, which is Serializable through UniversalModel, keeps a
     * List of Hashtag; serializing a Trip with tags writes each Hashtag too, and that fails with
     * NotSerializableException for an element that is not serializable.
     */
    public static class Hashtag implements Serializable {
        private String id;
        private String label;
        private String __v;
        private boolean quoted;

        public void setId(String id) {
            this.id = id;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void set__v(String __v) {
            this.__v = __v;
        }

        public void setQuoted(boolean quoted) {
            this.quoted = quoted;
        }
    }

    public static class Notifications implements Serializable {
        private String id;
        /**
         * Both timestamps are kept as the strings given and are never parsed here, so any sorting
         * or formatting by date is left to the caller.
         */
        private String updatedAt;
        private String createdAt;
        /**
         * The trip and its comment and like are referred to by plain strings, not by model
         * objects, and each stays null until set.
         */
        private String tripId;
        private String tripComment;
        private String tripLike;
        private User.Friend targetUser;
        private String userType;
        /**
         * Null unless set; the request object carries its own id, sender and pending flag.
         */
        private FriendRequest friendRequest;
        private String notificationDescription;
        private String userId;
        private NotificationType notificationType;
        /**
         * A primitive, so it reads false until setNotificationRead(true) is called.
         */
        private boolean notificationRead;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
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

        public String getTripId() {
            return tripId;
        }

        public void setTripId(String tripId) {
            this.tripId = tripId;
        }

        public String getTripComment() {
            return tripComment;
        }

        public void setTripComment(String tripComment) {
            this.tripComment = tripComment;
        }

        public String getTripLike() {
            return tripLike;
        }

        public void setTripLike(String tripLike) {
            this.tripLike = tripLike;
        }

        public User.Friend getTargetUser() {
            return targetUser;
        }

        public void setTargetUser(User.Friend targetUser) {
            this.targetUser = targetUser;
        }

        public void setUserType(String userType) {
            this.userType = userType;
        }

        public FriendRequest getFriendRequest() {
            return friendRequest;
        }

        public void setFriendRequest(FriendRequest friendRequest) {
            this.friendRequest = friendRequest;
        }

        public String getNotificationDescription() {
            return notificationDescription;
        }

        public void setNotificationDescription(String notificationDescription) {
            this.notificationDescription = notificationDescription;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public NotificationType getNotificationType() {
            return notificationType;
        }

        public void setNotificationType(NotificationType notificationType) {
            this.notificationType = notificationType;
        }

        public boolean isNotificationRead() {
            return notificationRead;
        }

        public void setNotificationRead(boolean notificationRead) {
            this.notificationRead = notificationRead;
        }
    }

    /**
     * A request stores the receiver only as an id string but the sender as a full User.Friend, and
     * only the sender can be read back; pending is false until setPending is called.
     */
    public static class FriendRequest implements Serializable {
        private String id;
        private String receiver;
        private boolean pending;
        private User.Friend sender;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setReceiver(String receiver) {
            this.receiver = receiver;
        }

        public boolean isPending() {
            return pending;
        }

        public void setPending(boolean pending) {
            this.pending = pending;
        }

        public User.Friend getSender() {
            return sender;
        }

        public void setSender(User.Friend sender) {
            this.sender = sender;
        }
    }

    /**
     * Only identifier has a getter, so it is the value callers can compare to tell notification
     * kinds apart; id and label are written but not read through this class.
     */
    public static class NotificationType implements Serializable {
        private String id;
        private String label;
        private String identifier;

        public void setId(String id) {
            this.id = id;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getIdentifier() {
            return identifier;
        }

        public void setIdentifier(String identifier) {
            this.identifier = identifier;
        }
    }

    /**
     * A comment and, in childComments, its replies of the same type, so a thread is a tree that
     * the type lets go to any depth.
     */
    public static class Comment {
        private String id;
        private String updatedAt;
        private String createdAt;
        private String body;
        /**
         * parentObjectId together with parentType name the object this comment belongs to; both
         * are free strings that nothing here checks against each other.
         */
        private String parentObjectId;
        private String parentType;
        private User user;
        private boolean deleted;
        /**
         * A string count kept apart from childComments: nothing ties it to childComments.size(),
         * so a comment can report "5" replies while holding a list of 2, or null.
         */
        private String childCommentsLength;
        private List<Comment> childComments;
        private int commentType;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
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

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public String getParentObjectId() {
            return parentObjectId;
        }

        public void setParentObjectId(String parentObjectId) {
            this.parentObjectId = parentObjectId;
        }

        public String getParentType() {
            return parentType;
        }

        public void setParentType(String parentType) {
            this.parentType = parentType;
        }

        public User getUser() {
            return user;
        }

        public void setUser(User user) {
            this.user = user;
        }

        public void setDeleted(boolean deleted) {
            this.deleted = deleted;
        }

        public String getChildCommentsLength() {
            return childCommentsLength;
        }

        public void setChildCommentsLength(String childCommentsLength) {
            this.childCommentsLength = childCommentsLength;
        }

        /**
         * Returns the stored list itself, not a copy, and null if none was set; adding to it
         * changes this comment's replies.
         */
        public List<Comment> getChildComments() {
            return childComments;
        }

        public void setChildComments(List<Comment> childComments) {
            this.childComments = childComments;
        }

        public int getCommentType() {
            return commentType;
        }

        public void setCommentType(int commentType) {
            this.commentType = commentType;
        }

        /**
         * A comment or reply posted from the app, shown before the list is loaded again.
         */
        public static class Builder {
            /**
             * One Comment is created with the Builder; every method sets a field on it and returns
             * this, so calls chain in any order and a later call to the same method overwrites the
             * earlier value.
             */
            private Comment comment = new Comment();

            public Builder user(User user) {
                comment.setUser(user);
                return this;
            }

            public Builder body(String body) {
                comment.setBody(body);
                return this;
            }

            public Builder createdAt(String createdAt) {
                comment.setCreatedAt(createdAt);
                return this;
            }

            public Builder commentType(int commentType) {
                comment.setCommentType(commentType);
                return this;
            }

            /**
             * Sets the reply count string; the fields no Builder method covers, updatedAt, deleted
             * and childComments, stay null, false and null.
             */
            public Builder childCommentsLenght(String childCommentsLength) {
                comment.setChildCommentsLength(childCommentsLength);
                return this;
            }

            public Builder parentType(String parentType) {
                comment.setParentType(parentType);
                return this;
            }

            public Builder parentObjectId(String parentObjectId) {
                comment.setParentObjectId(parentObjectId);
                return this;
            }

            public Builder id(String id) {
                comment.setId(id);
                return this;
            }

            /**
             * Returns the Builder's own Comment, not a copy: calling body("x") on the Builder
             * after build() changes the comment already returned, and a second build() returns the
             * same object.
             */
            public Comment build() {
                return comment;
            }
        }
    }
}
