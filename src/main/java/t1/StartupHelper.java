package t1;

// Created with each main screen; the app needs no work at start-up beyond what its settings do.
public final class StartupHelper {
}
