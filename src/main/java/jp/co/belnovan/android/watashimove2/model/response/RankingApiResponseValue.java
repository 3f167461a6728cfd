package jp.co.belnovan.android.watashimove2.model.response;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.Date;

/**
 * Ranking API execution results.
 */
public class RankingApiResponseValue implements Serializable {
    /** Failure response */
    private FailedResponse mFailedResponse;

    /** Success response */
    private SuccessResponse mSuccessResponse;

    /**
     * Failure response
     */
    public static class FailedResponse implements Serializable {
        /** Error code */
        private String mCode;

        /** Error message */
        private String mMessage;

        /**
         * Get error code
         *
         * @return Error code
         */
        public String getCode() {
            return mCode;
        }

        /**
         * Get error message
         *
         * @return Error message
         */
        public String getMessage() {
            return mMessage;
        }

        /**
         * Set error code
         *
         * @param code Error code
         */
        public void setCode(String code) {
            mCode = code;
        }

        /**
         * Set error message
         *
         * @param message Error message
         */
        public void setMessage(String message) {
            mMessage = message;
        }
    }

    /**
     * Success response
     */
    public static class SuccessResponse implements Serializable {
        /** Aggregate date/time (Date) */
        private Date mAggregateDate;

        /** Ranking division */
        private int mLeagueShowFlg;

        /** League ranking */
        private League mLeague;

        /** Campaign ranking division */
        private int mCampaignShowFlg;

        /** Campaign ranking */
        private Campaign mCampaign;

        /** Monthly total ranking */
        private RankingMonth mRankingMonth;

        /** Information message */
        private String mInformationMsg;

        /** Company name */
        private String mCompanyName;

        /** Company logo image url */
        private String mCompanyLogoUrl;

        /** Company logo image */
        private byte[] mCompanyLogoImage;

        /** Total number of aggregate target users */
        private int mTotalParticipantCount;

        /** External website address */
        private String mWebUrl;

        /**
         * Get aggregate date/time (Date)
         *
         * @return Aggregate date/time (Date)
         */
        public Date getAggregateDate() {
            // Returns a fresh copy, so a caller that changes the returned Date cannot alter the
            // stored aggregate time. An unset or cleared field gives null.
            Date date;

            if (mAggregateDate != null) {
                date = new Date(mAggregateDate.getTime());
            } else {
                date = null;
            }

            return date;
        }

        /**
         * Get Campaign information
         *
         * @return Campaign information
         */
        public Campaign getCampaign() {
            return mCampaign;
        }

        /**
         * Get “Campaign ranking” display existence flag .
         * Outside, it is returned as a Boolean value where 1 is true and anything else is false .
         *
         * @return “True” if displayed , otherwise “false” .
         */
        public boolean getCampaignShowFlg() {
            // The setter stores only 0 or 1, so this reads true only for a stored 1. A field that
            // was never set keeps the int default 0 and reads false.
            return mCampaignShowFlg == 1;
        }

        /**
         * Get company logo image icon image data.
         *
         * @return Bitmap of company logo image icon image data.(Bitmap)
         */
        public Bitmap getCompanyLogoImage() {
            Bitmap bitmap;

            // Any exception while decoding is swallowed and reported as null, so this getter never
            // throws.
            try {
                // Missing bytes give null without calling the decoder. BitmapFactory also returns
                // null when the bytes are not a decodable image, so callers must handle null in
                // both cases.
                bitmap = mCompanyLogoImage == null ?
                        null : BitmapFactory.decodeByteArray(mCompanyLogoImage, 0,
                        mCompanyLogoImage.length);
            } catch (Exception e) {
                bitmap = null;
            }

            return bitmap;
        }

        /**
         * Get company logo image url
         *
         * @return Company logo image url
         */
        public String getCompanyLogoUrl() {
            return mCompanyLogoUrl;
        }

        /**
         * Get company name
         *
         * @return Company name
         */
        public String getCompanyName() {
            return mCompanyName;
        }

        /**
         * Get information message
         *
         * @return Information message
         */
        public String getInformationMsg() {
            return mInformationMsg;
        }

        /**
         * Get league ranking
         *
         * @return League ranking
         */
        public League getLeague() {
            return mLeague;
        }

        /**
         * Get “League ranking” display existence flag .
         * Outside, it is returned as a Boolean value where 1 is true and anything else is false .
         *
         * @return “True” if displayed , otherwise “false” .
         */
        public boolean getLeagueShowFlg() {
            // Same rule as the campaign flag: true only for a stored 1, and false when the flag
            // was never set.
            return mLeagueShowFlg == 1;
        }

        /**
         * Get monthly total ranking
         *
         * @return Monthly total ranking
         */
        public RankingMonth getRankingMonth() {
            return mRankingMonth;
        }

        /**
         * Get the total number of users in the aggregate target.
         *
         * @return Total number of target users
         */
        public int getTotalParticipantCount() {
            return mTotalParticipantCount;
        }

        /**
         * Get external website address
         *
         * @return External website address
         */
        public String getWebUrl() {
            return mWebUrl;
        }

        /**
         * Set aggregate date/time (Date)
         *
         * @param date Aggregate date/time (Date)
         */
        public void setAggregateDate(Date date) {
            // Stores a copy, so later changes to the caller's Date do not reach this response.
            // Passing null clears the stored time.
            if (date != null) {
                mAggregateDate = new Date(date.getTime());
            } else {
                mAggregateDate = null;
            }
        }

        /**
         * Set Campaign
         *
         * @param campaign Campaign
         */
        public void setCampaign(Campaign campaign) {
            mCampaign = campaign;
        }

        /**
         * Set “Campaign ranking” display existence flag .
         * This is held as a numerical value of 0 and 1 .
         * Set it outside with 0 in the case of false and 1 in the case of true .
         * To avoid unexpected results , forcibly set this to 0 if the set value is not in 0,1 .
         *
         * @param flag 0 if the “Campaign ranking” is not displayed, or 1 for display.
         */
        public void setCampaignShowFlg(int flag) {
            // Values outside 0 and 1 collapse to 0. For example, 2 or -1 both store 0, so an
            // unexpected value reads back as not displayed rather than displayed.
            mCampaignShowFlg = flag == 0 || flag == 1 ? flag : 0;
        }

        /**
         * Set company logo image icon image data
         *
         * @param bitmap Bitmap of company logo image icon image data
         */
        public void setCompanyLogoImage(Bitmap bitmap) {
            // The logo is kept as PNG bytes rather than as a Bitmap because Bitmap does not
            // implement Serializable. Holding bytes keeps SuccessResponse serializable.
            try {
                // A null bitmap returns early and leaves any previously stored bytes in place. It
                // does not clear the logo.
                if (bitmap == null) {
                    return;
                }

                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                // PNG is lossless, so the quality argument 100 has no effect and no pixel detail
                // is lost between this call and the later decode.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);

                mCompanyLogoImage = bos.toByteArray();

            } catch (Exception e) {
                // Unlike null input, a failure here drops the old bytes, so getCompanyLogoImage
                // then returns null.
                mCompanyLogoImage = null;
            }
        }

        /**
         * Set company logo image url
         *
         * @param url Company logo image url
         */
        public void setCompanyLogoUrl(String url) {
            mCompanyLogoUrl = url;
        }

        /**
         * Set company name
         *
         * @param name Company name
         */
        public void setCompanyName(String name) {
            mCompanyName = name;
        }

        /**
         * Set information message
         *
         * @param infoMsg Information message
         */
        public void setInformationMsg(String infoMsg) {
            mInformationMsg = infoMsg;
        }

        /**
         * Set League rankings
         *
         * @param league League rankings
         */
        public void setLeague(League league) {
            mLeague = league;
        }

        /**
         * Set “Ranking of League” display existence flag .
         * This is retained as a numerical value of 0 and 1 .
         * Set it outside with 0 in the case of false and 1 in the case of true .
         * To avoid unexpected results, forcibly set this to 0 if the set value is not in 0,1 .
         *
         * @param flag 0 if the “league ranking” is not displayed, or 1 for display.
         */
        public void setLeagueShowFlg(int flag) {
            // Same 0/1 clamp as setCampaignShowFlg: any other value is stored as 0 and read back
            // as false.
            mLeagueShowFlg = flag == 0 || flag == 1 ? flag : 0;
        }

        /**
         * Set monthly total ranking
         *
         * @param rankingMonth Monthly total ranking
         */
        public void setRankingMonth(RankingMonth rankingMonth) {
            mRankingMonth = rankingMonth;
        }

        /**
         * Set the total number of target users for aggregation .
         *
         * @param participantCount Total number of target users for aggregation
         */
        public void setTotalParticipantCount(int participantCount) {
            mTotalParticipantCount = participantCount;
        }

        /**
         * Set external website address
         *
         * @param url External website address
         */
        public void setWebUrl(String url) {
            mWebUrl = url;
        }
    }

    /**
     * League rankings
     */
    public static class League implements Serializable {
        /** League name */
        private String mName;

        /** Lower range value */
        private int mRangeMin;

        /** Upper range value */
        private int mRangeMax;

        /** Average step count : daily average */
        private int mStepAvgCount;

        /** Average step count : ranking */
        private int mStepAvgRank;

        /** Average step count : previous ranking */
        private int mStepAvgBeforeRank;

        /** Total steps : Cumulative step count */
        private int mStepTotalCount;

        /** Total steps : ranking */
        private int mStepTotalRank;

        /** Total steps : previous ranking */
        private int mStepTotalBeforeRank;

        /** Total steps : Cumulative total monthly steps */
        private int mTotalCount;

        /**
         * Get League name .
         * @return League name
         */
        public String getLName() {
            // Returns the value stored by setName. The getter and setter names differ, so they do
            // not form a matching get/set pair by name.
            return mName;
        }

        /**
         * Get Upper range value .
         * @return Upper range value
         */
        public int getRangeMax() {
            return mRangeMax;
        }

        /**
         * Get Lower range value .
         * @return Lower range value
         */
        public int getRangeMin() {
            return mRangeMin;
        }

        /**
         * Get Average step count : previous ranking .
         * @return Average step count : previous ranking
         */
        public int getStepAvgBeforeRank() {
            return mStepAvgBeforeRank;
        }

        /**
         * Get Average step count : daily average .
         * @return Average step count : daily average
         */
        public int getStepAvgCount() {
            return mStepAvgCount;
        }

        /**
         * Get Average step count : ranking .
         * @return Average step count : ranking
         */
        public int getStepAvgRank() {
            return mStepAvgRank;
        }

        /**
         * Get Total steps : previous ranking .
         * @return Total steps : previous ranking
         */
        public int getStepTotalBeforeRank() {
            return mStepTotalBeforeRank;
        }

        /**
         * Get Total steps : Cumulative step count .
         * @return Total steps : Cumulative step count
         */
        public int getStepTotalCount() {
            return mStepTotalCount;
        }

        /**
         * Get Total steps : ranking .
         * @return Total steps : ranking
         */
        public int getStepTotalRank() {
            return mStepTotalRank;
        }

        /**
         * Get Total steps : Cumulative total monthly steps .
         * @return Total steps : Cumulative total monthly steps
         */
        public int getTotalCount() {
            return mTotalCount;
        }

        /**
         * Set League name .
         * @param name League name
         */
        public void setName(String name) {
            mName = name;
        }

        /**
         * Set Upper range value .
         * @param rankMax Upper range value
         */
        public void setRangeMax(int rankMax) {
            mRangeMax = rankMax;
        }

        /**
         * Set Lower range value .
         * @param rankMin Lower range value
         */
        public void setRangeMin(int rankMin) {
            mRangeMin = rankMin;
        }


        /**
         * Set Average step count : previous ranking .
         * @param stepAvgBeforeRank Average step count : previous ranking .
         */
        public void setStepAvgBeforeRank(int stepAvgBeforeRank) {
            mStepAvgBeforeRank = stepAvgBeforeRank;
        }

        /**
         * Set Average step count : daily average .
         * @param stepAvgCount Average step count : daily average
         */
        public void setStepAvgCount(int stepAvgCount) {
            mStepAvgCount = stepAvgCount;
        }

        /**
         * Set Average step count : ranking .
         * @param stepAvgRank Average step count : ranking
         */
        public void setStepAvgRank(int stepAvgRank) {
            mStepAvgRank = stepAvgRank;
        }

        /**
         * Set Total steps : previous ranking .
         * @param stepTotalBeforeRank Total steps : previous ranking
         */
        public void setStepTotalBeforeRank(int stepTotalBeforeRank) {
            mStepTotalBeforeRank = stepTotalBeforeRank;
        }

        /**
         * Set Total steps : Cumulative step count .
         * @param stepTotalCount Total steps : Cumulative step count
         */
        public void setStepTotalCount(int stepTotalCount) {
            mStepTotalCount = stepTotalCount;
        }

        /**
         * Set Total steps : ranking .
         * @param stepTotalRank Total steps : ranking
         */
        public void setStepTotalRank(int stepTotalRank) {
            mStepTotalRank = stepTotalRank;
        }

        /**
         * Set Total steps : Cumulative total monthly steps .
         * @param stepTotalMonth Total steps : Cumulative total monthly steps
         */
        public void setTotalCount(int stepTotalMonth) {
            mTotalCount = stepTotalMonth;
        }
    }

    /**
     * Campaign ranking
     */
    public static class Campaign implements Serializable {
        /** Campaign name */
        private String mName;

        /** Average step count : daily average */
        private int mStepAvgCount;

        /** Average step count : ranking */
        private int mStepAvgRank;

        /** Average step count : previous ranking */
        private int mStepAvgBeforeRank;

        /** Total steps : Cumulative step count */
        private int mStepTotalCount;

        /** Total steps : ranking */
        private int mStepTotalRank;

        /** Total steps : previous ranking */
        private int mStepTotalBeforeRank;

        /** Acquisition period (Start date/time) */
        private Date mStart;

        /** Acquisition period (End date/time) */
        private Date mEnd;

        /** Campaign logo image url */
        private String mLogo;

        /** Campaign logo image data */
        private byte[] mLogoImage;

        /**
         * Get end of acquisition period (Date)
         *
         * @return End of acquisition period (Date)
         */
        public Date getEnd() {
            // Copies on the way out, as setEnd copies on the way in, so no caller ever shares the
            // stored Date. An unset end gives null.
            Date date;
            if (mEnd != null) {
                date = new Date(mEnd.getTime());
            } else {
                date = null;
            }
            return date;
        }

        /**
         * Get campaign logo image url
         *
         * @return Campaign logo image url
         */
        public String getLogo() {
            return mLogo;
        }

        /**
         * Get campaign logo image data
         *
         * @return Bitmap of campaign logo image data(Bitmap)
         */
        public Bitmap getLogoImage() {
            Bitmap bitmap;
            // Same decode rule as the company logo. Missing bytes, undecodable bytes or any
            // exception all give null, and the method never throws.
            try {
                bitmap = mLogoImage == null ?
                        null : BitmapFactory.decodeByteArray(
                        mLogoImage, 0, mLogoImage.length);
            } catch (Exception e) {
                bitmap = null;
            }
            return bitmap;
        }

        /**
         * Get Campaign name
         *
         * @return Campaign name
         */
        public String getName() {
            return mName;
        }

        /**
         * Get start of acquisition period (Date)
         *
         * @return Start of acquisition period (Date)
         */
        public Date getStart() {
            // Returns a copy of the stored start, or null when none is set.
            Date date;
            if (mStart != null) {
                date = new Date(mStart.getTime());
            } else {
                date = null;
            }
            return date;
        }

        /**
         * Get Average step count : previous ranking
         *
         * @return Average step count : previous ranking
         */
        public int getStepAvgBeforeRank() {
            return mStepAvgBeforeRank;
        }

        /**
         * Get Average step count : daily average
         *
         * @return Average step count : daily average
         */
        public int getStepAvgCount() {
            return mStepAvgCount;
        }

        /**
         * Get Average step count : ranking
         *
         * @return Average step count : ranking
         */
        public int getStepAvgRank() {
            return mStepAvgRank;
        }

        /**
         * Get Total steps : previous ranking
         *
         * @return Total steps : previous ranking
         */
        public int getStepTotalBeforeRank() {
            return mStepTotalBeforeRank;
        }

        /**
         * Get Total steps : Cumulative step count
         *
         * @return Total steps : Cumulative step count
         */
        public int getStepTotalCount() {
            return mStepTotalCount;
        }

        /**
         * Get Total steps : ranking
         *
         * @return Total steps : ranking
         */
        public int getStepTotalRank() {
            return mStepTotalRank;
        }

        /**
         * Set end of acquisition period (Date)
         *
         * @param end End of acquisition period (Date)
         */
        public void setEnd(Date end) {
            // Keeps a private copy of the given Date. Null clears the end of the period.
            if (end != null) {
                mEnd = new Date(end.getTime());
            } else {
                mEnd = null;
            }
        }

        /**
         * Set campaign logo image url
         *
         * @param url Campaign logo image url
         */
        public void setLogo(String url) {
            mLogo = url;
        }

        /**
         * Set campaign logo image data
         *
         * @param bitmap Bitmap of campaign logo image data
         */
        public void setLogoImage(Bitmap bitmap) {
            // Stored as PNG bytes so that Campaign stays serializable. A null bitmap returns early
            // and keeps any earlier image bytes.
            try {
                if (bitmap == null) {
                    return;
                }
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // PNG ignores the quality argument, so 100 changes nothing here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                mLogoImage = bos.toByteArray();
            } catch (Exception e) {
                // A compression failure clears the stored image, so getLogoImage then returns
                // null.
                mLogoImage = null;
            }
        }

        /**
         * Set Campaign name
         *
         * @param name Campaign name
         */
        public void setName(String name) {
            mName = name;
        }

        /**
         * Set start of acquisition period (Date)
         *
         * @param start Start of acquisition period (Date)
         */
        public void setStart(Date start) {
            // Keeps a private copy of the given Date. Null clears the start of the period.
            if (start != null) {
                mStart = new Date(start.getTime());
            } else {
                mStart = null;
            }
        }

        /**
         * Set Average step count : previous ranking
         *
         * @param stepAvgBeforeRank Average step count : previous ranking
         */
        public void setStepAvgBeforeRank(int stepAvgBeforeRank) {
            mStepAvgBeforeRank = stepAvgBeforeRank;
        }

        /**
         * Set Average step count : daily average
         *
         * @param stepAvgCount Average step count : daily average
         */
        public void setStepAvgCount(int stepAvgCount) {
            mStepAvgCount = stepAvgCount;
        }

        /**
         * Set Average step count : ranking
         *
         * @param stepAvgRank Average step count : ranking
         */
        public void setStepAvgRank(int stepAvgRank) {
            mStepAvgRank = stepAvgRank;
        }

        /**
         * Set Total steps : previous ranking
         *
         * @param stepTotalBeforeRank Total steps : previous ranking
         */
        public void setStepTotalBeforeRank(int stepTotalBeforeRank) {
            mStepTotalBeforeRank = stepTotalBeforeRank;
        }

        /**
         * Set Total steps : Cumulative step count
         *
         * @param stepTotalCount Total steps : Cumulative step count
         */
        public void setStepTotalCount(int stepTotalCount) {
            mStepTotalCount = stepTotalCount;
        }

        /**
         * Set Total steps : ranking
         *
         * @param stepTotalRank Total steps : ranking
         */
        public void setStepTotalRank(int stepTotalRank) {
            mStepTotalRank = stepTotalRank;
        }
    }

    /**
     * Monthly total ranking
     */
    public static class RankingMonth implements Serializable {
        /** Monthly total steps : Cumulative step count */
        private int mStepTotalCount;

        /** Monthly total steps : ranking */
        private int mStepTotalRank;

        /** Monthly total steps : previous ranking */
        private int mStepTotalBeforeRank;

        /** Monthly total steps : Total step average value */
        private int mStepAvgCount;

        /** Monthly total steps : Rankings of total step average value */
        private int mStepAvgRank;

        /** Monthly total steps : previous ranking of total step average value */
        private int mStepAvgBeforeRank;

        /** Aggregation start date/time (Date) */
        private Date mStart;

        /** aggregation end date/time (Date) */
        private Date mEnd;

        /**
         * Get the end date/time (Date) of the aggregate .
         * @return the end date/time (Date) of the aggregate
         */
        public Date getEnd() {
            // Returns a copy, so the stored aggregation end cannot be changed through the result.
            // An unset end gives null.
            Date date;

            if (mEnd != null) {
                date = new Date(mEnd.getTime());
            } else {
                date = null;
            }

            return date;
        }

        /**
         * Get the start date/time (Date) of the aggregate .
         * @return the start date/time (Date) of the aggregate
         */
        public Date getStart() {
            // Returns a copy of the aggregation start, or null when none is set.
            Date date;

            if (mStart != null) {
                date = new Date(mStart.getTime());
            } else {
                date = null;
            }

            return date;
        }

        /**
         * Get Monthly total steps : previous ranking of total step average value .
         * @return Monthly total steps : previous ranking of total step average value
         */
        public int getStepAvgBeforeRank() {
            return mStepAvgBeforeRank;
        }

        /**
         * Get Monthly total steps : Total Average .
         * @return Monthly total steps : Total Average
         */
        public int getStepAvgCount() {
            return mStepAvgCount;
        }

        /**
         * Get Monthly total steps : Rankings of total step average value .
         * @return Monthly total steps : Rankings of total step average value
         */
        public int getStepAvgRank() {
            return mStepAvgRank;
        }

        /**
         * Get Monthly total steps : previous ranking .
         * @return Monthly total steps : previous ranking
         */
        public int getStepTotalBeforeRank() {
            return mStepTotalBeforeRank;
        }

        /**
         * Get Monthly total steps : Cumulative step count .
         * @return Monthly total steps : Cumulative step count
         */
        public int getStepTotalCount() {
            return mStepTotalCount;
        }

        /**
         * Get Monthly total steps : ranking .
         * @return Monthly total steps : ranking
         */
        public int getStepTotalRank() {
            return mStepTotalRank;
        }

        /**
         * Set the end date/time (Date) of the aggregate .
         *
         * @param end the end date/time (Date) of the aggregate .
         */
        public void setEnd(Date end) {
            // Copies the given Date so the caller's object and this one stay independent. Null
            // clears the value.
            if (end != null) {
                mEnd = new Date(end.getTime());
            } else {
                mEnd = null;
            }
        }

        /**
         * Set the start date/time (Date) of the aggregate .
         *
         * @param start The start date/time (Date) of the aggregate
         */
        public void setStart(Date start) {
            // Copies the given Date so later changes by the caller are not seen here. Null clears
            // the value.
            if (start != null) {
                mStart = new Date(start.getTime());
            } else {
                mStart = null;
            }
        }

        /**
         * Set Monthly total steps : previous ranking of total step average value .
         *
         * @param stepAvgBeforeRank Monthly total steps : previous ranking of total step average value
         */
        public void setStepAvgBeforeRank(int stepAvgBeforeRank) {
            mStepAvgBeforeRank = stepAvgBeforeRank;
        }

        /**
         * Set Monthly total steps : Total Average .
         *
         * @param stepAvgCount Monthly total steps : Total Average
         */
        public void setStepAvgCount(int stepAvgCount) {
            mStepAvgCount = stepAvgCount;
        }

        /**
         * Set Monthly total steps : Rankings of total step average value .
         *
         * @param stepAvgRank Monthly total steps : Rankings of total step average value
         */
        public void setStepAvgRank(int stepAvgRank) {
            mStepAvgRank = stepAvgRank;
        }

        /**
         * Set Monthly total steps : previous ranking .
         *
         * @param stepTotalBeforeRank Monthly total steps : previous ranking
         */
        public void setStepTotalBeforeRank(int stepTotalBeforeRank) {
            mStepTotalBeforeRank = stepTotalBeforeRank;
        }

        /**
         * Set Monthly total steps : Cumulative step count.
         *
         * @param stepTotalCount Monthly total steps : Cumulative step count
         */
        public void setStepTotalCount(int stepTotalCount) {
            mStepTotalCount = stepTotalCount;
        }

        /**
         * Set Monthly total steps : ranking .
         *
         * @param stepTotalRank Monthly total steps : ranking
         */
        public void setStepTotalRank(int stepTotalRank) {
            mStepTotalRank = stepTotalRank;
        }
    }

    /**
     * Get failure response
     *
     * @return Failure response
     */
    public FailedResponse getFailedResponse() {
        // Both fields start as null, and nothing in this class requires exactly one of the two
        // responses to be set. Callers must check for null before use.
        return mFailedResponse;
    }

    /**
     * Get success response
     *
     * @return Success response
     */
    public SuccessResponse getSuccessResponse() {
        return mSuccessResponse;
    }

    /**
     * Set failure response
     *
     * @param failedResponse Failure response
     */
    public void setFailedResponse(FailedResponse failedResponse) {
        mFailedResponse = failedResponse;
    }

    /**
     * Set success response
     *
     * @param successResponse Success response
     */
    public void setSuccessResponse(SuccessResponse successResponse) {
        mSuccessResponse = successResponse;
    }
}
