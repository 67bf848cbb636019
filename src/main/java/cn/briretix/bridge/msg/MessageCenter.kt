package cn.briretix.bridge.msg

import io.flutter.plugin.common.MethodChannel

import org.apache.log4j.Logger

/**
 * Delivers the method calls that come in from the board to the observers subscribed to a key
 * that matches them, in subscription order, until one consumes the message.
 */
object MessageCenter {

    private val logger: Logger = Logger.getLogger(MessageCenter::class.java)

    /**
     * Linked, so delivery follows subscription order; subscribing again keeps an observer's first
     * place.
     */
    private val observers = LinkedHashMap<MessageObserver, List<MessageKey>>()

    /**
     * Subscribing an observer again replaces its keys.
     */
    @Synchronized
    fun subscribe(observer: MessageObserver, vararg keys: MessageKey) {
        observers[observer] = keys.toList()
    }

    @Synchronized
    fun unsubscribe(observer: MessageObserver) {
        observers.remove(observer)
    }

    /**
     * With no matching observer the call is answered notImplemented; when observers match but none
     * consumes the message, it is answered with success(null). A consuming observer answers it.
     */
    fun process(method: String, arguments: Any?, result: MethodChannel.Result) {
        // Matches are collected under the lock but observers run outside it, so an observer may
        // subscribe or unsubscribe while handling; changes apply from the next call.
        val matched = synchronized(this) {
            observers.mapNotNull { (observer, keys) ->
                keys.firstOrNull { it.matches(method, arguments) }?.let { observer to it }
            }
        }
        if (matched.isEmpty()) {
            logger.debug("No observer for $method")
            result.notImplemented()
            return
        }
        for ((observer, key) in matched) {
            // Each observer gets a new Message built by its own key.
            if (observer.onMessage(key.createMessage(method, arguments), result)) {
                return
            }
        }
        result.success(null)
    }
}
