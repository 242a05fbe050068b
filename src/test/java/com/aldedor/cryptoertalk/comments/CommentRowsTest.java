/*
 * Checks that a recycled comment row shows the state of the comment it is rebound to, and that
 * tapping dislike stores the dislike on the right comment. The test stores one tweet holding two
 * comments, opens the comments list from the first feed row and rebinds one row's holder to the
 * other position. It then taps dislike on the comment only the other user liked and reads the
 * tweet back from the repository. The comments recycler must show exactly two rows for rowOf to
 * work.
 */
package com.aldedor.cryptoertalk.comments;

import android.support.v7.widget.RecyclerView;

import com.aldedor.cryptoertalk.Injection;
import com.aldedor.cryptoertalk.MainActivity;
import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.data.add_tweets.models.Comment;
import com.aldedor.cryptoertalk.data.add_tweets.models.Tweets;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.news_feed.TweetJobsBase;
import com.google.firebase.database.ServerValue;
import com.like.LikeButton;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** J15, issue 24: comment rows, recycled and tapped. */
public class CommentRowsTest extends TweetJobsBase {

    /**
     * Builds a comment with the given like and dislike lists; a null list stands for a comment
     * nobody has voted on that way. The creation time is the Firebase server-timestamp
     * placeholder, which the database fills in on write.
     */
    private static Comment comment(String content, List<String> likes, List<String> dislikes) {
        Comment c = new Comment();
        c.setCommentContent(content);
        c.setCommentProfileName("Cy Ode");
        c.setCreationTime(ServerValue.TIMESTAMP);
        c.setListOfLikes(likes);
        c.setListOfDisLikes(dislikes);
        return c;
    }

    @Test
    public void aRecycledCommentRowShowsItsOwnStateAndADislikeIsStored() {
        config(5, 3);
        UserProfile me = user("ann", "Ann Lee");
        UserProfile cy = user("cy", "Cy Ode");
        String id = post(cy, "chart below", me);
        Tweets t = tweetOf(id);
        // The first comment is liked by the viewer and disliked by the poster. The second is liked
        // only by the poster and has no dislike list, so its row should show an empty dislike
        // counter.
        t.getTweetOriginal().setLstOfComments(Arrays.asList(
                comment("liked by me", list(me.getUserID()), list(cy.getUserID())),
                comment("liked by cy", list(cy.getUserID()), null)));
        Injection.provideAddTweetsRepo().updateTweet(t);
        idle();
        MainActivity main = startMain(profileOf(me.getUserID()));
        tap(row(feedList(main), 0), R.id.adapter_tweets_ib_comment);
        RecyclerView comments = (RecyclerView) shownIn(main).getView().findViewById(R.id.comments_recycler);
        int mine = rowOf(comments, "liked by me");
        RecyclerView.ViewHolder h = row(comments, mine);
        // Rebinds the holder that showed the viewer's liked comment to the other position, as
        // RecyclerView does when it recycles a row. Any like state left over from the first bind
        // would show up on the second comment.
        comments.getAdapter().bindViewHolder(h, 1 - mine);

        assertFalse(((LikeButton) h.itemView.findViewById(R.id.adapter_comment_ib_like)).isLiked());
        assertEquals("1", text(h, R.id.adapter_comment_tv_like_counter1));
        assertEquals("", text(h, R.id.adapter_comment_tv_unlike_counter));

        // Whichever order the rows are in, position 1 - mine holds the "liked by cy" comment,
        // which is index 1 in the stored list checked below.
        tap(row(comments, 1 - mine), R.id.adapter_comment_ib_unlike);
        assertEquals(Collections.singletonList(me.getUserID()),
                tweetOf(id).getTweetOriginal().getLstOfComments().get(1).getListOfDisLikes());
    }

    /**
     * Works only for a two-row list: position 1 is assumed whenever row 0 does not hold the
     * content.
     */
    private static int rowOf(RecyclerView list, String content) {
        return text(row(list, 0), R.id.adapter_comments_txt_content).equals(content) ? 0 : 1;
    }
}
