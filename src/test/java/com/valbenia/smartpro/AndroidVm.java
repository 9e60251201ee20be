package com.valbenia.smartpro;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Surefire listener (pom.xml): before any test runs, the test JVM names its VM as a phone's does
 * ("Dalvik"), so that libraries which pick their platform once per run pick Android's. Retrofit,
 * for one, then hands enqueue() answers to the main thread, as the app expects.
 */
public class AndroidVm extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        System.setProperty("java.vm.name", "Dalvik");
    }
}
