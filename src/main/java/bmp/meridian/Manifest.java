/*
 * Exposes one permission name string as a constant, nested as Manifest.permission.permission.
 */
package bmp.meridian;

public final class Manifest {

    public static final class permission {
        public static final String permission = "com.mappn.sdk.pay.permission";
    }
}
