package com.syvofen.symphony;

import apiserver.ApiServer;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/** Starts the API server from stubs/ once per test run and points the app at it, before any app class loads. */
public class ServerRunListener extends RunListener {
    private static ApiServer server;

    @Override
    public synchronized void testRunStarted(Description description) {
        if (server == null) {
            server = ApiServer.start(0);
            System.setProperty("symphony.base_url", server.baseUrl());
            // for Host.withServerSilent
            System.getProperties().put("symphony.server", server);
        }
    }
}
