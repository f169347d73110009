/*
 * Lets callers register listeners either by topic string or by exact event class. Each published
 * event goes first to that topic's listeners and then to listeners of its runtime class. Both
 * registries map a key to a synchronized LinkedHashSet, so a listener is held once per key and
 * called in registration order. A given listener object may sit in one registry only: subscribing
 * it by type after subscribing it by topic, or the reverse, throws AppException.
 */
package com.raltatec.ourphotoalbum.message.bus;

import com.raltatec.ourphotoalbum.android.utils.a.AppException;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class EventBus {

  /**
   * Called with both the topic and the event, because it is registered by event class and can
   * receive events from any topic.
   */
  public interface TypedSubscriber<T extends Event> {
    public void onEvent(String topic, T event);
  }

  public interface TopicSubscriber<T extends Event> {
    public void onEvent(T event);
  }

  private final Map<String, Set<TopicSubscriber>> topicSubscribers = Collections.synchronizedMap(new HashMap<>());
  private final Map<Class, Set<TypedSubscriber>> typeSubscribers = Collections.synchronizedMap(new HashMap<>());


  /**
   * Matching in publish uses the event's exact runtime class, so a listener subscribed to a
   * supertype or interface receives nothing for its subtypes.
   */
  public final <T extends Event> void subscribeType (Class<T> eventType, TypedSubscriber<T> subscriber) {

    // a subscriber may not be registered both by topic and by type
    synchronized (topicSubscribers) {
      for(Map.Entry<String, Set<TopicSubscriber>> entry : topicSubscribers.entrySet()){
        if(entry.getValue().contains(subscriber)) {
          throw new AppException("Duplicate subscription types not allowed");
        }
      }
    }

    // The set is created and fetched under the map lock, so two concurrent first subscriptions for
    // one type share one set rather than one replacing the other.
    Set<TypedSubscriber> subscribers;
    synchronized (typeSubscribers) {
      if (!typeSubscribers.containsKey(eventType)) {
        typeSubscribers.put(eventType, Collections.synchronizedSet(new LinkedHashSet<>()));
      }

      subscribers = typeSubscribers.get(eventType);
    }

    synchronized (subscribers) {
      subscribers.add(subscriber);
    }
  }

  public final void subscribeTopic(String topic, TopicSubscriber subscriber) {

    // Rejecting null here means publish with a null topic never finds topic listeners, though type
    // listeners still run and receive the null topic.
    if (topic == null) {
      throw new AppException("Null topic");
    }

    synchronized (typeSubscribers) {
      for(Map.Entry<Class, Set<TypedSubscriber>> entry : typeSubscribers.entrySet()){
        if(entry.getValue().contains(subscriber)) {
          throw new AppException("Duplicate subscription types not allowed");
        }
      }
    }

    Set<TopicSubscriber> subscribers;
    synchronized (topicSubscribers) {
      if (!topicSubscribers.containsKey(topic)) {
        topicSubscribers.put(topic, Collections.synchronizedSet(new LinkedHashSet<>()));
      }

      subscribers = topicSubscribers.get(topic);
    }

    synchronized (subscribers) {
      subscribers.add(subscriber);
    }

  }

  public final void publish(String topic, Event event) {

    Set<TopicSubscriber> subscribers = topicSubscribers.get(topic);
    if (subscribers != null) {
      // Callbacks run on a copy taken under the set's lock: a subscriber that publishes or
      // subscribes in turn must not wait for the map's lock while holding this one.
      for (TopicSubscriber topicSubscriber : copyOf(subscribers)) {
        topicSubscriber.onEvent(event);
      }
    }

    // Exact-class lookup: an event whose class is a subclass of a subscribed type is not delivered
    // here. A null event throws at getClass, after the topic listeners have already run.
    Set<TypedSubscriber> typeSubscriberSet = typeSubscribers.get(event.getClass());
    if (typeSubscriberSet != null) {
      for(TypedSubscriber subscriber : copyOf(typeSubscriberSet)) {
        subscriber.onEvent(topic, event);
      }
    }
  }

  private static <S> Set<S> copyOf(Set<S> subscribers) {
    synchronized (subscribers) {
      return new LinkedHashSet<>(subscribers);
    }
  }

  /**
   * Leaves the possibly empty set in the map for later reuse; an unknown type or listener is a
   * no-op.
   */
  public final void unsubscribeType(Class eventType, TypedSubscriber typeSubscriber) {
    Set<TypedSubscriber> subscribers = typeSubscribers.get(eventType);
    if (subscribers!=null) {
      synchronized (subscribers) {
        subscribers.remove(typeSubscriber);
      }
    }
  }

  public final void unsubscribeTopic(String topic, TopicSubscriber subscriber) {
    Set<TopicSubscriber> subscribers = topicSubscribers.get(topic);
    if (subscribers != null) {
      synchronized (subscribers) {
        subscribers.remove(subscriber);
      }
    }
  }
}
