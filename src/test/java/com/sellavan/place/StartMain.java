/*
 * Runs the start screens as a plain program: the StandInServer is started from a seed file, the
 * StartScreens class is run through JUnit, and failure traces are printed before the server is
 * stopped.
 */
package com.sellavan.place;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

import java.nio.file.Paths;

import standin.server.StandInServer;

/**
 * The start command (README): starts the stand-in backend on the port the manifest's server_url
 * names, then launches the app from SplashActivity under Robolectric (StartScreens) and writes each
 * screen reached to target/screens/*.png.
 */
public class StartMain {
    public static void main(String[] args) {
        StandInServer server = StandInServer.start(18080, Paths.get("stubs/server/seed.json"));
        Result result = JUnitCore.runClasses(StartScreens.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        server.stop();
        System.out.println("screens in target/screens: " + (result.wasSuccessful() ? "ok" : "failed"));
        // The exit code is 0 only when every test in StartScreens passed and 1 otherwise, so a
        // script can check it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
