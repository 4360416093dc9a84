package com.ralrodor.name.photo.editor.testing;

import org.junit.rules.ExternalResource;

import server.ContentServer;

/** Runs the content-server stand-in (stubs/java/server) around each test: {@code @Rule public ContentServerRule server = new ContentServerRule();} */
public class ContentServerRule extends ExternalResource {
    @Override
    protected void before() throws Exception {
        // ExternalResource calls after() even when the test fails, so the server is always
        // stopped.
        ContentServer.start();
    }

    @Override
    protected void after() {
        ContentServer.stop();
    }
}
