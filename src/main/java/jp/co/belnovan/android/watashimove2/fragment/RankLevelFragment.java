/*
 * Base for fragments that must redraw a ranking on refreshRank and turn a rank within a total into
 * a level from 1 to 10.
 */
package jp.co.belnovan.android.watashimove2.fragment;

import androidx.fragment.app.Fragment;

import jp.co.belnovan.android.watashimove2.util.Logger;

public abstract class RankLevelFragment extends Fragment {

    private static final String TAG = RankLevelFragment.class
            .getSimpleName();

    public abstract void refreshRank();

    /**
     * Returns -1 when rank or total is below 1. With 10 entries or fewer, rank 3 gives 8.
     * Otherwise the level is 10 minus the tenths of (rank-1)/total, so 50 of 50 gives 1. Any
     * result below 1 is raised to 1.
     */
    protected int getRankLevel(int rank, int total) {
        int rankLevel = 1;
        if (rank < 1 || total < 1) {
            Logger.logInfo(TAG, "## getRankLevel() : level=" + -1 + ", rank=" + rank
                    + ", total=" + total);
            return -1;
        } else if (total <= 10) {
            rankLevel = 10 - rank + 1;
        } else {
            double r = rank - 1;
            double t = total;
            rankLevel = (10 - (int) Math.floor(r / t * 10));
        }
        if (rankLevel < 1) {
            rankLevel = 1;
        }
        Logger.logInfo(TAG, "## getRankLevel() : level=" + rankLevel + ", rank="
                + rank + ", total=" + total);
        return rankLevel;
    }
}
