package com.dalnelin.peoplesearch;

import org.apache.http.client.HttpClient;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

import java.io.IOException;

/**
 * Holds the one HTTP client that the image and favicon downloads share. A pooled connection
 * manager lets several loader threads use it at once, and the client honours the JVM's proxy
 * settings as GSONAdapter's HttpURLConnection does. The API's images and icons are plain http
 * URLs, so only the http scheme is registered.
 */
public class HttpClientWrapper {

	private final PoolingHttpClientConnectionManager connectionManager;
	private final CloseableHttpClient httpClient;

	public HttpClientWrapper() {
		connectionManager = new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory())
				.build());
		httpClient = HttpClients.custom()
				.setConnectionManager(connectionManager)
				.useSystemProperties()
				.build();
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}

	public void shutdown() {
		try {
			httpClient.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		connectionManager.shutdown();
	}
}
