/*
 * An immutable wrapper for a reply body; only HttpClient's package can construct it.
 */
package com.lormebex.promoter.net;

/**
 * The body of a promotion server's reply.
 */
public class HttpResponse {

    private final String body;

    HttpResponse(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}
