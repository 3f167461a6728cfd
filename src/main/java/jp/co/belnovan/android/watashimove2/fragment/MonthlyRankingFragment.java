/*
 * Shows one user's monthly average-steps ranking card. onStart fills the inflated layout with
 * placeholders, then writes the month's average steps, rank, participant total, rank-change arrow,
 * medal badge and level from the serialized response in the arguments. When the response marks a
 * campaign as shown, the campaign's values then overwrite the monthly ones. Finally it sizes the
 * rank font and loads the level animation, which refreshRank shows and starts later. All methods
 * depend on rootView from onCreateView, and onStart and loadLevelDrawable also depend on activity
 * from onAttach.
 */
package jp.co.belnovan.android.watashimove2.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.util.Locale;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.model.response.RankingApiResponseValue;
import jp.co.belnovan.android.watashimove2.util.Logger;

public class MonthlyRankingFragment extends RankLevelFragment {
    private static final String TAG = MonthlyRankingFragment.class.getSimpleName();
    /**
     * Host activity from onAttach, used for screen density and the package name.
     */
    private Activity activity;
    /**
     * Animation chosen by level in onStart; it is null when no resource exists, and refreshRank
     * then hides the image.
     */
    private Drawable levelDrawable;
    /**
     * Level from the last getRankLevel call, so the campaign level wins when a campaign is
     * applied; -1 hides the level image.
     */
    private int level;
    private View rootView;

    /**
     * Reads back the rank text that onStart wrote and removes commas, so "100,000" parses to
     * 100000 and gets the smaller font. A dash fails to parse, rank stays -1 and the normal size
     * is used. Unit 0 means the size is in pixels.
     */
    private void checkRankAndFontResize() {
        Logger.logDetail(TAG, "checkRankAndFontResize", "START");
        TextView rankView = (TextView) this.rootView.findViewById(R.id.rankflg_rank);
        String rankText = rankView.getText().toString();
        String digits = rankText.replaceAll(",", "");
        int rank = -1;
        try {
            rank = Integer.parseInt(digits);
        } catch (Exception e) {
            Logger.logInfo(TAG, "checkRankAndFontResize: Invalid value");
        }
        // Ranks with more than five digits use the smaller font
        if (99999 < rank) {
            rankView.setTextSize(0, getResources().getDimension(R.dimen.ranking_rank_mini_text_size));
        } else {
            rankView.setTextSize(0, getResources().getDimension(R.dimen.ranking_rank_text_size));
        }
        Logger.logDetail(TAG, "checkRankAndFontResize", "END");
    }

    /**
     * The level image is visible only when onStart loaded a drawable; the cast requires that
     * drawable to be an AnimationDrawable.
     */
    @Override
    public void refreshRank() {
        Logger.logInfo(TAG, "drawAnimation level: " + this.level);
        ImageView imageView = (ImageView) this.rootView.findViewById(R.id.rankflg_level_img);
        if (this.levelDrawable == null) {
            imageView.setVisibility(View.INVISIBLE);
            return;
        }
        imageView.setVisibility(View.VISIBLE);
        imageView.setBackground(this.levelDrawable);
        ((AnimationDrawable) imageView.getBackground()).start();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Newer API levels take the activity in onAttach(Context)
        if (Build.VERSION.SDK_INT <= 22) {
            Logger.logDetail(TAG, "onAttach", "START");
            this.activity = activity;
            Logger.logDetail(TAG, "onAttach", "END");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.logDetail(TAG, "onAttach", "START");
        this.activity = getActivity();
        Logger.logDetail(TAG, "onAttach", "END");
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Logger.logDetail(TAG, "onCreateView", "START");
        // The layout gets the parent's layout params without being attached, and onStart edits
        // their bottom margin.
        this.rootView = layoutInflater.inflate(R.layout.fragment_individual_ranking, viewGroup, false);
        Logger.logDetail(TAG, "onCreateView", "END");
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        Logger.logDetail(TAG, "onDestroy", "START");
        super.onDestroy();
        Logger.logDetail(TAG, "onDestroy", "END");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        Logger.logDetail(TAG, "onStart", "START");
        super.onStart();
        // 8 dp in pixels, for example 24 px at density 3.0.
        int bottomMargin = (int) (8.0f * this.activity.getApplicationContext().getResources().getDisplayMetrics().density);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) this.rootView.getLayoutParams();
        marginLayoutParams.bottomMargin = bottomMargin;
        Bundle arguments = getArguments();
        // Arguments must be present; a missing key gives a null response and keeps the
        // placeholders.
        RankingApiResponseValue.SuccessResponse successResponse = arguments.containsKey("RANKING RESPONSE VALUE") ? (RankingApiResponseValue.SuccessResponse) arguments.getSerializable("RANKING RESPONSE VALUE") : null;
        TextView categoryView = (TextView) this.rootView.findViewById(R.id.rankflg_category);
        TextView stepView = (TextView) this.rootView.findViewById(R.id.rankflg_step);
        TextView totalJoinView = (TextView) this.rootView.findViewById(R.id.rankflg_total_join);
        TextView rankView = (TextView) this.rootView.findViewById(R.id.rankflg_rank);
        Logger.logDetail(TAG, "デフォルト値セット", "START");
        String totalJoinPlaceholder = "\uff0f-\u4eba";
        String rankPlaceholder = "-";
        String stepPlaceholder = "- 歩";
        // In this card the category label always reads "平均"; only the step, rank and total change.
        categoryView.setText("平均");
        stepView.setText(stepPlaceholder);
        rankView.setText(rankPlaceholder);
        totalJoinView.setText(totalJoinPlaceholder);
        // Sets placeholder state before any data is read: no arrow, no badge, and a level for the
        // case with no data.
        checkRankingChange(-1, -1);
        addBadge(-1);
        this.level = getRankLevel(-1, -1);
        Logger.logDetail(TAG, "デフォルト値セット", "END");
        if (successResponse != null) {
            if (successResponse.getRankingMonth() != null) {
                // "%,3d 歩" pads to width 3 and trim removes the padding, so 850 gives "850 歩" and
                // 7 gives "7 歩"; -1 shows the placeholder.
                stepView.setText(successResponse.getRankingMonth().getStepAvgCount() != -1 ? String.format(Locale.JAPAN, "%,3d 歩", successResponse.getRankingMonth().getStepAvgCount()).trim() : stepPlaceholder);
                rankView.setText(successResponse.getRankingMonth().getStepAvgRank() != -1 ? String.format(Locale.JAPAN, "%,3d", successResponse.getRankingMonth().getStepAvgRank()).trim() : rankPlaceholder);
                // The total comes from the response's overall participant count, not from the
                // month data; "%,d" does not pad, so 1234 gives "／1,234人".
                totalJoinView.setText(successResponse.getTotalParticipantCount() != -1 ? String.format(Locale.JAPAN, "\uff0f%,d人", successResponse.getTotalParticipantCount()) : totalJoinPlaceholder);
                checkRankingChange(successResponse.getRankingMonth().getStepAvgBeforeRank(), successResponse.getRankingMonth().getStepAvgRank());
                addBadge(successResponse.getRankingMonth().getStepAvgRank());
                // The level uses the monthly rank and the overall participant count.
                this.level = getRankLevel(successResponse.getRankingMonth().getStepAvgRank(), successResponse.getTotalParticipantCount());
            }
            // A shown campaign replaces the monthly values
            if (successResponse.getCampaignShowFlg() && successResponse.getCampaign() != null) {
                // Runs after the monthly block, so every value it sets replaces the monthly one;
                // without month data, only the campaign values are shown.
                stepView.setText(successResponse.getCampaign().getStepAvgCount() != -1 ? String.format(Locale.JAPAN, "%,3d 歩", successResponse.getCampaign().getStepAvgCount()).trim() : stepPlaceholder);
                rankView.setText(successResponse.getCampaign().getStepAvgRank() != -1 ? String.format(Locale.JAPAN, "%,3d", successResponse.getCampaign().getStepAvgRank()).trim() : rankPlaceholder);
                totalJoinView.setText(successResponse.getTotalParticipantCount() != -1 ? String.format(Locale.JAPAN, "\uff0f%,d人", successResponse.getTotalParticipantCount()) : totalJoinPlaceholder);
                // The arrow and badge then reflect the campaign ranks, not the monthly ones.
                checkRankingChange(successResponse.getCampaign().getStepAvgBeforeRank(), successResponse.getCampaign().getStepAvgRank());
                addBadge(successResponse.getCampaign().getStepAvgRank());
                this.level = getRankLevel(successResponse.getCampaign().getStepAvgRank(), successResponse.getTotalParticipantCount());
            }
        }
        // Parses the final rank text, so it has to come after both data blocks.
        checkRankAndFontResize();
        // Level -1 gives a name with no matching resource, so the drawable is null.
        this.levelDrawable = loadLevelDrawable(this.level);
        if (this.level == -1) {
            this.rootView.findViewById(R.id.rankflg_level_img).setVisibility(View.INVISIBLE);
        } else {
            this.rootView.findViewById(R.id.rankflg_level_img).setVisibility(View.VISIBLE);
        }
        // The card appears only after all values are in place.
        this.rootView.findViewById(R.id.rankflg_root).setVisibility(View.VISIBLE);
        Logger.logDetail(TAG, "onStart", "END");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Only ranks 1, 2 and 3 show a medal; the badge is hidden before the check, so other ranks
     * never keep an earlier medal.
     */
    protected void addBadge(int rank) {
        Logger.logInfo(TAG, "addBadge [rank: " + rank + "]");
        ImageView imageView = (ImageView) this.rootView.findViewById(R.id.badge_img);
        int medalResId;
        imageView.setVisibility(View.GONE);
        if (rank == 1) {
            medalResId = R.drawable.medal_01;
        } else if (rank == 2) {
            medalResId = R.drawable.medal_02;
        } else if (rank == 3) {
            medalResId = R.drawable.medal_03;
        } else {
            imageView.setVisibility(View.GONE);
            return;
        }
        imageView.setImageResource(medalResId);
        imageView.setVisibility(View.VISIBLE);
    }

    /**
     * Any rank below 1, including -1, hides the arrow, though an image is still set. A smaller
     * current rank means a rise: 10 then 4 shows up, and 4 then 10 shows down.
     */
    protected void checkRankingChange(int beforeRank, int nowRank) {
        Logger.logInfo(TAG, "checkRankingChange [beforeRank: " + beforeRank + " nowRank: " + nowRank + "]");
        ImageView imageView = (ImageView) this.rootView.findViewById(R.id.change_img);
        int visibility;
        if (-1 == beforeRank || 1 > beforeRank || -1 == nowRank || 1 > nowRank) {
            Logger.logInfo(TAG, "checkRankingChange: Invalid values.");
            visibility = View.INVISIBLE;
        } else {
            visibility = View.VISIBLE;
        }
        imageView.setVisibility(visibility);
        StringBuilder stringBuilder;
        if (beforeRank > nowRank) {
            imageView.setImageResource(R.drawable.arrow_up);
            stringBuilder = new StringBuilder();
            stringBuilder.append("checkRankingChange [UP]");
            stringBuilder.append("");
            Logger.logInfo(TAG, stringBuilder.toString());
        } else if (beforeRank == nowRank) {
            imageView.setImageResource(R.drawable.arrow_even);
            stringBuilder = new StringBuilder();
            stringBuilder.append("checkRankingChange [EVEN]");
            stringBuilder.append("");
            Logger.logInfo(TAG, stringBuilder.toString());
        } else {
            imageView.setImageResource(R.drawable.arrow_down);
            stringBuilder = new StringBuilder();
            stringBuilder.append("checkRankingChange [DOWN]");
            stringBuilder.append("");
            Logger.logInfo(TAG, stringBuilder.toString());
        }
    }

    /**
     * The level is zero-padded to two digits, so 12 gives "ranking_animation_level12". An unknown
     * name gives identifier 0, getDrawable throws NotFoundException, and null is returned.
     */
    protected Drawable loadLevelDrawable(int level) {
        Resources resources = getResources();
        String drawableName = String.format(Locale.JAPAN, "ranking_animation_level%02d", level);
        int identifier = resources.getIdentifier(drawableName, "drawable", this.activity.getPackageName());
        try {
            return ResourcesCompat.getDrawable(getResources(), identifier, null);
        } catch (Resources.NotFoundException unused) {
            return null;
        }
    }
}
