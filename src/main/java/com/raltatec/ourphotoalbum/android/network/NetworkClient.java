package com.raltatec.ourphotoalbum.android.network;

import com.a.a.a.r;
import com.a.a.n;
import com.a.a.o;
import com.raltatec.ourphotoalbum.AppConfig;

/**
 * Singleton holding the app's request queue.
 */
public final class NetworkClient {

  /**
   * Created eagerly when the class loads, so AppConfig.app must be set before this class is first
   * used.
   */
  private static final NetworkClient instance = new NetworkClient();
  private o client;
  private NetworkClient() {
    client = r.a(AppConfig.app);
  }

  public static NetworkClient getInstance() {
    return instance;
  }

  /**
   * Adds the request to the queue.
   */
  public <T> n<T> enqueue(final n<T> request) {
    return client.a(request);
  }

}
