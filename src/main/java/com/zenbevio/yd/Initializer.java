/*
 * Exposes a static init hook that accepts an application Context.
 */
package com.zenbevio.yd;

import android.content.Context;

public class Initializer {

  public static void init(Context appContext) {
  }
}
