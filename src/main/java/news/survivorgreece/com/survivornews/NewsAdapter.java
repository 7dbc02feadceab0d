/*
 * Binds each NewsItem in a fixed array to a row layout, putting its bitmap in the image view and
 * its title and description in the two text views. The layout id given to the constructor is
 * passed to the superclass and also kept here for inflating rows.
 */
package news.survivorgreece.com.survivornews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class NewsAdapter extends ArrayAdapter<NewsItem> {
    int resource;

    public NewsAdapter(Context context, int resource, NewsItem[] items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row from the list is refilled in place. A new row is inflated only when none
        // is given, and it is not attached to the parent, since the list adds it itself.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        NewsItem item = getItem(position);
        ((ImageView) row.findViewById(R.id.image)).setImageBitmap(item.getImage());
        ((TextView) row.findViewById(R.id.title)).setText(item.getTitle());
        ((TextView) row.findViewById(R.id.description)).setText(item.getDescription());
        return row;
    }
}
