/*
 * Checks the ranking screen in two ways. One test hands a built ranking answer straight to the
 * activity's success callback, then reads the header and the card inside the
 * IndividualRankingFragment. The other opens the screen signed in and online and waits for the
 * network error dialog its failing request raises.
 */
package jp.co.belnovan.android.watashimove2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.Screens;
import jp.co.belnovan.android.watashimove2.SignedInApp;
import jp.co.belnovan.android.watashimove2.fragment.IndividualRankingFragment;
import jp.co.belnovan.android.watashimove2.model.response.RankingApiResponseValue;

/**
 * The step ranking of a health-support program: the answer of the ranking API is shown as the
 * program's header and one card per ranking, with the medal, the rank change and the growth
 * animation of the user's level.
 */
@RunWith(RobolectricTestRunner.class)
public class IndividualRankingActivityTest {

    @Test
    public void rankingAnswerShowsTheUsersRankCard() {
        // The health-support list opens a ranking program with its company key and uuid.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IndividualRankingActivity.class)
                .putExtra("company code", "key-a").putExtra("uuid", "uuid-a");
        // The activity is fully set up and the looper idled before the answer is delivered, so the
        // callback lands on a created screen.
        IndividualRankingActivity activity = Robolectric.buildActivity(IndividualRankingActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RankingApiResponseValue.RankingMonth month = new RankingApiResponseValue.RankingMonth();
        month.setStart(new Date());
        month.setEnd(new Date());
        // 123456 steps should appear grouped as 123,456. A rank of 2 against a previous rank of 5
        // is a rise, which the card shows as the up arrow.
        month.setStepTotalCount(123456);
        month.setStepTotalRank(2);
        month.setStepTotalBeforeRank(5);
        RankingApiResponseValue.SuccessResponse answer = new RankingApiResponseValue.SuccessResponse();
        answer.setCompanyName("Company A");
        // Ten participants together with rank 2 decide the level image checked below.
        answer.setTotalParticipantCount(10);
        answer.setRankingMonth(month);
        answer.setCampaignShowFlg(0);
        answer.setLeagueShowFlg(0);
        // The fetcher fills absent texts with "".
        answer.setInformationMsg("");
        answer.setWebUrl("");
        // The answer is passed to the success callback directly instead of coming from a request,
        // so its fields are exactly the ones set above.
        activity.onRankingSuccess(200, answer);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Company A", ((TextView) activity.findViewById(R.id.rank_company_name)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.rank_no_data_message).getVisibility());
        View card = null;
        // Scans every fragment in the support manager. The last IndividualRankingFragment found
        // supplies the card, and other fragments are skipped.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof IndividualRankingFragment) {
                card = fragment.getView();
            }
        }
        assertNotNull(card);
        // The step total carries a thousands separator, then a space and the 歩 unit.
        assertEquals("123,456 歩", ((TextView) card.findViewById(R.id.rankflg_step)).getText().toString());
        assertEquals("2", ((TextView) card.findViewById(R.id.rankflg_rank)).getText().toString());
        ImageView medal = card.findViewById(R.id.badge_img);
        assertEquals(View.VISIBLE, medal.getVisibility());
        // Rank 2 gets the medal_02 drawable, identified by the resource id the drawable was
        // created from.
        assertEquals(R.drawable.medal_02, shadowOf(medal.getDrawable()).getCreatedFromResId());
        ImageView change = card.findViewById(R.id.change_img);
        assertEquals(View.VISIBLE, change.getVisibility());
        assertEquals(R.drawable.arrow_up, shadowOf(change.getDrawable()).getCreatedFromResId());
        // Rank 2 of 10 is level 9, whose animation runs.
        ImageView level = card.findViewById(R.id.rankflg_level_img);
        assertEquals(View.VISIBLE, level.getVisibility());
        // The level animation is set as the view's background rather than its image, and must
        // already be running once the looper is idle.
        AnimationDrawable growth = (AnimationDrawable) level.getBackground();
        assertEquals(R.drawable.ranking_animation_level09, shadowOf(growth).getCreatedFromResId());
        assertTrue(growth.isRunning());
    }

    /** The ranking request fails in its worker (here at the EMD token); the screen reports it. */
    @Test
    public void rankingReportsARequestThatFailsInItsWorker() throws Exception {
        SignedInApp.start();
        Screens.setOnline(true);
        // Opened with the same company key and uuid extras as the first test. The screen must then
        // show the network error text once the request has ended.
        Screens.open(IndividualRankingActivity.class, new Intent().putExtra("company code", "key-a").putExtra("uuid", "uuid-a"));
        assertTrue(Screens.awaitDialogSaying(RuntimeEnvironment.getApplication().getString(R.string.error_network)));
    }
}
