/*
 * Wraps an event number and an optional payload to post on an event bus, with toString for
 * logging.
 */
package com.sybenex.fuxing.api.bean;

/**
 * EventBus事件
 */
public class MsgEvent {

    public static class Event {
        //事件编号
        public Object message;
        //附带数据
        public Object p1;

        /**
         * The int is boxed into an Integer, so subscribers compare message with equals; p1 stays
         * null.
         */
        public Event(int message) {
            this.message = message;
        }

        public Event(Integer message, Object p1) {
            this.message = message;
            this.p1 = p1;
        }

        @Override
        public String toString() {
            return "Event{message=" + message + ", p1=" + p1 + "}";
        }
    }
}
