/*
 * One handler serves every path. It records each request as a Call, then looks up an Answer by
 * method plus path, and sends 404 with an empty body when none is set. Tests set answers, run the
 * runner, then inspect calls, and reset clears both between runs. Both collections are concurrent
 * because the server's thread writes them while the test thread reads them.
 */
package com.draralio.kibbutzrunner;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The cloud API for the tests: a loopback HTTP server that answers what a test gave it (404
 * otherwise) and records what it was sent. TS_APP_SERVER_URL points at it once this class loads.
 */
final class CloudApi {

  /**
   * The body is read in full before the answer is sent, so it stays available after the exchange
   * is closed.
   */
  record Call(String method, String uri, Headers headers, byte[] body) {
    String text() {
      return new String(body, StandardCharsets.UTF_8);
    }
  }

  private record Answer(int status, String contentType, String body) {
  }

  static final List<Call> calls = new CopyOnWriteArrayList<>();
  private static final Map<String, Answer> answers = new ConcurrentHashMap<>();
  static final String url;

  static {
    try {
      // Binding port 0 on loopback gives a free local port, and a backlog of 0 uses the system
      // default.
      HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
      server.createContext("/", exchange -> {
        calls.add(new Call(exchange.getRequestMethod(), exchange.getRequestURI().toString(),
          exchange.getRequestHeaders(), exchange.getRequestBody().readAllBytes()));
        // The key uses getPath, so the query string plays no part in matching. For example, GET
        // /api/agents/run_time_data/orderId?environmentResultId=21 matches the key GET
        // /api/agents/run_time_data/orderId.
        Answer answer = answers.getOrDefault(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath(),
          new Answer(404, "application/json", ""));
        byte[] body = answer.body().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer.contentType());
        // -1 tells HttpServer that no body follows, because a length of 0 would instead mean a
        // chunked body of unknown length.
        exchange.sendResponseHeaders(answer.status(), body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
      });
      server.start();
      url = "http://127.0.0.1:" + server.getAddress().getPort();
      System.setProperty("TS_APP_SERVER_URL", url);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** Answers requests to this method and path, such as "GET /api/agents/emails". */
  static void answer(String methodAndPath, int status, String contentType, String body) {
    answers.put(methodAndPath, new Answer(status, contentType, body));
  }

  static void answer(String methodAndPath, String json) {
    answer(methodAndPath, 200, "application/json", json);
  }

  static void reset() {
    calls.clear();
    answers.clear();
  }

  /**
   * Fails the test unless exactly one recorded call used this method, and lists every call in the
   * message. Two POSTs, for example, fail with Expected one POST call, got 2.
   */
  static Call only(String method) {
    List<Call> sent = calls.stream().filter(call -> call.method().equals(method)).toList();
    if (sent.size() != 1) {
      throw new AssertionError("Expected one " + method + " call, got " + sent.size() + ": " + calls);
    }
    return sent.getFirst();
  }
}
