/*
 * Defines three event types and posts message events on the default EventBus. Building a
 * MessageEvent with code 2 cancels OnlineReporter's heartbeat, and building a ResultEvent with
 * code 2 sends one. These side effects run at construction, even if the event is never posted.
 */
package com.bradatro.h2mgc.event;

import com.bradatro.h2mgc.report.OnlineReporter;

import org.greenrobot.eventbus.EventBus;

public class EventPoster {
    public static class MessageEvent {
        public String message;
        private int code = 0;

        public MessageEvent( int code,String message) {
            this.code=code;
            this.message = message;
            if(code==2){
                OnlineReporter.getInstance().cancelHeartbeat();
            }
        }

        public int getCode() {
            return this.code;
        }
    }

    public static class ResultEvent {
        private String message;
        private int code = 0;

        public ResultEvent( int code) {
            this.code=code;
            if (code==2){
                OnlineReporter.getInstance().sendHeartbeat();
            }
        }

        public int getCode() {
            return this.code;
        }

        public String getMessage() {
            return message;
        }
    }

    public static class StatusEvent {
        private int type = 0;

        public StatusEvent(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public static void postMessage(int code,String info) {
        MessageEvent event = new MessageEvent(code,info);
        // With code 2, the heartbeat has already been cancelled before any subscriber receives
        // this event.
        EventBus.getDefault().post(event);
    }

}
