/*
 * Terminates the process on any uncaught exception after printing the stack trace and passing the
 * throwable to ErrorReporter.
 */
package com.quaralia.frame.application;

import com.quaralia.frame.support.ErrorReporter;

class CrashHandler implements Thread.UncaughtExceptionHandler {
    final FrmApplication app;

    CrashHandler(FrmApplication app) {
        this.app = app;
    }

    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        ex.printStackTrace();
        // Logging runs before killProcess because nothing after the kill is guaranteed to execute.
        ErrorReporter.logError(ex);
        android.os.Process.killProcess(android.os.Process.myPid());   //终止进程
        System.exit(0);
    }
}
