/*
 * Alias class exposing the compress_methods array id under the name the code uses.
 */
package res;

/** Array resources, under the names the code uses. */
public final class ArrayRes {
    private ArrayRes() {}

    public static final int compress_methods = R.array.compress_methods;
}
