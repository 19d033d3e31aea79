package com.solrefen.api;

/**
 * Network access supplied by the client; ApiManager refuses a null executor.
 */
public interface HttpExecutor {

    public String get(String urlString);

    public void execute(String urlString);
}
