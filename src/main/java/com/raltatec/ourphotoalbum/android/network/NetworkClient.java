package com.raltatec.ourphotoalbum.android.network;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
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
  private RequestQueue client;
  private NetworkClient() {
    client = Volley.newRequestQueue(AppConfig.app, new HurlStack(NetworkClient::toServer));
  }

  /**
   * The system property "ourphotoalbum.server" (e.g. http://127.0.0.1:8089), when set, sends
   * every request to that server in place of the scheme and host its URL names.
   */
  static String toServer(String url) {
    String server = System.getProperty("ourphotoalbum.server");
    return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
  }

  public static NetworkClient getInstance() {
    return instance;
  }

  /**
   * Adds the request to the queue.
   */
  public <T> Request<T> enqueue(final Request<T> request) {
    return client.add(request);
  }

}
