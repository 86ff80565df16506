/*
 * Holds the integer resource id of the app's theme style.
 */
package online.talvero.readyapp;

public final class ResourceIds {
    private ResourceIds() {
    }

    public static final class style {
        public static int MobileNodeReadyAppTheme = 2131624101;

        private style() {
        }
    }
}
