package com.drabenex.request;

import java.util.Map;

/**
 * Argumentos de uma requisicao: a URL remota ou, para o banco local, os extras (a consulta em "query").
 */
public class Parameters {
    String url;
    Map<Object, Object> extras;
    boolean cacheMode;

    public Parameters(String url, Map<Object, Object> extras, boolean cacheMode) {
        this.url = url;
        this.extras = extras;
        this.cacheMode = cacheMode;
    }

    public String getUrl() {
        return url;
    }

    public Map<Object, Object> getExtras() {
        return extras;
    }

    public void setExtras(Map<Object, Object> extras) {
        this.extras = extras;
    }

    public boolean isCacheMode() {
        return cacheMode;
    }
}
