package com.galmenix.android.sdk.base.net.open;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * One request to the SDK server: its path under the server URL and its parameters. The answer's data is read
 * as T, the type argument a subclass gives, e.g. {@code class CardSyncConfig extends HHRequestConfig<CardList>}.
 */
public abstract class HHRequestConfig<T> {
    private final String mPath;
    private final Map<String, Object> mParams;

    protected HHRequestConfig(String path, Map<String, Object> params) {
        mPath = path;
        mParams = params;
    }

    public String getPath() {
        return mPath;
    }

    public Map<String, Object> getParams() {
        return mParams;
    }

    Type getResultType() {
        Type type = getClass().getGenericSuperclass();
        while (!(type instanceof ParameterizedType)) {
            type = ((Class<?>) type).getGenericSuperclass();
        }
        return ((ParameterizedType) type).getActualTypeArguments()[0];
    }
}
