// Stands in for the Ghostover SDK's error value (com.calrolin.ghostover.BDGhostoverError), which the
// bundled SDK sources lack: a domain, a code and named parameters.
package com.calrolin.ghostover;

import java.util.HashMap;
import java.util.Map;

public class BDGhostoverError {

    private final String domain;
    private final int code;
    private final Map<String, String> params = new HashMap<>();

    BDGhostoverError(String domain, int code) {
        this.domain = domain;
        this.code = code;
    }

    void addParam(String key, String value) {
        params.put(key, value);
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return domain + " " + code + " " + params;
    }
}
