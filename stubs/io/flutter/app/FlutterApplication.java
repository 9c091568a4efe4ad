// Stand-in for the Flutter engine's FlutterApplication: a plain Application, as no engine runs here.
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
