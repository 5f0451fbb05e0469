/*
 * The two request kinds HttpRequest supports; only POST sends a body.
 */
package com.ads.net.request;

public enum HttpMethod {
    GET,
    POST,
}
