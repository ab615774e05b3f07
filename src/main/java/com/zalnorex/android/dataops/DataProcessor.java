/*
 * Runs submitted tasks one at a time, in submission order, on one shared background thread.
 */
package com.zalnorex.android.dataops;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DataProcessor {
  private static ExecutorService exe = Executors.newSingleThreadExecutor();

  public static void runProcess(Runnable r) {
    exe.execute(r);
  }
}
