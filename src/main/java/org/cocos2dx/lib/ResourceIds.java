package org.cocos2dx.lib;

public final class ResourceIds {

    /**
     * Literal ids, not references to R. They stay correct only while the package's resource table
     * assigns these same values.
     */
    public static final class string {

        public static final int done = 2131886179;

        public static final int go = 2131886243;

        public static final int next = 2131886271;

        public static final int search = 2131886303;

        public static final int send = 2131886306;


        private string() {
        }
    }

    private ResourceIds() {
    }
}
