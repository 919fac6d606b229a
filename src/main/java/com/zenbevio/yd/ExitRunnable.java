/*
 * Ends the whole process with exit status 0 whenever run.
 */
package com.zenbevio.yd;

final class ExitRunnable implements Runnable {
  @Override
  public void run() {
    System.exit(0);
  }
}
