// Stand-in for the cloud API that the Kibbutz runner calls: a small web application run on this
// machine, keeping what it is sent in memory. Start it with --server.port=<port> --data=<file>.
package com.draralio.cloud;

import jakarta.servlet.Filter;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

@SpringBootApplication
public class CloudApiStub {

  public static void main(String[] args) {
    SpringApplication.run(CloudApiStub.class, args);
  }

  /** A plain stand-in for sign-in: an agent call without an Authorization header is answered 401. */
  @Bean
  Filter signIn() {
    return (request, response, chain) -> {
      if (((HttpServletRequest) request).getRequestURI().startsWith("/api/agents")
          && ((HttpServletRequest) request).getHeader("Authorization") == null) {
        ((HttpServletResponse) response).sendError(HttpServletResponse.SC_UNAUTHORIZED);
        return;
      }
      chain.doFilter(request, response);
    };
  }
}
