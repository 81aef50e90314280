package org.cocos2dx.lib;

public final class ResourceIds {

    /**
     * The ids of the package's resource table, as R holds them.
     */
    public static final class string {

        public static final int done = R.string.done;

        public static final int go = R.string.go;

        public static final int next = R.string.next;

        public static final int search = R.string.search;

        public static final int send = R.string.send;


        private string() {
        }
    }

    private ResourceIds() {
    }
}
