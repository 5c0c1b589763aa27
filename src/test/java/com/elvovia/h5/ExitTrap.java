package com.elvovia.h5;

import static org.junit.Assert.assertNotNull;

import java.security.Permission;

/** Turns System.exit into an exception, so that a test can press an exit button and go on. */
final class ExitTrap extends SecurityManager {
    private static Integer status;

    /** Runs the action and fails unless it called System.exit. */
    static void expectExit(Runnable action) {
        status = null;
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new ExitTrap());
        try {
            action.run();
        } catch (RuntimeException exit) {
            // the trapped exit, thrown straight or through the main looper
        } finally {
            System.setSecurityManager(before);
        }
        assertNotNull("System.exit was not called", status);
    }

    @Override
    public void checkPermission(Permission perm) {
    }

    @Override
    public void checkExit(int code) {
        status = code;
        throw new SecurityException("System.exit(" + code + ")");
    }
}
