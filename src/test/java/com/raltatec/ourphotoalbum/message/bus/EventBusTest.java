/*
 * Tests in-memory event delivery. The first test shows that a publish on one topic reaches that
 * topic's subscribers first and then the type subscribers, which also get the topic name, while
 * other topics get nothing. The second test shows that an object already registered by type is
 * rejected when it is registered again for a topic.
 */
package com.raltatec.ourphotoalbum.message.bus;

import static org.junit.Assert.assertEquals;

import com.raltatec.ourphotoalbum.android.utils.a.AppException;
import com.raltatec.ourphotoalbum.message.events.ImageEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

  @Test
  public void publishedEventReachesTopicThenTypeSubscribers() {
    EventBus bus = new EventBus();
    List<String> seen = new ArrayList<>();
    bus.subscribeTopic("trip-1", event -> seen.add("topic:" + event));
    bus.subscribeType(ImageEvent.class, (topic, event) -> seen.add("type:" + topic + ":" + event));
    bus.subscribeTopic("trip-2", event -> seen.add("other:" + event));

    bus.publish("trip-1", ImageEvent.newImage("/a.jpg"));

    // The event prints as "new_image:/a.jpg", so the order of this list checks that topic
    // subscribers ran before type subscribers.
    assertEquals(List.of("topic:new_image:/a.jpg", "type:trip-1:new_image:/a.jpg"), seen);
  }

  @Test(expected = AppException.class)
  public void oneSubscriberCannotTakeBothTopicAndType() {
    EventBus bus = new EventBus();
    EventBus.TopicSubscriber<ImageEvent> both = new Both();
    // The variable's static type is TopicSubscriber, so it must be cast before it can be passed as
    // a type subscriber.
    bus.subscribeType(ImageEvent.class, (EventBus.TypedSubscriber<ImageEvent>) both);
    bus.subscribeTopic("trip-1", both);
  }

  private static class Both implements EventBus.TopicSubscriber<ImageEvent>, EventBus.TypedSubscriber<ImageEvent> {
    public void onEvent(ImageEvent event) { }
    public void onEvent(String topic, ImageEvent event) { }
  }
}
