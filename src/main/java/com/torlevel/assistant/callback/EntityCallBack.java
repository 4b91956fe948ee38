/*
 * Callback taking a maximum, a running total and a completion flag.
 */
package com.torlevel.assistant.callback;

public interface EntityCallBack {
  void callBack(long max, long total, boolean isCompleted);
}
