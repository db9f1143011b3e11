/*
 * Names the packages the React host builds its native modules from: a NitroModulesPackage, then a
 * DankeStreamPackage, new on each call.
 */
package com.facebook.react;

import android.app.Application;
import com.jalderix.nitro.NitroModulesPackage;
import com.jalderix.nitro.dankestream.DankeStreamPackage;
import java.util.ArrayList;
import java.util.Arrays;

// The app's autolinked packages.
public class PackageList {
  public PackageList(Application application) {}

  public ArrayList<ReactPackage> getPackages() {
    // Copied into an ArrayList because Arrays.asList gives a fixed-size list.
    return new ArrayList<>(Arrays.<ReactPackage>asList(
      new NitroModulesPackage(),
      new DankeStreamPackage()
    ));
  }
}
