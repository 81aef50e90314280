package org.cocos2dx.lib;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int done = 2131886255;
        public static final int go = 2131886265;
        public static final int next = 2131886286;
        public static final int search = 2131886326;
        public static final int send = 2131886335;

        private string() {
        }
    }

}
