package com.sybenex.fuxing.jobs;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Surefire's listener for every test class: when one test runs past five minutes (each takes well under one), it
 * prints where every thread waits, the test's own thread last, and ends the test process, so a hang fails at once.
 */
public class Watchdog extends RunListener {
    private final Timer timer = new Timer("watchdog", true);
    private TimerTask pending;

    @Override
    public synchronized void testStarted(final Description test) {
        pending = new TimerTask() {
            @Override
            public void run() {
                List<String> others = new ArrayList<>(), tests = new ArrayList<>();
                for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                    StringBuilder b = new StringBuilder(e.getKey() + " " + e.getKey().getState() + "\n");
                    for (StackTraceElement f : e.getValue()) b.append("\tat ").append(f).append('\n');
                    (b.indexOf("org.junit") >= 0 ? tests : others).add(b.toString());
                }
                others.addAll(tests);
                System.out.println("hung: " + test + "\n" + String.join("", others));
                System.out.flush();
                try {
                    Thread.sleep(2000); // the output reaches surefire
                } catch (InterruptedException ignored) {
                }
                Runtime.getRuntime().halt(1);
            }
        };
        timer.schedule(pending, 5 * 60 * 1000);
    }

    @Override
    public synchronized void testFinished(Description test) {
        pending.cancel();
    }
}
