// Stand-in for Android's android.net.http.AndroidHttpClient (gone from the Android SDK), written
// from the project's calls: it hands each request on to Apache HttpClient 4.5.
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public final class AndroidHttpClient {

    private final HttpClient delegate;

    private AndroidHttpClient(String userAgent) {
        // Plain http only: the project's hosts are http, and the android.jar under the tests holds
        // older org.apache.http.conn.ssl classes that HttpClient 4.5's TLS factory cannot load with.
        delegate = HttpClientBuilder.create().setUserAgent(userAgent)
                .setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
                .build();
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return delegate.execute(request);
    }
}
