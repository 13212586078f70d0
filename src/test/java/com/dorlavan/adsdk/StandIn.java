package com.dorlavan.adsdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs stubs/AdServer.java on a free port with the given ads, with the JVM's HTTP proxy pointed at it. */
public class StandIn implements Closeable {
    public final List<String> lines = new ArrayList<>();
    private final Process process;

    public StandIn(String adsJson, boolean echo) throws Exception {
        Path ads = Files.createTempFile("ads", ".json");
        Files.writeString(ads, adsJson);
        process = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "stubs/AdServer.java", "0", ads.toString(), "stubs/images").redirectErrorStream(true).start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String first = reader.readLine();
        if (echo) System.out.println("[AdServer] " + first);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", first.substring(first.lastIndexOf(' ') + 1));
        Thread pump = new Thread(() -> {
            try {
                for (String line; (line = reader.readLine()) != null; ) {
                    synchronized (lines) { lines.add(line); }
                    if (echo) System.out.println("[AdServer] " + line);
                }
            } catch (Exception ignored) {
            }
        });
        pump.setDaemon(true);
        pump.start();
        DebugHelper.getInstance().setDebug(true);
    }

    /** Whether the stand-in has printed a line holding this text. */
    public boolean printed(String text) {
        synchronized (lines) {
            return lines.stream().anyMatch(l -> l.contains(text));
        }
    }

    /** Runs the main looper, 100 ms of its clock at a time, until the condition holds (20 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    @Override
    public void close() {
        process.destroy();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** A listener for every kind of ad that keeps the names of the callbacks it hears, in order. */
    public static class Heard extends ArrayList<String> implements BannerAd.BannerAdListener,
            InterstitialAd.InterstitialAdListener, SplashAd.SplashAdListener {
        @Override public void onAdvertisementDataDidLoadSuccess() { add("DataDidLoadSuccess"); }
        @Override public void onAdvertisementDataDidLoadFailure() { add("DataDidLoadFailure"); }
        @Override public void onAdvertisementViewDidShow() { add("ViewDidShow"); }
        @Override public void onAdvertisementViewDidClick() { add("ViewDidClick"); }
        @Override public void onAdvertisementViewWillStartNewIntent() { add("WillStartNewIntent"); }
        @Override public void onAdvertisementViewDidHide() { add("ViewDidHide"); }
    }

    /** One ad of the stand-in's ads file; images are those of stubs/images. */
    public static String ad(String id, int adType, String image, String adUrl, String extra) {
        return "{\"id\":\"" + id + "\",\"adType\":" + adType + ",\"adTypeId\":\"" + id + "-type\""
                + ",\"adImgUrl\":\"http://test.adserver.example/" + image + "\",\"adImgW\":300,\"adImgH\":250"
                + ",\"adUrl\":\"" + adUrl + "\"" + extra + "}";
    }
}
