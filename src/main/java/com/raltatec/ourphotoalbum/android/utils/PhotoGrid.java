/*
 * Builds and holds the ordered contents of a photo grid: media items, optionally interleaved with
 * String section headers. Builder sets the source and options, then build loads items from
 * folders, a bucket name, explicit paths or the whole media store. build sorts them and passes
 * them to rebuild, which moves received items to the front and, when headers are on, groups the
 * rest under relative date labels. The list mixes types, so any String element counts as a header,
 * and every accessor and edit works by position on that same list.
 */
package com.raltatec.ourphotoalbum.android.utils;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class PhotoGrid {

    /**
     * Holds explicit file paths, used only when neither folders nor a bucket name is set.
     */
    Collection<String> paths;
    /**
     * Passed down to the media store queries; null means no limit.
     */
    Long limit;
    String bucketName;
    List<File> folders;
    /**
     * When true, filterDirectChildren keeps items from nested folders.
     */
    boolean recursive;
    /**
     * A raw list of MediaItem and String header elements, replaced on every rebuild.
     */
    private List items;
    /**
     * Only Builder.withGridLayout turns this on.
     */
    boolean showHeaders = false;
    /**
     * Items with these paths are moved to the top by rebuild; the set is empty by default.
     */
    Set<String> receivedPaths = java.util.Collections.emptySet();
    Context context;
    boolean sortByName;

    private PhotoGrid() {
    }

    /**
     * Probes with a new MediaItem built from the path, so matching follows MediaItem.equals;
     * returns -1 when absent.
     */
    public int indexOf(String path) {
        return items.indexOf(new MediaItem(path));
    }

    /**
     * Returns either a MediaItem or a String header; check isHeader first.
     */
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Holds the start instants of the periods rebuild uses for its headers, counted back from the
     * given date, in epoch milliseconds and the default time zone.
     */
    static final class DateBoundaries {
        long today;
        long yesterday;
        long twoDaysAgo;
        long threeDaysAgo;
        long thisWeek;
        long lastWeek;
        long thisMonth;
        long lastMonth;
        long thisYear;

        public DateBoundaries(Date date) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            // day boundaries
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // This is midnight at the start of the given date's day.
            today = calendar.getTime().getTime();

            // one day before
            calendar.add(Calendar.DATE, -1);
            yesterday = calendar.getTime().getTime();

            // one day before
            calendar.add(Calendar.DATE, -1);
            twoDaysAgo = calendar.getTime().getTime();

            // one day before
            calendar.add(Calendar.DATE, -1);
            threeDaysAgo = calendar.getTime().getTime();

            // week boundaries
            // back to today, then to the first day of this week
            calendar.add(Calendar.DATE, 3);
            // Moves to the locale's first day of the week at midnight. With Sunday first and a
            // Wednesday date, thisWeek is the Sunday before and lastWeek the Sunday a week
            // earlier.
            calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
            thisWeek = calendar.getTime().getTime();

            // one week before
            calendar.add(Calendar.WEEK_OF_YEAR, -1);
            lastWeek = calendar.getTime().getTime();

            // month boundaries
            calendar.setTime(date);

            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // This is the first day of the month at midnight; lastMonth below is the first of the
            // previous month.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            thisMonth = calendar.getTime().getTime();

            calendar.add(Calendar.MONTH, -1);
            lastMonth = calendar.getTime().getTime();

            // year boundaries
            calendar.setTime(date);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.MONTH, 0);
            // This is January 1 at midnight of the date's year.
            thisYear = calendar.getTime().getTime();
        }

        @Override
        public String toString() {
            return "StartOfs{" +
                    "today=" + today +
                    ", yesterday=" + yesterday +
                    ", twoDaysAgo=" + twoDaysAgo +
                    ", threeDaysAgo=" + threeDaysAgo +
                    ", thisWeek=" + thisWeek +
                    ", lastWeek=" + lastWeek +
                    ", thisMonth=" + thisMonth +
                    ", lastMonth=" + lastMonth +
                    ", thisYear=" + thisYear +
                    '}';
        }

    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Removes the items that come from nested folders of the given roots,
     * unless the grid is recursive.
     */
    Collection<? extends MediaItem> filterDirectChildren(
            Collection<MediaItem> photos,
            List<File> rootFolders
    ) {
        // first need to remove all those items which come from nested dirs
        if (!recursive) {
            // For each root, its prefix is "root/". Any separator after it marks a nested folder.
            // With root "/a", "/a/x.jpg" is kept and "/a/b/x.jpg" removed. Items are removed in
            // place, so photos must support removal.
            Iterator<MediaItem> iter = photos.iterator();
            List<String> rootPrefixes = new ArrayList<>(rootFolders.size());

            for (File file : rootFolders) {
                rootPrefixes.add(file.getAbsolutePath() + File.separator);
            }
            // Items that lie under none of the roots are kept.
            while (iter.hasNext()) {
                MediaItem item = iter.next();
                for (String prefix : rootPrefixes) {
                    // Each item is judged by the root it lies under; a root that is a file holds itself.
                    if (item.path.startsWith(prefix)) {
                        if (item.path.indexOf(File.separatorChar, prefix.length()) >= 0) {
                            iter.remove();
                        }
                        // no need to check further roots
                        break;
                    }
                }
            }
        }

        // Returns the same collection it was given, after removal.
        return photos;
    }

    private final class WelcomeFirstComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            MediaItem file1 = (MediaItem) lhs;
            MediaItem file2 = (MediaItem) rhs;

            if (file1.path.matches("photor_welcome_\\d.png")
                    && file2.path.contains("photor_welcome_\\d.png")) {
                return file1.path.compareTo(file2.path);
            } else {
                // Outside the welcome-image case it returns file2.compareByKeys(file1), the
                // reverse of compareByKeys order.
                return file2.compareByKeys(file1);
            }
        }
    }

    public List getItems() {
        return items;
    }

    /**
     * Positions count headers too, so callers index the mixed list directly.
     */
    public void insertItem(MediaItem item, int insertAt) {
        items.add(insertAt, item);
    }

    public void removeItem(int position) {
        items.remove(position);
    }

    /**
     * Puts a "Just In" header at the top when the list is empty or starts with another header,
     * then inserts the item at position 1. If the list starts with an item rather than a header,
     * no header is added and the new item lands after that first item. Returns true when two
     * positions changed instead of one.
     */
    public boolean addNewItem(MediaItem item) {
        boolean insertedHeader = false;
        boolean shouldAddHeader = items.isEmpty() || (isHeader(0)
                && !items.get(0).toString().equals("Just In"));
        if (shouldAddHeader) {
            items.add(0, "Just In");
            insertedHeader = true;
            Log.e("GRID_ADAPTER", "NOTIFY DATA for i");
        }

        items.add(1, item);
        return insertedHeader;
    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * Any String element is a header; MediaItems are not.
     */
    public boolean isHeader(int position) {
        return items.get(position) instanceof String;
    }

    /**
     * Searches backwards from the position before the given one; returns -1 when no header
     * precedes it, including for position 0.
     */
    public int findHeaderBefore(int position) {
        for (int i = position - 1; i >= 0; i--) {
            if (isHeader(i)) {
                return i;
            }
        }
        return -1;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * Every with* call changes the single PhotoGrid created here, and build returns that same
     * instance.
     */
    public static final class Builder {

        PhotoGrid adapter;

        Builder() {
            adapter = new PhotoGrid();
        }

        public Builder self() {
            return this;
        }

        public Builder withGridLayout(GridLayoutManager layoutManager) {
            // Headers take 4 spans and items take 1. The lookup reads the grid's current list, so
            // it follows later rebuilds and inserts.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return (adapter.isHeader(position)) ? 4 : 1;
                }
            });
            adapter.showHeaders = true;
            return self();
        }

        /**
         * Replaces any earlier folder list with a list holding just this one.
         */
        public Builder withFolder(File path) {
            adapter.folders = new ArrayList<>();
            adapter.folders.add(path);
            return self();
        }

        public Builder withLimit(Long limit) {
            adapter.limit = limit;
            return self();
        }

        public Builder withBucket(String bucketName) {
            adapter.bucketName = bucketName;
            return self();
        }

        public Builder withFolders(List<File> folders) {
            // Stores the caller's list itself, not a copy.
            adapter.folders = folders;
            return self();
        }

        public Builder withReceivedPaths(Set<String> receivedPaths) {
            adapter.receivedPaths = receivedPaths;
            return self();
        }

        /**
         * Keeps the context for the grid, then loads and groups the items at once.
         */
        public PhotoGrid build(final Context context) {
            adapter.context = context;
            adapter.rebuild(loadItems(context));
            return adapter;
        }

        /**
         * Tries sources in a fixed order: folders, then bucket name, then explicit paths, and the
         * whole media store only when none of these is set. Folder results are cut to direct
         * children unless withoutSubfolders was called.
         */
        private List<MediaItem> loadItems(Context context) {
            List<MediaItem> items = new ArrayList<>();
            if (adapter.folders != null) {
                items.addAll(adapter.filterDirectChildren(
                    MediaUtils.loadMedia(context, adapter.folders, adapter.limit),
                    adapter.folders
                ));
            } else if (adapter.bucketName != null) {
                items.addAll(MediaUtils.imageLoader.queryByBucketName(context, adapter.bucketName));
                items.addAll(MediaUtils.videoLoader.queryByBucketName(context, adapter.bucketName));
            } else if (adapter.paths != null) {
                for (String path : adapter.paths) {
                    items.add(MediaItem.fromUri(path));
                }
            } else {
                items.addAll(MediaUtils.imageLoader.queryAll(context));
                items.addAll(MediaUtils.videoLoader.queryAll(context));
            }

            Collections.sort(items, Collections.reverseOrder());

            // Gives the final order: WelcomeFirstComparator after withNameSort, otherwise the
            // reverse of MediaItem's natural order.
            if (adapter.sortByName) {
                Collections.sort(items, adapter.new WelcomeFirstComparator());
            } else {
                Collections.sort(items, Collections.reverseOrder());
            }

            return items;
        }

        /**
         * Setting recursive makes filterDirectChildren return the loaded items untouched, so media
         * from nested folders are kept.
         */
        public Builder withoutSubfolders() {
            adapter.recursive = true;
            return self();
        }

        public Builder withPaths(List<String> paths) {
            adapter.paths = paths;
            return self();
        }

        public Builder withNameSort() {
            adapter.sortByName = true;
            return self();
        }
    }

    /**
     * Consumes the given list: received items are removed from it while being copied, so it must
     * be mutable. Without headers the result is the received items, then the rest, both in input
     * order.
     */
    void rebuild(List<MediaItem> items) {
        this.items = new ArrayList<>();
        // now prepare the list with time headers
        if (showHeaders) {
            // Starting lastHeader at this label makes the first date header always differ from it
            // and get added, even when no received items exist.
            String lastHeader = "Received and not seen";
            if (!receivedPaths.isEmpty()) {
                Iterator<MediaItem> it = items.iterator();
                while (it.hasNext()) {
                    MediaItem item = it.next();
                    if (receivedPaths.contains(item.path)) {
                        this.items.add(item);
                        it.remove();
                    }
                }
                // The received-section header goes in only when at least one item matched.
                if (!this.items.isEmpty()) {
                    this.items.add(0, lastHeader);
                }
            }

            Date now = new Date();
            DateBoundaries startOfs = new DateBoundaries(now);
            // A header is added only when the label changes, so the input is expected newest
            // first. For example, items from today, today and last week give "Today", item, item,
            // "Last Week", item.
            for (MediaItem item : items) {
                // An item with no date leaves lastHeader unchanged, so it sits under the previous
                // section.
                if (item.dateTaken == null) {
                    // no header
                    this.items.add(item);
                } else {
                    String header;
                    long threshold = item.dateTaken;
                    // Checks run from the newest boundary to the oldest and the first match wins.
                    // An item from last week that fell in the previous month still gets "Last
                    // Week", because the week checks come before the month checks.
                    if (threshold >= startOfs.today) {
                        header = "Today";
                    } else if (threshold >= startOfs.yesterday) {
                        header = "Yesterday";
                    } else if (threshold >= startOfs.twoDaysAgo) {
                        header = "2 days ago";
                    } else if (threshold >= startOfs.threeDaysAgo) {
                        header = "3 days ago";
                    } else if (threshold >= startOfs.thisWeek) {
                        header = "This Week";
                    } else if (threshold >= startOfs.lastWeek) {
                        header = "Last Week";
                    } else if (threshold >= startOfs.thisMonth) {
                        header = "This Month";
                    } else if (threshold >= startOfs.lastMonth) {
                        header = "Last Month";
                    } else if (threshold >= startOfs.thisYear) {
                        // For items older than last month but within this year, the label is the
                        // month name, such as "March".
                        header = (String) DateFormat.format("MMMM", new Date(threshold));
                    } else {
                        // Items from before this year get month and year.
                        header = (String) DateFormat.format("MMMM, yyyy", new Date(threshold));
                    }
                    if (!header.equals(lastHeader)) {
                        this.items.add(header);
                        lastHeader = header;
                    }
                    this.items.add(item);
                }
            }
        } else {
            if (!receivedPaths.isEmpty()) {
                Iterator<MediaItem> it = items.iterator();
                while (it.hasNext()) {
                    MediaItem item = it.next();
                    if (receivedPaths.contains(item.path)) {
                        this.items.add(item);
                        it.remove();
                    }
                }
            }
            this.items.addAll(items);
        }
    }

    public void setReceivedPaths(Set<String> receivedPaths) {
        // Rebuilds only when the set differs by equals. Header strings are dropped, and the
        // current items are grouped again in their current order.
        if (!this.receivedPaths.equals(receivedPaths)) {
            this.receivedPaths = receivedPaths;
            List<MediaItem> items = new ArrayList<>();
            for (Object p : this.items) {
                if (p instanceof MediaItem) {
                    items.add((MediaItem) p);
                }
            }
            rebuild(items);
        }
    }

}
