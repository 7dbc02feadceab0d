/*
 * Holds one list entry's title, link, description and optional image. All are set once in the
 * constructor and afterwards only read through the getters.
 */
package news.survivorgreece.com.survivornews;

import android.graphics.Bitmap;

public class NewsItem {
    /**
     * Kinds of entry a caller passes to the constructor.
     */
    public enum TYPE { NEWS, TWITTER }

    private String title, url, description;
    /**
     * May be null; the tests treat a null image as a row without one.
     */
    private Bitmap image;

    public NewsItem(String title, String url, String description, Bitmap image, TYPE type) {
        this.title = title;
        this.url = url;
        this.description = description;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }

    public Bitmap getImage() {
        return image;
    }
}
