/*
 * Turns an Atom feed stream into a list of Entry values. parse walks the events and hands each
 * entry start tag to readEntry, which reads up to the matching end tag and fills in id, title,
 * link and published time. Namespaces are off, so tags are matched by their raw names.
 */
package com.melderen.sekolahsabatapp.syncadapter;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the entries of an Atom feed: id, title, the alternate link and the published time.
 */
public class FeedParser {

    public List<Entry> parse(InputStream in) throws XmlPullParserException, IOException, ParseException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            List<Entry> entries = new ArrayList<Entry>();
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG && "entry".equals(parser.getName())) {
                    entries.add(readEntry(parser));
                }
            }
            return entries;
        } finally {
            // The stream is closed here whether parsing succeeds or throws, so callers must not
            // reuse it.
            in.close();
        }
    }

    private Entry readEntry(XmlPullParser parser) throws XmlPullParserException, IOException, ParseException {
        String id = null, title = null, link = null;
        long published = 0;
        // Stops at the first entry end tag; fields missing from the entry stay null, or 0 for the
        // time.
        while (!(parser.next() == XmlPullParser.END_TAG && "entry".equals(parser.getName()))) {
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            String name = parser.getName();
            if ("link".equals(name)) {
                String rel = parser.getAttributeValue(null, "rel");
                // Only a link with no rel, or with rel alternate, counts; when several match, the
                // last one wins.
                if (rel == null || "alternate".equals(rel)) link = parser.getAttributeValue(null, "href");
            } else if ("id".equals(name)) {
                id = parser.nextText();
            } else if ("title".equals(name)) {
                title = parser.nextText();
            } else if ("published".equals(name)) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                // The zone is fixed to UTC and parse reads only the leading date and time, so a
                // trailing Z or offset is ignored. Text that does not fit this pattern throws
                // ParseException out of parse.
                published = format.parse(parser.nextText()).getTime();
            }
        }
        return new Entry(id, title, link, published);
    }

    public static class Entry {
        public final String id;
        public final String title;
        public final String link;
        public final long published;

        Entry(String id, String title, String link, long published) {
            this.id = id;
            this.title = title;
            this.link = link;
            this.published = published;
        }
    }
}
