/*
 * Tests the three kinds of screen that a source row opens: a plain result list, a picture gallery
 * with its full-screen viewer, and a people directory whose rows start a new search. Most tests
 * search from home through AppDriver, wait until the per-source rows read as expected, then open
 * one source by tapping its row. Images arrive in the background, so each image check waits until
 * the ImageView holds a real bitmap, then tells a downloaded image from a built-in icon by its
 * width, height or the resource it was created from. The gallery test also counts the viewer's
 * loader threads by class name to check that they end with the activity.
 */
package com.dalnelin.peoplesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dalnelin.peoplesearch.activities.ImageGalleryActivity;
import com.dalnelin.peoplesearch.activities.ImageViewerActivity;
import com.dalnelin.peoplesearch.activities.InternalSearchActivity;
import com.dalnelin.peoplesearch.activities.ResultListActivity;
import com.dalnelin.peoplesearch.activities.SearchActivity;
import com.dalnelin.peoplesearch.datastructures.Result;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResultScreensTest {

    @Before
    public void start() throws Exception {
        AppDriver.freshProcess();
    }

    /**
     * Runs the search and waits until the source rows read exactly as given, so the source screen
     * opened next finds its results in place.
     */
    private static SearchActivity searched(String name, String... rows) {
        SearchActivity search = AppDriver.searchFromHome(name);
        AppDriver.assertRows(search, rows);
        return search;
    }

    /**
     * findViewsWithText with FIND_VIEWS_WITH_TEXT matches any view whose text contains the given
     * text, ignoring case, so labels such as "E-mail: ..." match too; only the first Button among
     * the matches is returned.
     */
    private static Button button(View row, String text) {
        ArrayList<View> views = new ArrayList<>();
        row.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : views) {
            if (v instanceof Button) {
                return (Button) v;
            }
        }
        throw new AssertionError("no button " + text + " in " + AppDriver.texts(row));
    }

    /**
     * True only when the drawable is a BitmapDrawable with a bitmap; any other drawable, or none,
     * counts as not yet loaded.
     */
    private static boolean showsBitmap(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null;
    }

    @Test
    public void normalSourceListsRowsThatExpandWithTheirActions() {
        // Four Web results but "3 of 4" in the header: three result rows are listed and the fourth
        // child is the "More results" row.
        SearchActivity search = searched("Smith", "Web: 4 results", "News: 2 results", "Pictures: 3 results",
                "People directory: 3 results");
        ResultListActivity list = AppDriver.openSource(search, "Web", ResultListActivity.class);
        assertEquals("3 of 4 results on Web", ((TextView) list.findViewById(R.id.subStatusbar)).getText().toString());
        LinearLayout rows = list.findViewById(R.id.itemListLayout);
        assertEquals(4, rows.getChildCount());
        View first = rows.getChildAt(0);
        // A collapsed row shows only its title and link.
        assertEquals(List.of("John Smith", "http://jsmith.example/"), AppDriver.texts(first));

        // the avatar arrives from the server beside the short row
        AppDriver.await("the avatar", () -> {
            List<ImageView> images = AppDriver.views(first, ImageView.class);
            return !images.isEmpty() && showsBitmap(images.get(0));
        });

        // Expanding the row adds the description, the details and the action buttons; the follower
        // count is grouped under the US locale set by resetStatics, so 2500000000 reads
        // "2,500,000,000".
        first.performClick();
        List<String> expanded = AppDriver.texts(first);
        assertTrue(expanded.toString(), expanded.containsAll(List.of("John Smith", "http://jsmith.example/",
                "John Smith & Sons, builders since 1990.", "Open", "Forward", "E-mail")));
        assertTrue(expanded.toString(), expanded.contains("E-mail: john@jsmith.example"));
        assertTrue(expanded.toString(), expanded.contains("Followers: 2,500,000,000"));
        // Only the tapped row is expanded; the second row has no Open button.
        assertFalse(AppDriver.texts(rows.getChildAt(1)).contains("Open"));

        // Open sends ACTION_VIEW with the row's link; Forward and E-mail then send a share intent
        // and an e-mail intent addressed to the row's address.
        button(first, "Open").performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://jsmith.example/", open.getDataString());

        button(first, "Forward").performClick();
        Intent forward = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, forward.getAction());
        assertEquals("Have a look at this link", forward.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("I found this link with WoW People Search:\n\nhttp://jsmith.example/\n\nSent with WoW People Search",
                forward.getStringExtra(Intent.EXTRA_TEXT));

        button(first, "E-mail").performClick();
        Intent mail = shadowOf(list).getNextStartedActivity();
        assertEquals(List.of("john@jsmith.example"), List.of(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));

        // a tap on another row collapses the first
        rows.getChildAt(1).performClick();
        assertFalse(AppDriver.texts(first).contains("Open"));

        // The last child opens the source's own search for the query.
        View more = rows.getChildAt(3);
        assertEquals(List.of("More results on Web"), AppDriver.texts(more));
        more.performClick();
        assertEquals("http://web.example/search?q=Smith", shadowOf(list).getNextStartedActivity().getDataString());
    }

    @Test
    public void gallerySourceShowsThumbnailsAndTheViewerPagesThroughPictures() {
        SearchActivity search = searched("John Smith", "Web: 2 results", "News: 1 result", "Pictures: 3 results",
                "People directory: 2 results");
        ImageGalleryActivity gallery = AppDriver.openSource(search, "Pictures", ImageGalleryActivity.class);
        assertEquals("3 of 3 results on Pictures", ((TextView) gallery.findViewById(R.id.subStatusbar)).getText().toString());
        TableLayout grid = gallery.findViewById(R.id.imageGrid);
        List<ImageView> thumbs = AppDriver.views(grid, ImageView.class);
        assertEquals(3, thumbs.size());
        // The first two thumbnails download; a width of 64 marks the server's thumbnail bitmap.
        AppDriver.await("the thumbnails", () -> showsBitmap(thumbs.get(0)) && showsBitmap(thumbs.get(1)));
        assertEquals(64, ((BitmapDrawable) thumbs.get(0).getDrawable()).getBitmap().getWidth());
        // a thumbnail that can't be had shows the default icon
        AppDriver.await("the third thumbnail", () -> showsBitmap(thumbs.get(2)) && thumbs.get(2).isShown());
        // getCreatedFromResId tells the built-in icon apart from a downloaded bitmap.
        assertEquals(R.drawable.default_search_result_icon,
                shadowOf(((BitmapDrawable) thumbs.get(2).getDrawable()).getBitmap()).getCreatedFromResId());

        ((View) thumbs.get(1).getParent()).performClick();
        // The count of viewer loader threads is taken before the viewer exists, so the end of the
        // test can compare against it.
        long workers = viewerWorkers();
        ActivityController<ImageViewerActivity> viewerScreen = Robolectric.buildActivity(ImageViewerActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup();
        ImageViewerActivity viewer = viewerScreen.get();
        AppDriver.await("the viewer", () -> viewer.findViewById(R.id.imageLoading) == null);
        Gallery pictures = AppDriver.views(viewer.findViewById(R.id.imageViewerRoot), Gallery.class).get(0);
        // The viewer opens on the tapped picture, position 1.
        assertEquals(1, pictures.getSelectedItemPosition());
        // the picture's host is down: the viewer falls back to its thumbnail
        AppDriver.await("the picture", () -> showsBitmap(picture(pictures, 1)));
        // A width of 64 is the thumbnail's size, not that of a full picture.
        assertEquals(64, ((BitmapDrawable) picture(pictures, 1).getDrawable()).getBitmap().getWidth());

        View topBar = viewer.findViewById(R.id.txtTopBarTitle);
        View next = viewer.findViewById(R.id.btnSoftNext);
        View previous = viewer.findViewById(R.id.btnSoftPrevious);
        // The bar holding the title and the soft buttons stays hidden until a tap on the picture
        // shows it, with the position counted from 1, e.g. position 1 of three reads "2 of 3".
        assertEquals(View.GONE, ((View) topBar.getParent()).getVisibility());
        pictures.performItemClick(pictures.getSelectedView(), 1, 1);
        AppDriver.settle(50);
        assertEquals(View.VISIBLE, ((View) topBar.getParent()).getVisibility());
        assertEquals("2 of 3", ((TextView) topBar).getText().toString());
        assertTrue(AppDriver.texts(viewer.findViewById(R.id.imageViewerRoot)).containsAll(List.of("John Smith and his team", "Source", "Forward")));

        next.performClick();
        AppDriver.settle(50);
        assertEquals("3 of 3", ((TextView) topBar).getText().toString());
        // At the last picture the next button has no click listener left; at the first, the
        // previous button loses its listener instead.
        assertFalse(next.hasOnClickListeners());
        // neither the picture nor its thumbnail can be had: the default icon shows
        AppDriver.await("the last picture", () -> showsBitmap(picture(pictures, 2)));
        assertEquals(R.drawable.default_search_result_icon,
                shadowOf(((BitmapDrawable) picture(pictures, 2).getDrawable()).getBitmap()).getCreatedFromResId());
        AppDriver.buttonWithText(viewer, "Source").performClick();
        // With no source link for this picture, Source shows the no-source-image toast.
        assertEquals(viewer.getString(R.string.msgNoSourceImage), ShadowToast.getTextOfLatestToast());

        // Two taps back from the third picture reach the first.
        previous.performClick();
        previous.performClick();
        AppDriver.settle(50);
        assertEquals("1 of 3", ((TextView) topBar).getText().toString());
        assertFalse(previous.hasOnClickListeners());
        assertTrue(next.hasOnClickListeners());
        AppDriver.await("the first picture", () -> showsBitmap(picture(pictures, 0)));
        // A width of 320 marks the full-size picture, which does download for the first item.
        assertEquals(320, ((BitmapDrawable) picture(pictures, 0).getDrawable()).getBitmap().getWidth());
        AppDriver.buttonWithText(viewer, "Source").performClick();
        assertEquals("http://pictures.example/p/1", shadowOf(viewer).getNextStartedActivity().getDataString());
        AppDriver.buttonWithText(viewer, "Forward").performClick();
        Intent forward = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, forward.getAction());
        assertEquals("I found this with WoW People Search:\n\nhttp://pictures.example/p/1", forward.getStringExtra(Intent.EXTRA_TEXT));

        // the viewer's loaders end with it
        viewerScreen.pause().stop().destroy();
        // Waits until the number of viewer loader threads is back to its count from before the
        // viewer started.
        AppDriver.await("the viewer's loaders to end", () -> viewerWorkers() == workers);
    }

    /**
     * Counts live threads whose class is the viewer's nested ImageLoaderWorker, matched by its
     * binary class name.
     */
    private static long viewerWorkers() {
        String worker = ImageViewerActivity.class.getName() + "$ImageLoaderWorker";
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().equals(worker)).count();
    }

    @Test
    public void gallerySourceWithoutItemsShowsAnEmptyGrid() {
        // the server counts pictures but sends none of them
        WowApp.getSource("pictures").setResult(new Result(3, "John Smith", ""));
        // Builds the gallery from an intent naming the source by its "index" extra; the header
        // then reads 0 shown of the 3 counted and the grid has no rows.
        ImageGalleryActivity gallery = Robolectric.buildActivity(ImageGalleryActivity.class,
                new Intent().putExtra("index", "pictures")).setup().get();
        assertEquals("0 of 3 results on Pictures", ((TextView) gallery.findViewById(R.id.subStatusbar)).getText().toString());
        assertEquals(0, ((TableLayout) gallery.findViewById(R.id.imageGrid)).getChildCount());
    }

    @Test
    public void internalSearchSourceListsPeopleToSearchFor() {
        SearchActivity search = searched("John Smith", "Web: 2 results", "News: 1 result", "Pictures: 3 results",
                "People directory: 2 results");
        InternalSearchActivity people = AppDriver.openSource(search, "People directory", InternalSearchActivity.class);
        assertEquals("2 of 2 results on People directory",
                ((TextView) people.findViewById(R.id.subStatusbar)).getText().toString());
        LinearLayout rows = people.findViewById(R.id.itemListLayout);
        // Each person row shows the name and the place the person lives in.
        assertEquals(List.of("John Smith", "Lives in: Denver"), AppDriver.texts(rows.getChildAt(0)));
        assertEquals(List.of("John Smith", "Lives in: Leeds"), AppDriver.texts(rows.getChildAt(1)));
        // avatars: one from the server, the built-in one for a person without a photo
        AppDriver.await("the avatars", () -> showsBitmap(AppDriver.views(rows.getChildAt(0), ImageView.class).get(0))
                && showsBitmap(AppDriver.views(rows.getChildAt(1), ImageView.class).get(0)));
        // A height of 48 marks the downloaded avatar; the second row's bitmap comes from the
        // built-in avatar resource.
        assertEquals(48, ((BitmapDrawable) AppDriver.views(rows.getChildAt(0), ImageView.class).get(0).getDrawable()).getBitmap().getHeight());
        assertEquals(R.drawable.avatar, shadowOf(((BitmapDrawable) AppDriver.views(rows.getChildAt(1), ImageView.class).get(0)
                .getDrawable()).getBitmap()).getCreatedFromResId());

        // Expands the second row, then its search button starts a fresh search with that person's
        // name as the query.
        rows.getChildAt(1).performClick();
        button(rows.getChildAt(1), "Search for this person").performClick();
        Intent again = shadowOf(people).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("John Smith", WowApp.getSearchQuery());
    }

    private static ImageView picture(Gallery pictures, int position) {
        // Builds a new item view from the adapter for the position, so the check reads what the
        // adapter holds now rather than a view the Gallery keeps on screen; the first ImageView in
        // it is the picture.
        View item = pictures.getAdapter().getView(position, null, pictures);
        return AppDriver.views(item, ImageView.class).get(0);
    }
}
