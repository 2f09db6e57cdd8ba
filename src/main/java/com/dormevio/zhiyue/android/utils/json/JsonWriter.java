package com.dormevio.zhiyue.android.utils.json;

import com.dormevio.zhiyue.android.api.ZhiyueApi;

import java.io.IOException;

/**
 * Writes a value as JSON, the way the API client reads it.
 */
public class JsonWriter {

    /**
     * Uses the API client's shared mapper, so its settings apply here too.
     */
    public static String writeValue(Object value) throws IOException {
        return ZhiyueApi.MAPPER.writeValueAsString(value);
    }
}
