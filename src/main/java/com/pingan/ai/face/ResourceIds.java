/*
 * Holds the resource id app_name in a nested class whose static block calls StringTable.populate
 * when that class is first initialized.
 */
package com.pingan.ai.face;

import app.parcel.StringTable;

public final class ResourceIds {

    private ResourceIds() {
    }


    public static final class string {

        static {
            StringTable.populate(string.class, 36);
        }

        private string() {
        }

        public static int app_name;
    }
}
