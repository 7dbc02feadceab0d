/*
 * Holds a permission name constant for this app's package.
 */
package news.survivorgreece.com.survivornews;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="news.survivorgreece.com.survivornews.permission.C2D_MESSAGE";
    }
}
