package androidx.multidex;

import android.app.Application;

/** Stand-in for the multidex application base: a plain Application. */
public class b_2 extends Application {
}
