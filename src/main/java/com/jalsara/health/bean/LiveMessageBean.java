/*
 * Carries a list of chat messages, each with a sender id, name, header image path and text.
 */
package com.jalsara.health.bean;

import java.util.List;

public class LiveMessageBean {

    public List<Message> messageList;

    /**
     * Message is an inner, non-static class, so each one needs an enclosing LiveMessageBean and is
     * created as outer.new Message(...).
     */
    public class Message {
        public String userId;
        public String name;
        public String headerPath;
        public String content;

        public Message(String userId, String name, String headerPath, String content) {
            this.userId = userId;
            this.name = name;
            this.headerPath = headerPath;
            this.content = content;
        }

        /**
         * Leaves headerPath null.
         */
        public Message(String userId, String name, String content) {
            this.userId = userId;
            this.name = name;
            this.content = content;
        }

        public Message(){

        }
    }
}
