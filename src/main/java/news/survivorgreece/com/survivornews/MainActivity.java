/*
 * Shows a pull-to-refresh list of news items and tweets, and opens a tapped item's URL in
 * browserActivity. onCreate and each swipe start a RetrieveFeedTask. Its background step downloads
 * an RSS feed, pulls the title, link, snippet and image out of each item by string matching, then
 * puts tweets in front. onPostExecute hands the list to NewsReady, which builds a new NewsAdapter
 * and stops the spinner. The adapter field is shared by NewsReady and the click handler.
 */
package news.survivorgreece.com.survivornews;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;

import twitter4j.ResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

public class MainActivity extends AppCompatActivity {
    /**
     * Replaced on every load; null until the first load finishes, when the list has no rows to
     * click.
     */
    NewsAdapter adapter;
    SwipeRefreshLayout swipelayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Request code 1 is matched in onRequestPermissionsResult, which closes the app if the
        // permission is not granted.
        ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.INTERNET},1);
        swipelayout = findViewById(R.id.swiperefresh);
        swipelayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipelayout.setRefreshing(true);
                new RetrieveFeedTask().execute("");
            }
        });
        ListView listview = findViewById(R.id.list);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // The position indexes the array given to the adapter, so tweets in front of the
                // news shift the news positions.
                final NewsItem item = adapter.getItem(position);
                openBrowser(item.getUrl());
            }
        });
        swipelayout.setRefreshing(true);
        new RetrieveFeedTask().execute("");
    }
    private void NewsReady(ArrayList<NewsItem> newslist) {
        // A fresh adapter is built from a copy of the list as an array on each load, rather than
        // updating the old one.
        adapter = new NewsAdapter(this, R.layout.listview_item, newslist.toArray(new NewsItem[0]));
        ListView listview = findViewById(R.id.list);
        listview.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        swipelayout.setRefreshing(false);
    }
    private void openBrowser(String url) {
        Intent intent = new Intent(this, browserActivity.class);
        intent.putExtra("url",url);
        startActivity(intent);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // An empty grantResults array, as when the request is interrupted, counts as a
                // denial.
                if (!(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    finishAffinity();
                }
            }
        }
    }
    /**
     * doInBackground runs off the UI thread; onPostExecute runs on it, so only NewsReady touches
     * views.
     */
    private class RetrieveFeedTask extends AsyncTask<String, Void, ArrayList<NewsItem>>  {
        @Override
        protected ArrayList<NewsItem> doInBackground(String... urls) {
            ArrayList<NewsItem> newslist = new ArrayList<>();
            try {
                // The feed address can be overridden through the "feed.url" system property.
                URL rssUrl = new URL(System.getProperty("feed.url", "https://news.google.gr/news?cf=all&hl=el&pz=1&ned=el_gr&q=survivor&output=rss"));
                BufferedReader in = new BufferedReader(new InputStreamReader(rssUrl.openStream()));
                String line = in.readLine();
                String news_str = "";
                while (line != null) {
                    // Lines are joined without newlines, so the item regex, whose dot does not
                    // cross line breaks, can match items that span lines.
                    news_str += line;
                    line = in.readLine();
                }
                in.close();
                Pattern pattern = Pattern.compile("<item>(.+?)</item>");
                Matcher matcher = pattern.matcher(news_str);
                while (matcher.find()) {
                    String item = matcher.group(1);
                    // The substring keeps the opening tag, which replace then strips. An item
                    // without a title tag throws here, and the outer catch returns only the items
                    // parsed so far, with no tweets.
                    String title = item.substring(item.indexOf("<title>"), item.indexOf("</title>")).replace("<title>", "").replace("</title>", "").trim();
                    // replace removes every "Survivor:" in the title, not just the leading one.
                    if (title.startsWith("Survivor:"))
                        title = title.replace("Survivor:", "").trim();

                    // This keeps the text before " - ", so "Headline - Source" becomes "Headline".
                    // A title without " - " is kept whole.
                    title = StringEscapeUtils.unescapeHtml4(title.split(" - ")[0]).replace("&apos;","'");

                    String link = StringEscapeUtils.unescapeHtml4(item.substring(item.indexOf("<link>"), item.indexOf("</link>")).replace("<link>", "").replace("</link>", "").trim());
                    String descriptionhtml = StringEscapeUtils.unescapeHtml4(item.substring(item.indexOf("<description>"), item.indexOf("</description>")).replace("<description>", "").replace("</description>", "")).replace("&apos;","'").replace("<b>","").replace("</b>","");

                    String description = "";

                    // Picks the snippet text from the size="-1" font block of the Google News description
                    Pattern patronGoogle = Pattern.compile("(<\\/font><br><font\\b|(?!^)\\G)[^>]*?\\b(size)=\"-1\">([>]?)([^<]*)\\3");
                    Matcher mGoogle = patronGoogle.matcher(descriptionhtml);
                    // Group 4 is the text up to the next '<'. Only the first match is used, and
                    // the description stays empty if nothing matches.
                    if (mGoogle.find())
                        description = StringEscapeUtils.unescapeHtml4(description + mGoogle.group(4));

                    String imageurl = "";
                    int starti = descriptionhtml.indexOf("<img src=\"//");
                    if (starti >= 0) {
                        imageurl = descriptionhtml.substring(starti);
                        imageurl = imageurl.replace("<img src=\"//","");
                        imageurl = imageurl.substring(0,imageurl.indexOf("\""));
                        imageurl = imageurl.replace("\"","");
                    }
                    Bitmap image = null;
                    if (!imageurl.equals("")) {
                        // Each image is fetched one after another on this thread. A failed fetch
                        // leaves the image null and still adds the item.
                        try (InputStream stream = new URL("http://" + imageurl).openStream()) {
                            image = BitmapFactory.decodeStream(stream);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    newslist.add(new NewsItem(title,link,description,image, NewsItem.TYPE.NEWS));
                }

                ConfigurationBuilder cb = new ConfigurationBuilder();
                cb.setDebugEnabled(true)
                        .setOAuthConsumerKey("YOUR_CONSUMER_KEY")
                        .setOAuthConsumerSecret("YOUR_CONSUMER_SECRET")
                        .setOAuthAccessToken("YOUR_ACCESS_TOKEN")
                        .setOAuthAccessTokenSecret("YOUR_ACCESS_TOKEN_SECRET");
                Twitter twitter = new TwitterFactory(cb.build()).getInstance();

                // Puts the two latest tweets at the top of the list
                int i = 0;
                ResponseList<twitter4j.Status> statuses = twitter.getUserTimeline("@SurvivorGreece");
                for (twitter4j.Status s : statuses) {
                    String text = s.getText();
                    int linkIndex = text.indexOf("https://t.co/");
                    // The text is cut at the first t.co link, dropping it and all text after it.
                    if (linkIndex >= 0)
                        text = text.substring(0, linkIndex);
                    newslist.add(i,new NewsItem("@" + s.getUser().getScreenName(),"https://twitter.com/"+s.getUser().getScreenName()+"/status/"+s.getId(),text,BitmapFactory.decodeResource(getResources(),R.drawable.twitter_ico), NewsItem.TYPE.TWITTER));
                    if (i > 0) break; else i++;
                }
            }  catch (Exception e) {
                e.printStackTrace();
            }
            // On any failure the list holds whatever was added before it, possibly nothing.
            return newslist;
        }
        @Override
        protected void onPostExecute(ArrayList<NewsItem> itemlist) {
            NewsReady(itemlist);
        }


    }
}
