package com.chad.tensuragui.client.ui;

import java.util.List;

public final class CompanionRequests {
    public enum Kind {
        TEAM,
        PARTY,
        DUEL,
    }

    public record Request(
        String id,
        Kind kind,
        String title,
        String from,
        long expiresAt,
        long revision,
        boolean resetsProgress,
        String warning
    ) {
    }

    public interface Provider {
        List<Request> incoming();

        boolean respond(Request request, boolean accept, boolean confirmed);
    }

    private static Provider provider;

    private CompanionRequests() {
    }

    /**
     * Replaces any earlier provider. Passing null turns requests off.
     */
    public static void register(Provider next) {
        provider = next;
    }

    public static boolean available() {
        return provider != null;
    }

    /**
     * With no provider this returns an empty list instead of failing.
     */
    public static List<Request> incoming() {
        return provider == null ? List.of() : provider.incoming();
    }

    /**
     * Always false when no provider is registered.
     */
    public static boolean respond(Request request, boolean accept, boolean confirmed) {
        return provider != null && provider.respond(request, accept, confirmed);
    }
}
