package org.cocos2dx.lib;

/**
 * Stand-in for the engine's script bridge: the script engine is not here, so each script the
 * Java side hands to it is printed on standard output behind "JS> ".
 */
public class Cocos2dxJavascriptJavaBridge {

    public static int evalString(String value) {
        System.out.println("JS> " + value);
        return 0;
    }
}
