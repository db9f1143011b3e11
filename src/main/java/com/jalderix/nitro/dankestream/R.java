package com.jalderix.nitro.dankestream;

public final class R {
  private R() {}
}
