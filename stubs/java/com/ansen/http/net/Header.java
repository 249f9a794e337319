// Stand-in for the okhttpencapsulation library (com.ansen.http.net.Header): one request header.
package com.ansen.http.net;

public class Header {

    private final String name;
    private final String value;

    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
