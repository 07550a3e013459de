/*
 * Generic wrapper that Gson fills through a TypeToken, since erasure hides T at runtime.
 */
package com.cynorio.json;

import java.util.List;

/**
 * A list answer of the company's API: {"objects": [...]}.
 */
public class Response<T> {
    public List<T> objects;
}
