package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Stand-in for the game engine's activity (no renderer): its content is a plain layout that holds
 * the edit box, and the GL thread is the main looper, so runOnGLThread runs work in order there.
 */
public class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout layout = new FrameLayout(this);
        layout.addView(new Cocos2dxEditBox(this));
        setContentView(layout);
    }

    public void runOnGLThread(Runnable runnable) {
        getMainExecutor().execute(runnable);
    }
}
