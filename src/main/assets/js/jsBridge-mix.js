/*
 * Page side of the native bridge (BaseWebViewClient / JsBridgeHandler / WebUtils).
 * The page queues messages and loads migamecenter://dispatch_message/; the native side answers with
 * JsBridge._fetchQueue(), which hands the queue over as
 * migamecenter://private/setresult/SCENE_FETCHQUEUE&<base64 JSON array>. Native replies and events
 * come back through JsBridge._handleMessageFromClient('<base64 JSON>').
 */
(function (window) {
    if (window.JsBridge && window.JsBridge._initialized) {
        return;
    }
    var DISPATCH_URL = 'migamecenter://dispatch_message/';
    var QUEUE_URL = 'migamecenter://private/setresult/SCENE_FETCHQUEUE&';
    var queue = [];
    var callbacks = {};
    var listeners = {};
    var seq = 0;
    var frame = null;

    function encode(text) {
        return window.btoa(unescape(encodeURIComponent(text)));
    }

    function decode(text) {
        return decodeURIComponent(escape(window.atob(text)));
    }

    function load(url) {
        if (!frame) {
            frame = document.createElement('iframe');
            frame.style.display = 'none';
            document.documentElement.appendChild(frame);
        }
        frame.src = url;
    }

    function enqueue(message) {
        queue.push(message);
        load(DISPATCH_URL);
    }

    var JsBridge = {
        version: null,
        _initialized: false,

        _init: function (config) {
            JsBridge.version = config && config.version;
            JsBridge._initialized = true;
            var ready = document.createEvent('Events');
            ready.initEvent('JsBridgeReady', false, false);
            document.dispatchEvent(ready);
        },

        /* Calls native method func with params; callback gets the reply's __params. */
        call: function (func, params, callback) {
            var id = 'cb_' + (++seq) + '_' + new Date().getTime();
            if (callback) {
                callbacks[id] = callback;
            }
            enqueue({func: func, params: params || {}, __msg_type: 'call', __callback_id: id});
            return id;
        },

        /* Sends an event to native method func; eventId names it for the native side. */
        send: function (func, params, eventId) {
            enqueue({func: func, params: params || {}, __msg_type: 'event', __event_id: eventId || func});
        },

        /* Listens for native events such as sys:resume, sys:pause, sys:back, sys:visitor. */
        on: function (eventId, listener) {
            (listeners[eventId] = listeners[eventId] || []).push(listener);
        },

        off: function (eventId, listener) {
            var list = listeners[eventId] || [];
            for (var i = list.length - 1; i >= 0; i--) {
                if (!listener || list[i] === listener) {
                    list.splice(i, 1);
                }
            }
        },

        _fetchQueue: function () {
            var text = JSON.stringify(queue);
            queue = [];
            load(QUEUE_URL + encode(text));
        },

        _handleMessageFromClient: function (payload) {
            var message = JSON.parse(decode(payload));
            var params = message.__params;
            if (typeof params === 'string') {
                try {
                    params = JSON.parse(params);
                } catch (e) {
                    // a plain string stays as it is
                }
            }
            if (message.__msg_type === 'callback') {
                var callback = callbacks[message.__callback_id];
                if (callback) {
                    delete callbacks[message.__callback_id];
                    callback(params || {});
                }
            } else if (message.__msg_type === 'event') {
                var list = (listeners[message.__event_id] || []).slice();
                for (var i = 0; i < list.length; i++) {
                    list[i](params || {});
                }
            }
        }
    };

    window.JsBridge = JsBridge;
})(window);
