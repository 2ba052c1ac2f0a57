/*
 * End-to-end Robolectric tests of commenting, replying and sharing. Each test first seeds the
 * in-process backend through a BackendClient signed up as another user, then signs up the app's
 * own user and reaches a trip, moment or article card from the main screen. From there it posts
 * through the UI and checks both what the screen shows and what the backend's store holds. The UI
 * helpers (tripCard, momentCard, articleCard, comment, reply) only act and wait where noted, so
 * each test waits on the result it expects. Reads of backend.store() are always done while holding
 * the store object's monitor.
 */
package com.prineno.prineno.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prineno.prineno.Models.SocialRelated;
import com.prineno.prineno.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Store;

public class CommentJobsTest extends AppTestBase {

    /** The bodies of the comments the backend holds on that trip, moment or article, replies last, each with its author. */
    private List<String> stored(String parent) {
        // Keeps the body of each comment whose parentId equals parent, in the map's iteration
        // order, and tags the signed-up user's own ones with " (mine)" so one string checks both
        // text and author; the tests read positions such as get(11) and get(2) from this list.
        List<String> out = new ArrayList<>();
        // The loop runs holding the store's monitor, the same lock every other store read in these
        // tests takes.
        synchronized (backend.store()) {
            for (Store.Comment c : backend.store().comments.values())
                if (c.parentId.equals(parent))
                    out.add(c.body + (c.user.equals(me()) ? " (mine)" : ""));
        }
        return out;
    }

    private RecyclerView comments() {
        return in("FRAGMENT_COMMENTS", R.id.rv_comments);
    }

    private String header() {
        return ((TextView) in("FRAGMENT_COMMENTS", R.id.tv_trip_comments_number)).getText().toString();
    }

    /**
     * Sets the text and taps post without waiting, so callers either waitFor the new row or, for
     * input the app drops, check the store at once.
     */
    private void comment(String text) {
        ((TextView) in("FRAGMENT_COMMENTS", R.id.et_comment)).setText(text);
        click(in("FRAGMENT_COMMENTS", R.id.bt_post_comment));
    }

    /**
     * Same steps as comment, but in the reply fragment, whose input and post button reuse the
     * et_comment and bt_post_comment ids.
     */
    private void reply(String text) {
        ((TextView) in("FRAGMENT_COMMENT_REPLY", R.id.et_comment)).setText(text);
        click(in("FRAGMENT_COMMENT_REPLY", R.id.bt_post_comment));
    }

    /** From the main screen: the Discover card of this trip. */
    private View tripCard(String title) {
        // The wait covers the first page of trips arriving after the tab is shown; row() then
        // returns the card whose description text equals title.
        click(R.id.lo_discover);
        RecyclerView trips = discoverPage(0).findViewById(R.id.rv_trips);
        waitFor(() -> texts(trips, R.id.tv_vaca_description).contains(title));
        return row(trips, R.id.tv_vaca_description, title);
    }

    /** From the main screen: the card of this trip's first moment, in the trip's detail. */
    private View momentCard(String trip) {
        // Opens the trip's detail through its card, waits until the detail fragment exists and its
        // moments list has a child, then returns child 0.
        click(tripCard(trip).findViewById(R.id.lo_click_handler));
        waitFor(() -> fragment("FRAGMENT_TRIP_DETAIL") != null && ((RecyclerView) in("FRAGMENT_TRIP_DETAIL", R.id.rv_moments)).getChildCount() > 0);
        return ((RecyclerView) in("FRAGMENT_TRIP_DETAIL", R.id.rv_moments)).getChildAt(0);
    }

    /** From the main screen: the Discover card of this article. */
    private View articleCard(String title) {
        // Page 2 of the Discover pager is the article list, which reuses the rv_trips id.
        click(R.id.lo_discover);
        pager(R.id.vp_discover).setCurrentItem(2);
        RecyclerView articles = discoverPage(2).findViewById(R.id.rv_trips);
        // Waits until the adapter holds exactly 4 items, then scrolls to the last one and gives
        // the host 50 ms so its row is bound before row() searches by title.
        waitFor(() -> articles.getAdapter() != null && articles.getAdapter().getItemCount() == 4);
        articles.scrollToPosition(3);
        host.run(50);
        return row(articles, R.id.tv_article_title, title);
    }

    @Test
    public void commentOnATripFromItsCard() {
        BackendClient bea = BackendClient.signUp(backend.url(), "bea@tripcomments.example", "bea", "ruiz");
        String trip = publishTrip(bea, "Salt cathedral", "place-bogota");
        // Eleven seeded comments, one more than the first page of 10 the list shows.
        for (int i = 0; i < 11; i++)
            bea.call("POST", "/common/tripcomment", "{\"trip\":\"" + trip + "\",\"body\":\"note " + i + "\"}");
        signUp("dan@tripcomments.example", "dan", "gil", "secret1");
        View card = tripCard("Salt cathedral");
        // The card's counter already shows the seeded count before the comments screen is opened.
        assertEquals("11", texts(card, R.id.tv_comments).get(0));

        click(card.findViewById(R.id.lo_comments));
        // Only 10 of 11 are loaded at first, newest first, so "note 10" is on top.
        waitFor(() -> comments().getAdapter().getItemCount() == 10);
        assertEquals("Salt cathedral", ((TextView) in("FRAGMENT_COMMENTS", R.id.tv_trip_name)).getText().toString());
        assertEquals("11 comments", header());
        assertEquals("note 10", texts(comments(), R.id.tv_comment).get(0));
        // Scrolling to the last loaded row (index 9) makes the list ask for the next page,
        // bringing the count to 11.
        comments().scrollToPosition(9);
        waitFor(() -> comments().getAdapter().getItemCount() == 11);
        // Back to the top so the newest post is at index 0 for the checks below.
        comments().scrollToPosition(0);

        // an empty comment is not sent
        comment("");
        // Checked right away, since nothing is posted that could be waited for: the store still
        // has 11.
        assertEquals(11, stored(trip).size());

        // Surrounding newlines are trimmed: both the row and the stored body read "What a place".
        comment("\nWhat a place\n");
        waitFor(() -> "What a place".equals(texts(comments(), R.id.tv_comment).get(0)));
        assertEquals("12 comments", header());
        // A successful post clears the input box.
        assertEquals("", ((TextView) in("FRAGMENT_COMMENTS", R.id.et_comment)).getText().toString());
        // Index 11 is the twelfth stored comment, the one just posted, credited to the signed-up
        // user.
        assertEquals("What a place (mine)", stored(trip).get(11));
        // The card found before opening the comments updates in place, from 11 to 12.
        assertEquals("12", texts(card, R.id.tv_comments).get(0));
    }

    @Test
    public void commentOnAMomentFromItsCard() {
        BackendClient bea = BackendClient.signUp(backend.url(), "bea@momentcomments.example", "bea", "ruiz");
        String trip = publishTrip(bea, "Coffee valley", "place-bogota");
        postMoment(bea, trip, "Harvest day", "place-bogota");
        String moment;
        // The moment's id is looked up by title under the store lock, to address the seeded
        // comment request.
        synchronized (backend.store()) {
            moment = backend.store().moments.values().stream().filter(m -> m.title.equals("Harvest day")).findFirst().get().id;
        }
        bea.call("POST", "/common/momentcomment", "{\"moment\":\"" + moment + "\",\"body\":\"So green\"}");
        signUp("dan@momentcomments.example", "dan", "gil", "secret1");
        View card = momentCard("Coffee valley");

        click(card.findViewById(R.id.lo_comments));
        waitFor(() -> texts(comments(), R.id.tv_comment).contains("So green"));
        // The header's name line shows the moment's title where it would show a trip's name.
        assertEquals("Harvest day", ((TextView) in("FRAGMENT_COMMENTS", R.id.tv_trip_name)).getText().toString());
        comment("Lovely");
        waitFor(() -> texts(comments(), R.id.tv_comment).get(0).equals("Lovely"));
        assertEquals("2 comments", header());
        // The moment had one seeded comment, so the new one sits at index 1.
        assertEquals("Lovely (mine)", stored(moment).get(1));
        assertEquals("2", texts(card, R.id.tv_comments).get(0));
    }

    @Test
    public void commentOnAnArticleFromItsCardAndReplyToItsComments() {
        BackendClient bea = BackendClient.signUp(backend.url(), "bea@articlecomments.example", "bea", "ruiz");
        bea.call("POST", "/common/articlecomment", "{\"article\":\"ar-kyoto-gates\",\"body\":\"Went last spring\"}");
        signUp("dan@articlecomments.example", "dan", "gil", "secret1");
        View card = articleCard("A thousand gates in Kyoto");
        // The starting count is read from the card, so the check after posting is relative: before
        // + 1.
        int before = Integer.parseInt(texts(card, R.id.tv_comments).get(0));

        click(card.findViewById(R.id.lo_comments));
        waitFor(() -> texts(comments(), R.id.tv_comment).contains("Went last spring"));
        comment("On my list");
        waitFor(() -> texts(comments(), R.id.tv_comment).get(0).equals("On my list"));
        // Found with contains rather than by position, as the article's stored comments are not
        // only the ones this test made.
        assertTrue(stored("ar-kyoto-gates").contains("On my list (mine)"));
        assertEquals(String.valueOf(before + 1), texts(card, R.id.tv_comments).get(0));

        // an article's comments take replies too
        click(row(comments(), R.id.tv_comment, "Went last spring").findViewById(R.id.tv_reply));
        reply("How long did it take?");
        ListView replies = in("FRAGMENT_COMMENT_REPLY", R.id.lv_comments);
        waitFor(() -> texts(replies, R.id.tv_comment).contains("How long did it take?"));
        // The reply is stored with the article id as its parentId, so stored() lists it beside the
        // top-level comments.
        assertTrue(stored("ar-kyoto-gates").contains("How long did it take? (mine)"));
    }

    @Test
    public void readTheRepliesToACommentAndReply() {
        BackendClient bea = BackendClient.signUp(backend.url(), "bea@replies.example", "bea", "ruiz");
        BackendClient sam = BackendClient.signUp(backend.url(), "sam@replies.example", "sam", "vidal");
        String trip = publishTrip(bea, "Tayrona", "place-bogota");
        // The POST answer is the new comment's id, which the second client uses as the parent of
        // its reply.
        String comment = bea.call("POST", "/common/tripcomment", "{\"trip\":\"" + trip + "\",\"body\":\"Bring water\"}");
        sam.call("POST", "/common/tripchildcomment", "{\"trip\":\"" + trip + "\",\"comment\":\"" + comment + "\",\"body\":\"And sunscreen\"}");
        signUp("dan@replies.example", "dan", "gil", "secret1");
        click(tripCard("Tayrona").findViewById(R.id.lo_comments));
        waitFor(() -> texts(comments(), R.id.tv_comment).contains("Bring water"));
        View row = row(comments(), R.id.tv_comment, "Bring water");
        // The comment's row previews its first reply.
        assertEquals("And sunscreen", texts(row, R.id.tv_reply_text).get(0));

        click(row.findViewById(R.id.tv_reply));
        ListView replies = in("FRAGMENT_COMMENT_REPLY", R.id.lv_comments);
        waitFor(() -> texts(replies, R.id.tv_comment).contains("And sunscreen"));
        // The reply list shows the parent comment first, with its reply count, then the replies.
        assertEquals("Bring water", texts(replies, R.id.tv_comment).get(0));
        assertEquals("1 replies", texts(replies, R.id.tv_comment_replies_number).get(0));

        // characters the comment rule refuses
        reply("Nice {trip}");
        // The toast is compared with the string resource itself, and the refused reply never
        // reaches the store.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_wrong_characters), ShadowToast.getTextOfLatestToast());
        // blank: dropped without a word
        ShadowToast.reset();
        reply("   ");
        assertNull(ShadowToast.getLatestToast());
        // Two stored entries, the comment and the seeded reply, both with the trip as parentId:
        // neither the refused nor the blank reply was sent.
        assertEquals(2, stored(trip).size());

        reply("Thanks, both!");
        waitFor(() -> texts(replies, R.id.tv_comment).contains("Thanks, both!"));
        // Brings the header row back into view and lets it bind before its count is read.
        replies.setSelection(0);
        host.run(50);
        assertEquals("2 replies", texts(replies, R.id.tv_comment_replies_number).get(0));
        // Index 2 follows the comment and the first reply.
        assertEquals("Thanks, both! (mine)", stored(trip).get(2));
        synchronized (backend.store()) {
            // The parent field holds the comment id returned at setup, while parentId (used by
            // stored) holds the trip.
            assertEquals(comment, backend.store().comments.values().stream().filter(c -> c.body.equals("Thanks, both!")).findFirst().get().parent);
        }
        // back on the comments, the row still previews the first reply, and offers all of them
        click(in("FRAGMENT_COMMENT_REPLY", R.id.iv_back));
        // The row is found again after going back, since the list may have bound its rows anew.
        View updated = row(comments(), R.id.tv_comment, "Bring water");
        assertEquals("And sunscreen", texts(updated, R.id.tv_reply_text).get(0));
        assertEquals(View.VISIBLE, updated.findViewById(R.id.lo_all_replies).getVisibility());
    }

    @Test
    public void aReplyPostedBeforeTheNextPageIsListedOnce() {
        BackendClient bea = BackendClient.signUp(backend.url(), "bea@morereplies.example", "bea", "ruiz");
        String trip = publishTrip(bea, "Salento", "place-bogota");
        String comment = bea.call("POST", "/common/tripcomment", "{\"trip\":\"" + trip + "\",\"body\":\"Coffee farms\"}");
        // Ten seeded replies, so with the parent the reply list holds 11 bodies before the new
        // reply.
        for (int i = 0; i < 10; i++)
            bea.call("POST", "/common/tripchildcomment", "{\"trip\":\"" + trip + "\",\"comment\":\"" + comment + "\",\"body\":\"Farm " + i + "\"}");
        signUp("dan@morereplies.example", "dan", "gil", "secret1");
        click(tripCard("Salento").findViewById(R.id.lo_comments));
        waitFor(() -> texts(comments(), R.id.tv_comment).contains("Coffee farms"));
        click(row(comments(), R.id.tv_comment, "Coffee farms").findViewById(R.id.tv_reply));
        ListView replies = in("FRAGMENT_COMMENT_REPLY", R.id.lv_comments);
        waitFor(() -> bodies(replies).contains("Farm 9"));
        reply("Mine too");
        waitFor(() -> bodies(replies).contains("Mine too"));
        // at the end of the list the next page is asked for
        replies.setSelection(replies.getAdapter().getCount() - 1);
        // 500 ms for the next-page request and its merge to finish.
        host.run(500);
        // 12 = the parent, ten seeded replies and the new one; "Mine too" came back from the
        // server page too, yet is listed once.
        assertEquals(12, bodies(replies).size());
        assertEquals(1, bodies(replies).stream().filter("Mine too"::equals).count());
    }

    /** The texts of the parent and replies the reply list holds. */
    private static List<String> bodies(ListView replies) {
        // Keeps only adapter items that are SocialRelated.Comment, skipping any other row kinds;
        // it does not wait, so callers poll it inside waitFor.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < replies.getAdapter().getCount(); i++)
            if (replies.getAdapter().getItem(i) instanceof SocialRelated.Comment)
                out.add(((SocialRelated.Comment) replies.getAdapter().getItem(i)).getBody());
        return out;
    }

    @Test
    public void shareATripAMomentAndAnArticleFromTheirCards() {
        BackendClient bea = BackendClient.signUp(backend.url(), "bea@share.example", "bea", "ruiz");
        String trip = publishTrip(bea, "Shared trip", "place-bogota");
        postMoment(bea, trip, "Shared moment", "place-bogota");
        signUp("dan@share.example", "dan", "gil", "secret1");
        // One share per kind: the trip card on Discover, then the first moment card inside that
        // trip's detail.
        click(tripCard("Shared trip").findViewById(R.id.lo_share));
        click(momentCard("Shared trip").findViewById(R.id.lo_share));
        // Leaves the trip's detail so articleCard starts from the main screen.
        host.current().onBackPressed();
        click(articleCard("A thousand gates in Kyoto").findViewById(R.id.lo_share));

        // host.outsideIntents records each intent sent out of the app: one chooser per tap.
        assertEquals(3, host.outsideIntents.size());
        for (Intent chooser : host.outsideIntents) {
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
            // Each chooser wraps a plain-text send intent; all three carry the same subject and
            // text whatever was shared.
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("text/plain", share.getType());
            assertEquals("Prineno", share.getStringExtra(Intent.EXTRA_SUBJECT));
            assertEquals("Follow my travels on Prineno", share.getStringExtra(Intent.EXTRA_TEXT));
        }
    }
}
